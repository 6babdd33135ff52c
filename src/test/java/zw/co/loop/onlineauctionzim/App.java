package zw.co.loop.onlineauctionzim;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import auctionserver.AuctionServer;

/**
 * Test helper: the server stand-in at the address the app's URLs read, waiting for Volley's
 * replies, and following the activities the app starts.
 */
public final class App {
    private static AuctionServer server;

    /**
     * What the device does at the app's start (Picasso's content provider), and a fresh stand-in
     * with only its seed data, at the address URLs reads (the port stays the same).
     */
    public static void start() throws IOException {
        Robolectric.setupContentProvider(PicassoProvider.class);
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

    /** Runs the main looper until the condition holds (Volley delivers there). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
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
}
