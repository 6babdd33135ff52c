package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.volley.RequestQueue;
import com.sun.net.httpserver.HttpServer;
import com.squareup.picasso.PicassoProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import auctionserver.AuctionServer;
import zw.co.loop.onlineauctionzim.app.OAApplication;
import zw.co.loop.onlineauctionzim.auth.LoginActivity;
import zw.co.loop.onlineauctionzim.util.images.MultiPartRequest;

/**
 * Test helper: the server stand-in at the address the app's URLs read, waiting for Volley's
 * replies, and following the activities the app starts.
 */
public final class App {
    private static AuctionServer server;
    private static RequestQueue lastQueue;

    /**
     * What the device does at the app's start (Picasso's content provider), and a fresh stand-in
     * with only its seed data, at the address URLs reads (the port stays the same).
     */
    public static void start() throws IOException, ReflectiveOperationException {
        Robolectric.setupContentProvider(PicassoProvider.class);
        RequestQueue queue = OAApplication.getInstance().getRequestQueue();
        if (queue != lastQueue) {
            // A new test: the last test's screens are gone, so what they asked for is dropped, not
            // delivered into this one, and their snackbar no longer holds the line. Robolectric
            // resets Android, not Material's SnackbarManager, and a snackbar waiting in its line is
            // held only weakly, so a garbage collection could lose this test's first one.
            if (lastQueue != null) {
                lastQueue.cancelAll(request -> true);
            }
            lastQueue = queue;
            Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
            snackbars.setAccessible(true);
            snackbars.set(null, null);
        }
        String host = System.getProperty("onlineauction.ip_address");
        if (host == null) {
            server = AuctionServer.start(0);
            host = "127.0.0.1:" + server.port();
            System.setProperty("onlineauction.webProtocol", "http://");
            System.setProperty("onlineauction.ip_address", host);
            System.setProperty("onlineauction.root_ip_address", host);
        } else {
            server.stop();
            server = AuctionServer.start(server.port());
        }
    }

    /** Takes the stand-in down (a lost connection); the next start() brings a fresh one up. */
    public static void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds (Volley delivers there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            // time passes while waiting, as on a device (animations end, snackbars take turns)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Taps OK on the server's notice, as a user does, and waits until it has gone, so that the
     * screen's next snackbar shows at once (one waiting in Material's line is held only weakly).
     */
    public static void dismissNotice(MainActivity main) {
        waitFor("the server's notice", () -> main.findViewById(com.google.android.material.R.id.snackbar_action) != null);
        main.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor("the notice to go", () -> main.findViewById(com.google.android.material.R.id.snackbar_text) == null);
    }

    /** In the stand-in's place (its address), a server that gives every request this status and body. */
    public static HttpServer answering(int status, String body) throws Exception {
        HttpServer fake = HttpServer.create(new InetSocketAddress("127.0.0.1",
                Integer.parseInt(System.getProperty("onlineauction.ip_address").split(":")[1])), 0);
        fake.createContext("/", exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        fake.start();
        return fake;
    }

    /** The shown dialog whose message contains the text, or null. */
    public static AlertDialog dialogSaying(String text) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            TextView message = dialog.findViewById(android.R.id.message);
            if (dialog.isShowing() && message != null && message.getText().toString().contains(text)) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Runs what is due on the main looper (dialog buttons deliver their clicks there). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the activity that the given one started last, as the system would. */
    public static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        if (!expected.getName().equals(intent.getComponent().getClassName())) {
            fail("started " + intent.getComponent().getClassName() + ", expected " + expected.getName());
        }
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Sends a form to the stand-in as the app does, for a test's setup; the reply as JSON. */
    public static JSONObject send(String path, String... form) throws IOException, JSONException {
        HttpURLConnection http = (HttpURLConnection) new URL("http://" + System.getProperty("onlineauction.ip_address") + path).openConnection();
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        }
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        http.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return reply.startsWith("[") ? new JSONObject().put("BiddingPosts", new JSONArray()) : new JSONObject(reply);
    }

    /** A new account, registered at the stand-in; its user id. */
    public static String register(String name, String email, String phone, String password) throws Exception {
        send("/logic/register.php", "full_name", name, "email_address", email, "phone_no", phone, "national_id", phone + "X",
                "city", "Harare", "dob", "01/05/90", "gender", "Female", "password", password);
        return send("/logic/login.php", "email", email, "login_type", "0", "password", password, "playerId", "")
                .getJSONObject("user").getString("user_id");
    }

    /** A picture file, as the device's picker hands over. */
    public static File picture(String name) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), Base64.getDecoder().decode(
                "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg=="));
        return file;
    }

    /** A post sent as NewPostActivity sends it (MultiPartRequest), with a picture and a proof of payment; its id. */
    public static int newPost(String userId, String title, String category, String city, String price) throws Exception {
        List<File> files = List.of(picture(title.replace(' ', '_') + ".png"), picture("proof.png"));
        AtomicReference<String> reply = new AtomicReference<>();
        OAApplication.getInstance().addToRequestQueue(new MultiPartRequest(error -> reply.set(error.toString()), reply::set,
                files, files.size(), userId, userId + "/" + files.get(0).getName(), title, "$", price, city, category,
                "Barely used", "Used", "Clean", "Harare CBD", ",Cash,Transfer", "0"), "testPost");
        waitFor("the upload", () -> reply.get() != null);
        JSONArray pending = send("/logic/api_mobile.php?getRequests=").getJSONArray("BiddingPosts");
        for (int i = 0; i < pending.length(); i++) {
            if (pending.getJSONObject(i).getString("bid_title").equals(title)) {
                return pending.getJSONObject(i).getInt("bid_id");
            }
        }
        throw new AssertionError("post not stored: " + reply.get());
    }

    /** The admin's answer to a post request: "1" with days, or "-1" with a reason. */
    public static void respond(int bidId, String response, String interval) throws Exception {
        send("/logic/api_mobile.php?requestResponse=" + response, "bid_id", String.valueOf(bidId), "interval", interval);
    }

    /** Signs in as a user does from the app's start: launcher, welcome, login; the main screen. */
    public static MainActivity signIn(String email, String password) {
        LoginActivity launcher = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Activity login = launcher;
        if (launcher.isFinishing()) {
            WelcomeActivity welcome = follow(launcher, WelcomeActivity.class);
            welcome.findViewById(R.id.btnLinkToLoginScreen).performClick();
            login = follow(welcome, LoginActivity.class);
        }
        ((EditText) login.findViewById(R.id.email_address)).setText(email);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor("login", login::isFinishing);
        return follow(login, MainActivity.class);
    }

    /** The fragment of that class the activity shows. */
    public static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The row at that position of a list, laid out as the screen would. */
    public static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Taps an item of the popup menu that shows. */
    public static void popup(int itemId) {
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** Pulls the list down to refresh: what the swipe gesture ends in, the layout's refresh listener. */
    public static void pullToRefresh(View root) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(root.findViewById(R.id.swipeRefreshLayout))).onRefresh();
    }
}
