// Stand-in for the auction app's PHP server (not the real one): the HTTP side, which routes each path and API key to the store.
package auctionserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AuctionServer {

    /** Web pages: path on this server to the HTML file beside this class. */
    private static final Map<String, String> PAGES = Map.of(
            "/w/policy/help.html", "help.html",
            "/w/policy/about.html", "about.html",
            "/w/policy/rules.html", "rules.html",
            "/w/accounts/recover.php", "recover.html");

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;

    private AuctionServer(HttpServer server, Store store) {
        this.server = server;
        this.store = store;
        this.pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "auction-server");
            t.setDaemon(true);
            return t;
        });
    }

    /** Binds 127.0.0.1 (port 0 = any free port) with fresh seed data and starts serving. */
    public static AuctionServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        AuctionServer s = new AuctionServer(http, Store.seeded());
        http.createContext("/", s::handle);
        http.setExecutor(s.pool);
        http.start();
        return s;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        AuctionServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Auction server stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = path(ex.getRequestURI());
            // Due events (ended posts, wishlist reminders) appear when the server is next asked.
            store.tick();
            switch (path) {
                case "/logic/api_mobile.php":
                    json(ex, api(ex, body));
                    break;
                case "/logic/login.php":
                    json(ex, store.login(form(body)));
                    break;
                case "/logic/register.php":
                    json(ex, store.register(form(body)));
                    break;
                case "/logic/password_recovery.php":
                    json(ex, store.passwordRecovery(form(body)));
                    break;
                case "/uploadPost.php":
                case "/logic/upload.php":
                    json(ex, store.uploadPost(Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body)));
                    break;
                case "/profileUpload.php":
                    json(ex, store.profileUpload(Multipart.parse(ex.getRequestHeaders().getFirst("Content-Type"), body)));
                    break;
                default:
                    if (PAGES.containsKey(path)) {
                        page(ex, PAGES.get(path));
                    } else if (path.startsWith("/upload/") && store.file(path.substring(8)) != null) {
                        byte[] data = store.file(path.substring(8));
                        send(ex, 200, imageType(path, data), data);
                    } else {
                        send(ex, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            json(ex, Json.obj("error", true, "error_msg", "Server error: " + e));
        } finally {
            ex.close();
        }
    }

    /** Dispatches on which query key is present; the value is everything after the first "=". */
    private Object api(HttpExchange ex, byte[] body) {
        String query = ex.getRequestURI().getRawQuery() == null ? "" : ex.getRequestURI().getRawQuery();
        int cut = 0;
        while (cut < query.length() && query.charAt(cut) != '=' && query.charAt(cut) != '&') cut++;
        String key = percentDecode(query.substring(0, cut));
        String value = cut < query.length() && query.charAt(cut) == '=' ? percentDecode(query.substring(cut + 1)) : "";
        Map<String, String> f = form(body);
        switch (key) {
            case "doesEmailExist": return store.doesEmailExist(f);
            case "doNumbersMatch": return store.doNumbersMatch(f);
            case "getAccountStatus": return store.accountStatus(value);
            case "clearPlayerId": return store.clearPlayerId(value);
            case "getUserProfile": return store.userProfile(value);
            case "postProfileChanges": return store.profileChanges(value, f);
            case "getUsers": return store.users();
            case "setUserAccess": return store.setUserAccess(f);
            case "addCredit_XfGj79djIDGbjSJ": return store.addCredit(f);
            case "getCategories": return store.categories();
            case "getCities": return store.cities();
            case "getRules": return store.rules();
            case "getExtras": return store.extras(host(ex));
            case "getRecentBids": return store.recentBids();
            case "getActiveBidsByCat": return store.bidsByCategory(value);
            case "getSearchBids":
            case "getSearch": return store.searchBids(value);
            case "getGalleryImages": return store.gallery();
            case "getSingleBid": return store.singleBid(value);
            case "getBidImages": return store.bidImages(value);
            case "getProofOfPayment": return store.proofOfPayment(value);
            case "getMySales": return store.mySales(value);
            case "getParticipatingBids": return store.participating(value);
            case "getWishlist": return store.wishlist(value);
            case "getBidsWon_x42HtkIit783": return store.bidsWon(value);
            case "getBidWinner_YOUR_API_SECRET":
            case "getBidWinner_xFgy76jshncTgTsiy896sgjdbHD960": return store.bidWinner(value);
            case "deleteSale": return store.deleteSale(f);
            case "getRequests": return store.requests();
            case "requestResponse": return store.requestResponse(value.trim(), f);
            case "revokePost_xDt6739JhKsk3803y": return store.revokePost(f);
            case "postNewVisit_9whd3Ts": return store.newVisit(f);
            case "getCommentBids": return store.commentBids(value);
            case "postBid": return store.postBid(f);
            case "addToWishlist": return store.addToWishlist(f);
            case "removeFromWishlist": return store.removeFromWishlist(f);
            case "postQuestion": return store.postQuestion(f);
            case "getRecentConversations": return store.recentConversations(value);
            case "getQueries": return store.queries(value);
            case "deleteReview": return store.deleteReview(value);
            case "getInbox": return store.inbox(value);
            case "getInboxRead": return store.inboxRead(value);
            case "getInboxCount": return store.inboxCount(value);
            case "msgRead": return store.msgRead(f);
            case "msgDeleteSingle": return store.msgDeleteSingle(f);
            case "msgsDelete": return store.msgsDelete(f);
            case "postRating": return store.postRating(f);
            default: return Json.obj("error", true, "error_msg", "Unknown request");
        }
    }

    /**
     * The request path with runs of "/" made one. A client may ask for "//upload/...", which a URI
     * reads as an authority ("upload") before the path, so the raw form is used.
     */
    private static String path(URI uri) {
        String raw = uri.getScheme() == null ? uri.getRawSchemeSpecificPart() : uri.getRawPath();
        if (raw == null) raw = "/";
        int q = raw.indexOf('?');
        if (q >= 0) raw = raw.substring(0, q);
        return percentDecode(raw).replaceAll("/+", "/");
    }

    private String host(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null || host.isEmpty() ? "127.0.0.1:" + port() : host;
    }

    /** An application/x-www-form-urlencoded body (UTF-8). */
    private static Map<String, String> form(byte[] body) {
        Map<String, String> map = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(formDecode(k), formDecode(v));
        }
        return map;
    }

    private static String formDecode(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    /** Decodes %XX (UTF-8) only; query values are appended raw by the app, so "+" stays "+". */
    private static String percentDecode(String s) {
        if (s.indexOf('%') < 0) return s;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] raw = s.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < raw.length; i++) {
            if (raw[i] == '%' && i + 2 < raw.length
                    && Character.digit(raw[i + 1], 16) >= 0 && Character.digit(raw[i + 2], 16) >= 0) {
                out.write(Character.digit(raw[i + 1], 16) * 16 + Character.digit(raw[i + 2], 16));
                i += 2;
            } else {
                out.write(raw[i]);
            }
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private void page(HttpExchange ex, String name) throws IOException {
        String html;
        try (InputStream in = AuctionServer.class.getResourceAsStream(name)) {
            if (in == null) throw new IOException(name + " is not on the class path");
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The rules page lists the stored rules.
        html = html.replace("<!-- RULES -->", store.rulesHtml());
        send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String imageType(String path, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (data.length > 3 && data[0] == 'G' && data[1] == 'I' && data[2] == 'F') return "image/gif";
        if (data.length > 11 && data[8] == 'W' && data[9] == 'E' && data[10] == 'B' && data[11] == 'P') return "image/webp";
        String p = path.toLowerCase();
        if (p.endsWith(".png")) return "image/png";
        if (p.endsWith(".gif")) return "image/gif";
        if (p.endsWith(".webp")) return "image/webp";
        return "image/jpeg";
    }

    private static void json(HttpExchange ex, Object reply) throws IOException {
        send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Connection", "close");
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(status, head || data.length == 0 ? -1 : data.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }
}
