// Stand-in for the auction app's PHP server (not the real one): the data, held in memory, and every rule on it.
package auctionserver;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static auctionserver.Json.obj;

final class Store {

    private static final long MINUTE = 60_000L;
    private static final long DAY = 86_400_000L;
    private static final String APP_NAME = "Auction Online";
    private static final String DEFAULT_REVOKE_REASON = "by an administrator for breaching the rules";
    private static final DateTimeFormatter DATE_TIME =
            DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZoneId.systemDefault());

    enum Status { PENDING, APPROVED, REJECTED, REVOKED }

    private static final class User {
        int id;
        String fullName, email, phone, nationalId, city, dob, gender, specialName = "";
        String salt, passwordHash, proPic = "", playerId = "", hashId = "", revokeReason = "";
        boolean admin, revoked, verified, forceLogOut;
        long createdAt;
        BigDecimal credit = BigDecimal.ZERO;
    }

    private static final class Post {
        int id, sellerId, winnerId;
        String title, currency, category, city, newUsed, cleanDamaged, description, collectionPoint, paymentMethod;
        String proof = "", reason = "", autoPayment = "0";
        BigDecimal price;
        final List<String> pictures = new ArrayList<>();
        Status status = Status.PENDING;
        boolean deleted, endHandled;
        long createdAt, approvedAt, endAt;
        final Set<Integer> visitors = new HashSet<>();
    }

    private static final class Bid {
        int id, postId, bidderId;
        long price, time;
    }

    private static final class Question {
        int id, postId, askerId;
        String text;
        long time;
    }

    private static final class Message {
        int id, recipient, postId, read, status;
        String text, extras;
        long time;
    }

    private static final class Rating {
        int messageId, postId, raterId, rating;
        boolean seller;
        long time;
    }

    private static final class Wish {
        int userId, postId;
        long time;
        boolean reminded;
    }

    private static final class Category {
        String name, image;
        int color;
    }

    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<Integer, Post> posts = new LinkedHashMap<>();
    private final List<Bid> bids = new ArrayList<>();
    private final Map<Integer, Question> questions = new LinkedHashMap<>();
    private final Map<Integer, Message> messages = new LinkedHashMap<>();
    private final Map<Integer, Rating> ratings = new LinkedHashMap<>();
    private final List<Wish> wishlist = new ArrayList<>();
    /** Uploaded files by path under /upload/, e.g. "bidImages/2/car.jpg". */
    private final Map<String, byte[]> files = new HashMap<>();
    private final List<Category> categories = new ArrayList<>();
    private final List<String> cities = new ArrayList<>();
    private final List<String> rules = new ArrayList<>();
    private final Map<String, String> extras = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextUser = 1, nextPost = 1, nextBid = 1, nextQuestion = 1, nextMessage = 1;

    // ---------------------------------------------------------------- seed

    /** A store holding only the seed: categories, cities, rules, the extras row and the admin. */
    static Store seeded() throws IOException {
        Properties p = new Properties();
        try (InputStream in = AuctionServer.class.getResourceAsStream("seed.properties")) {
            if (in == null) throw new IOException("seed.properties is not on the class path");
            p.load(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
        Store s = new Store();
        for (int i = 1; p.containsKey("category." + i + ".name"); i++) {
            Category c = new Category();
            c.name = p.getProperty("category." + i + ".name").trim();
            c.image = p.getProperty("category." + i + ".image", "").trim();
            c.color = Integer.parseInt(p.getProperty("category." + i + ".color", "888888").trim(), 16);
            s.categories.add(c);
        }
        for (int i = 1; p.containsKey("city." + i); i++) s.cities.add(p.getProperty("city." + i).trim());
        for (int i = 1; p.containsKey("rule." + i); i++) s.rules.add(p.getProperty("rule." + i).trim());
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith("extras.")) s.extras.put(key.substring(7), p.getProperty(key).trim());
        }
        User admin = s.newUser(p.getProperty("admin.full_name"), p.getProperty("admin.email"),
                p.getProperty("admin.phone"), p.getProperty("admin.national_id"), p.getProperty("admin.city"),
                p.getProperty("admin.dob", ""), p.getProperty("admin.gender", ""), p.getProperty("admin.password"));
        admin.admin = true;
        admin.verified = true;
        admin.specialName = p.getProperty("admin.special_name", "").trim();
        if (p.containsKey("admin.created_at")) {
            admin.createdAt = ZonedDateTime.parse(p.getProperty("admin.created_at").trim(), DATE_TIME).toInstant().toEpochMilli();
        }
        return s;
    }

    /** The rules as an HTML list, for the rules page. */
    synchronized String rulesHtml() {
        StringBuilder html = new StringBuilder();
        for (String rule : rules) html.append("<li>").append(escapeHtml(rule)).append("</li>\n");
        return html.toString();
    }

    // ---------------------------------------------------------------- events

    /**
     * Produces the inbox messages that are due: each ended post's won / has been won by / expired
     * messages, and wishlist reminders, due 15-25 minutes before the end (for a wish made by then).
     * Each is made once.
     */
    synchronized void tick() {
        long now = now();
        for (Post p : posts.values()) {
            if (p.status != Status.APPROVED || p.deleted || p.endHandled || p.endAt > now) continue;
            p.endHandled = true;
            User seller = users.get(p.sellerId);
            Bid top = highestBid(p.id);
            if (top != null) {
                User winner = users.get(top.bidderId);
                p.winnerId = winner.id;
                String amount = p.currency + top.price;
                message(winner.id, p.id, "Congratulations! You have won " + p.title + " with your bid of " + amount
                        + ". Call the seller to arrange payment and collection.", seller.phone);
                message(seller.id, p.id, "Your product " + p.title + " has been won by " + winner.fullName
                        + " with a bid of " + amount + ". Call the buyer to arrange payment and collection.", winner.phone);
            } else {
                message(seller.id, p.id, "Your product " + p.title + " has expired without any bids.", "");
            }
        }
        for (Wish w : wishlist) {
            Post p = posts.get(w.postId);
            if (w.reminded || p == null || !live(p, now) || p.endAt - now > 25 * MINUTE
                    || p.endAt - w.time < 15 * MINUTE) continue;
            w.reminded = true;
            message(w.userId, p.id, "Your Wishlist Item " + p.title + " ends soon. Place your bid before it closes.", "");
        }
    }

    private void message(int recipient, int postId, String text, String extras) {
        Message m = new Message();
        m.id = nextMessage++;
        m.recipient = recipient;
        m.postId = postId;
        m.text = text;
        m.extras = extras == null ? "" : extras;
        m.time = now();
        messages.put(m.id, m);
    }

    // ---------------------------------------------------------------- accounts

    synchronized Object register(Map<String, String> f) {
        String name = get(f, "full_name"), email = get(f, "email_address"), phone = get(f, "phone_no");
        String password = f.getOrDefault("password", "");
        if (name.isEmpty() || email.isEmpty() || phone.isEmpty() || password.isEmpty()) {
            return fail("Please fill in all the required fields");
        }
        if (userByEmail(email) != null) return fail("A user with the email address " + email + " already exists");
        if (userByPhone(phone) != null) return fail("A user with the phone number " + phone + " already exists");
        User u = newUser(name, email, phone, get(f, "national_id"), get(f, "city"), get(f, "dob"), get(f, "gender"), password);
        return obj("error", false, "success_msg", "Registration successful. You can now log in",
                "user", obj("user_id", u.id, "email_address", u.email));
    }

    synchronized Object login(Map<String, String> f) {
        boolean byPhone = "1".equals(get(f, "login_type")) || (get(f, "email").isEmpty() && !get(f, "phone_number").isEmpty());
        String login = byPhone ? get(f, "phone_number") : get(f, "email");
        String password = f.getOrDefault("password", "");
        if (login.isEmpty() || password.isEmpty()) return fail("Please fill in the required credentials");
        User u = byPhone ? userByPhone(login) : userByEmail(login);
        if (u == null || !hash(u.salt, password).equals(u.passwordHash)) {
            return fail(byPhone ? "Incorrect phone number or password. Please try again"
                    : "Incorrect email or password. Please try again");
        }
        u.playerId = get(f, "playerId");
        u.hashId = hex(randomBytes(16));
        u.forceLogOut = false;
        return obj("error", false, "hash_id", u.hashId, "user", obj(
                "user_id", u.id, "full_name", u.fullName, "email", u.email, "national_id", u.nationalId,
                "phone_no", u.phone, "city", u.city, "created_at", datetime(u.createdAt),
                "special_name", u.specialName, "admin", u.admin ? "1" : "0"));
    }

    synchronized Object doesEmailExist(Map<String, String> f) {
        boolean found = userByEmail(get(f, "email")) != null;
        return obj("found", found, "error_msg", found ? "Account found"
                : "No account is registered with that email address");
    }

    synchronized Object passwordRecovery(Map<String, String> f) {
        User u = userByEmail(get(f, "email"));
        String password = f.getOrDefault("new_password", "");
        if (u == null) return fail("No account is registered with that email address");
        if (password.trim().isEmpty()) return fail("The new password can not be blank");
        u.salt = hex(randomBytes(16));
        u.passwordHash = hash(u.salt, password);
        // Every other session is signed out; logging in again clears this.
        u.forceLogOut = true;
        return obj("error", false, "error_msg",
                "Your password has been changed. You can now log in with your new password.");
    }

    synchronized Object doNumbersMatch(Map<String, String> f) {
        User u = userByEmail(get(f, "email"));
        boolean match = u != null && phoneKey(u.phone).equals(phoneKey(get(f, "phone_number")));
        return obj("match", match, "error_msg", match ? "The numbers match"
                : "The phone number does not match the one on this account");
    }

    synchronized Object accountStatus(String uid) {
        User u = users.get(id(uid));
        if (u == null) return rows(new ArrayList<>());
        return rows(List.of(obj("revoked", u.revoked ? 1 : 0, "revoke_reason", u.revoked ? u.revokeReason : "",
                "force_log_out", u.forceLogOut ? 1 : 0)));
    }

    synchronized Object clearPlayerId(String uid) {
        User u = users.get(id(uid));
        if (u == null) return fail("User not found");
        u.playerId = "";
        return obj("error", false);
    }

    synchronized Object userProfile(String uid) {
        User u = users.get(id(uid));
        if (u == null) return rows(new ArrayList<>());
        return rows(List.of(obj("id", u.id, "username", u.fullName, "phone_number", u.phone,
                "national_id", u.nationalId, "email_address", u.email, "city", u.city,
                "created_at", datetime(u.createdAt), "pro_pic", u.proPic,
                "account_age", (now() - u.createdAt) / DAY)));
    }

    /** Updates only the fields sent; a blank value is taken as not sent. */
    synchronized Object profileChanges(String uid, Map<String, String> f) {
        User u = users.get(id(uid));
        if (u == null) return fail("User not found");
        String phone = get(f, "phone_number");
        if (!phone.isEmpty()) {
            User other = userByPhone(phone);
            if (other != null && other != u) return fail("The phone number " + phone + " is already in use");
            u.phone = phone;
        }
        if (!get(f, "full_name").isEmpty()) u.fullName = get(f, "full_name");
        if (!get(f, "city").isEmpty()) u.city = get(f, "city");
        if (!get(f, "national_id").isEmpty()) u.nationalId = get(f, "national_id");
        return ok("Your profile has been updated");
    }

    synchronized Object users() {
        List<Object> list = new ArrayList<>();
        for (User u : users.values()) {
            list.add(obj("id", u.id, "username", u.fullName, "phone_number", u.phone, "national_id", u.nationalId,
                    "email_address", u.email, "created_at", datetime(u.createdAt), "pro_pic", u.proPic,
                    "revoked", u.revoked ? 1 : 0, "verified", u.verified ? 1 : 0));
        }
        return rows(list);
    }

    synchronized Object setUserAccess(Map<String, String> f) {
        User u = users.get(id(get(f, "user_id")));
        if (u == null) return errMsg(true, "User not found");
        switch (get(f, "type")) {
            case "1":
                if (u.admin) return errMsg(true, "An administrator's access can not be revoked");
                u.revoked = true;
                u.revokeReason = DEFAULT_REVOKE_REASON;
                return errMsg(false, u.fullName + "'s access has been revoked");
            case "0":
                u.revoked = false;
                u.revokeReason = "";
                u.verified = true;
                return errMsg(false, u.fullName + " has been verified");
            default:
                return errMsg(true, "Unknown access type");
        }
    }

    synchronized Object addCredit(Map<String, String> f) {
        User u = users.get(id(get(f, "user_id")));
        BigDecimal amount = decimal(get(f, "amount"));
        if (u == null) return fail("User not found");
        if (amount == null || amount.signum() <= 0) return fail("The amount must be a number above 0");
        u.credit = u.credit.add(amount);
        return obj("error", false, "error_msg", "Your account has been credited", "credit", u.credit);
    }

    // ---------------------------------------------------------------- configuration

    synchronized Object categories() {
        List<Object> list = new ArrayList<>();
        for (Category c : categories) list.add(obj("category_name", c.name, "category_image", c.image));
        return rows(list);
    }

    synchronized Object cities() {
        List<Object> list = new ArrayList<>();
        for (String c : cities) list.add(obj("city_name", c));
        return rows(list);
    }

    synchronized Object rules() {
        List<Object> list = new ArrayList<>();
        for (String r : rules) list.add(obj("rules", r));
        return rows(list);
    }

    /** The one extras row; its page addresses point at this server, as reached through host. */
    synchronized Object extras(String host) {
        String base = "http://" + host;
        return rows(List.of(obj(
                "about_URL", base + extras.getOrDefault("about_path", ""),
                "rules_URL", base + extras.getOrDefault("rules_path", ""),
                "recovery_URL", base + extras.getOrDefault("recovery_path", ""),
                "share_URL", extras.getOrDefault("share_text", "") + " " + base + extras.getOrDefault("about_path", ""),
                "details", extras.getOrDefault("details", ""),
                "prices", extras.getOrDefault("prices", ""),
                "days_limit", extras.getOrDefault("days_limit", ""),
                "snackbar_id", id(extras.getOrDefault("snackbar_id", "0")),
                "snackbar_msg", extras.getOrDefault("snackbar_msg", ""))));
    }

    // ---------------------------------------------------------------- posts

    /** A new post from the upload form, stored pending. Replies {code, message}: "2" = done, "1" = refused. */
    synchronized Object uploadPost(Multipart m) {
        User u = users.get(id(m.text("userId")));
        if (u == null) return code("1", "Unknown user");
        if (u.revoked) return code("1", "Your account has been revoked");
        String title = m.text("title");
        BigDecimal price = decimal(m.text("price"));
        if (title.isEmpty()) return code("1", "The title can not be blank");
        if (price == null || price.signum() < 0) return code("1", "The price must be a number");
        List<Multipart.Part> parts = fileParts(m);
        if (parts.isEmpty()) return code("1", "Please attach at least one picture");

        Post p = new Post();
        p.id = nextPost++;
        p.sellerId = u.id;
        p.title = title;
        p.currency = m.text("currency");
        p.price = price;
        p.city = m.text("city");
        p.category = m.text("category");
        p.description = m.text("description");
        p.newUsed = m.text("newUsed");
        p.cleanDamaged = m.text("cleanDamaged");
        p.collectionPoint = m.text("collectionPoint");
        p.paymentMethod = m.text("paymentMethod");
        p.autoPayment = m.text("autoPayment").isEmpty() ? "0" : m.text("autoPayment");
        p.createdAt = now();
        List<String> names = new ArrayList<>();
        for (Multipart.Part part : parts) {
            String folder = u.id + "/";
            String name = folder + uniqueName("bidImages/" + folder, safeName(part.filename, "image.jpg"), "p" + p.id + "_");
            files.put("bidImages/" + name, part.data);
            names.add(name);
        }
        // Without auto payment the last file is the proof of payment; a lone file is both.
        BigDecimal paidDays = decimal(p.autoPayment);
        if (paidDays == null || paidDays.signum() <= 0) {
            p.proof = names.get(names.size() - 1);
            if (names.size() > 1) names.remove(names.size() - 1);
        }
        p.pictures.addAll(names);
        posts.put(p.id, p);
        return code("2", "Your post " + p.title + " has been sent and is waiting for approval");
    }

    synchronized Object profileUpload(Multipart m) {
        User u = users.get(id(m.text("userId")));
        if (u == null) return code("1", "Unknown user");
        List<Multipart.Part> parts = fileParts(m);
        if (parts.isEmpty()) return code("1", "No picture was sent");
        Multipart.Part part = parts.get(0);
        String name = uniqueName("profiles/", u.id + "_" + now() + "_" + safeName(part.filename, "profile.jpg"), "n");
        files.put("profiles/" + name, part.data);
        u.proPic = name;
        return code("2", "Your profile picture has been updated");
    }

    /** The non-empty parts file0, file1, ...: up to count, and on while more are present. */
    private static List<Multipart.Part> fileParts(Multipart m) {
        List<Multipart.Part> list = new ArrayList<>();
        int count = id(m.text("count"));
        for (int i = 0; i < Math.min(count, 50) || m.part("file" + i) != null; i++) {
            Multipart.Part part = m.part("file" + i);
            if (part != null && part.data.length > 0) list.add(part);
        }
        return list;
    }

    synchronized Object requests() {
        List<Object> list = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.status != Status.PENDING || p.deleted) continue;
            User seller = users.get(p.sellerId);
            list.add(obj("bid_id", p.id, "seller_id", p.sellerId, "username", seller.fullName,
                    "bid_title", p.title, "phone_number", seller.phone, "bid_currency", p.currency,
                    "bid_start_price", p.price.toPlainString(), "image_count", p.pictures.size(),
                    "bid_tags", p.category, "bid_location", p.city, "new_used", p.newUsed,
                    "clean_damaged", p.cleanDamaged, "item_description", p.description,
                    "collection_point", p.collectionPoint, "payment_method", p.paymentMethod,
                    "auto_payment", p.autoPayment, "bid_cover_image", cover(p),
                    "time_ago", elapsed(p.createdAt), "bid_created", datetime(p.createdAt)));
        }
        return rows(list);
    }

    /** "1" approves for interval days (a decimal); "-1" rejects with interval as the reason. */
    synchronized Object requestResponse(String response, Map<String, String> f) {
        Post p = posts.get(id(get(f, "bid_id")));
        if (p == null || p.deleted) return fail("Post not found");
        if (p.status != Status.PENDING) return fail("This request has already been answered");
        if ("1".equals(response)) {
            BigDecimal days = decimal(get(f, "interval"));
            if (days == null || days.signum() <= 0) return fail("Please enter a valid number of days");
            p.status = Status.APPROVED;
            p.approvedAt = now();
            p.endAt = p.approvedAt + days.multiply(BigDecimal.valueOf(DAY)).longValue();
            message(p.sellerId, p.id, "Your post request has been approved: " + p.title
                    + " is open for bids until " + datetime(p.endAt) + ".", "");
            return ok(p.title + " is now live until " + datetime(p.endAt));
        }
        if ("-1".equals(response)) {
            String reason = get(f, "interval");
            p.status = Status.REJECTED;
            p.reason = reason;
            message(p.sellerId, p.id, "Your post request has been rejected: " + p.title + ". Reason: "
                    + (reason.isEmpty() ? "none given" : reason), "");
            return ok("The request for " + p.title + " has been rejected");
        }
        return fail("Unknown response");
    }

    synchronized Object revokePost(Map<String, String> f) {
        Post p = posts.get(id(get(f, "bid_id")));
        long now = now();
        if (p == null || p.deleted) return fail("Post not found");
        if (p.status != Status.PENDING && !live(p, now)) return fail("Only a pending or live post can be revoked");
        String reason = get(f, "reason").isEmpty() ? "it breaks the rules" : get(f, "reason");
        p.status = Status.REVOKED;
        p.reason = reason;
        message(p.sellerId, p.id, "Your product " + p.title + " has been revoked because: " + reason, "");
        return ok(p.title + " has been revoked");
    }

    synchronized Object deleteSale(Map<String, String> f) {
        Post p = posts.get(id(get(f, "bid_id")));
        if (p == null || p.deleted) return fail("Sale not found");
        p.deleted = true;
        return ok("Your sale " + p.title + " has been deleted");
    }

    synchronized Object newVisit(Map<String, String> f) {
        Post p = posts.get(id(get(f, "bid_id")));
        User u = users.get(id(get(f, "user_id")));
        if (p == null || u == null) return fail("Post or user not found");
        p.visitors.add(u.id);
        return obj("error", false);
    }

    synchronized Object recentBids() {
        long now = now();
        List<Object> list = new ArrayList<>();
        for (Post p : newestLive(now)) list.add(feedItem(p, now));
        return rows(list);
    }

    synchronized Object bidsByCategory(String category) {
        long now = now();
        List<Object> list = new ArrayList<>();
        for (Post p : newestLive(now)) {
            if (p.category.equals(category.trim())) list.add(feedItem(p, now));
        }
        return rows(list);
    }

    /** Live posts whose category or city is the term, or whose title or description holds it (any case). */
    synchronized Object searchBids(String term) {
        long now = now();
        String t = term.trim().toLowerCase();
        List<Object> list = new ArrayList<>();
        for (Post p : newestLive(now)) {
            if (p.category.equalsIgnoreCase(t) || p.city.equalsIgnoreCase(t)
                    || p.title.toLowerCase().contains(t) || p.description.toLowerCase().contains(t)) {
                list.add(feedItem(p, now));
            }
        }
        return rows(list);
    }

    synchronized Object gallery() {
        long now = now();
        List<Object> list = new ArrayList<>();
        for (Post p : newestLive(now)) {
            for (String picture : p.pictures) {
                Map<String, Object> row = obj("image_url", picture);
                row.putAll(feedItem(p, now));
                list.add(row);
            }
        }
        return rows(list);
    }

    /** Any post by id, in any state; time_ago as in the feed (ms left, 0 unless approved). */
    synchronized Object singleBid(String bid) {
        Post p = posts.get(id(bid));
        if (p == null) return rows(new ArrayList<>());
        Map<String, Object> row = feedItem(p, now());
        row.put("status", p.deleted ? "deleted" : p.status.name().toLowerCase());
        row.put("bid_created", datetime(p.createdAt));
        return rows(List.of(row));
    }

    synchronized Object bidImages(String bid) {
        Post p = posts.get(id(bid));
        List<Object> list = new ArrayList<>();
        if (p != null) for (String picture : p.pictures) list.add(obj("image_url", picture));
        return rows(list);
    }

    synchronized Object proofOfPayment(String bid) {
        Post p = posts.get(id(bid));
        List<Object> list = new ArrayList<>();
        if (p != null && !p.proof.isEmpty()) list.add(obj("payment_url", p.proof));
        return rows(list);
    }

    /** The user's approved posts, live or ended, newest first. */
    synchronized Object mySales(String uid) {
        long now = now();
        int user = id(uid);
        List<Object> list = new ArrayList<>();
        for (Post p : newestFirst()) {
            if (p.sellerId == user && p.status == Status.APPROVED && !p.deleted) list.add(feedItem(p, now));
        }
        return rows(list);
    }

    /** Approved posts (live or ended) the user has bid on, most recent bid first. */
    synchronized Object participating(String uid) {
        long now = now();
        int user = id(uid);
        Set<Integer> seen = new LinkedHashSet<>();
        for (int i = bids.size() - 1; i >= 0; i--) {
            if (bids.get(i).bidderId == user) seen.add(bids.get(i).postId);
        }
        List<Object> list = new ArrayList<>();
        for (int postId : seen) {
            Post p = posts.get(postId);
            if (p.status == Status.APPROVED && !p.deleted) list.add(feedItem(p, now));
        }
        return rows(list);
    }

    synchronized Object wishlist(String uid) {
        long now = now();
        int user = id(uid);
        List<Object> list = new ArrayList<>();
        for (int i = wishlist.size() - 1; i >= 0; i--) {
            Wish w = wishlist.get(i);
            Post p = posts.get(w.postId);
            if (w.userId == user && p.status == Status.APPROVED && !p.deleted) list.add(feedItem(p, now));
        }
        return rows(list);
    }

    /** Posts the user won that ended in the last 14 days, with the seller's name and phone. */
    synchronized Object bidsWon(String uid) {
        long now = now();
        int user = id(uid);
        List<Post> won = new ArrayList<>();
        for (Post p : posts.values()) {
            if (p.endHandled && p.winnerId == user && user > 0 && p.endAt >= now - 14 * DAY) won.add(p);
        }
        won.sort(Comparator.comparingLong((Post p) -> p.endAt).reversed());
        List<Object> list = new ArrayList<>();
        for (Post p : won) {
            User seller = users.get(p.sellerId);
            Map<String, Object> row = feedItem(p, now);
            row.put("seller_name", seller.fullName);
            row.put("seller_phone_number", seller.phone);
            row.put("winning_bid", highestBid(p.id).price);
            list.add(row);
        }
        return rows(list);
    }

    synchronized Object bidWinner(String bid) {
        Post p = posts.get(id(bid));
        if (p == null || !p.endHandled || p.winnerId == 0) return rows(new ArrayList<>());
        User w = users.get(p.winnerId);
        return rows(List.of(obj("winner", w.fullName, "phone_number", w.phone,
                "bid_price", highestBid(p.id).price)));
    }

    // ---------------------------------------------------------------- bids

    /** All bids on a post, highest first; an empty list is still an object here. */
    synchronized Object commentBids(String bid) {
        int postId = id(bid);
        Post p = posts.get(postId);
        List<Bid> list = new ArrayList<>();
        for (Bid b : bids) if (b.postId == postId) list.add(b);
        list.sort(Comparator.comparingLong((Bid b) -> b.price).reversed());
        List<Object> out = new ArrayList<>();
        for (Bid b : list) {
            User u = users.get(b.bidderId);
            out.add(obj("id", b.id, "bid_id", b.postId, "bidder_username", u.fullName, "bidder_id", u.id,
                    "bid_currency", p.currency, "bid_price", b.price, "bidder_proPic", u.proPic,
                    "bid_time_ago", elapsed(b.time), "time_bid", datetime(b.time)));
        }
        return obj("BiddingPosts", out);
    }

    synchronized Object postBid(Map<String, String> f) {
        User u = users.get(id(get(f, "bidder_id")));
        Post p = posts.get(id(get(f, "bid_id")));
        long now = now();
        if (u == null) return fail("User not found");
        if (u.revoked) return fail("Your account has been revoked");
        if (p == null || p.deleted || p.status != Status.APPROVED) return fail("This bid is not available");
        if (p.endAt <= now) return fail("This bid has expired");
        if (p.sellerId == u.id) return fail("You cannot bid on your own product");
        long price;
        try {
            price = Long.parseLong(get(f, "bid_price"));
        } catch (NumberFormatException e) {
            return fail("Your bid must be a whole number");
        }
        Bid top = highestBid(p.id);
        BigDecimal floor = top == null ? p.price : p.price.max(BigDecimal.valueOf(top.price));
        if (BigDecimal.valueOf(price).compareTo(floor) <= 0) {
            return fail("Your bid must be higher than " + p.currency + floor.stripTrailingZeros().toPlainString());
        }
        Bid b = new Bid();
        b.id = nextBid++;
        b.postId = p.id;
        b.bidderId = u.id;
        b.price = price;
        b.time = now;
        bids.add(b);
        return ok("Your bid of " + p.currency + price + " has been placed");
    }

    // ---------------------------------------------------------------- wishlist

    synchronized Object addToWishlist(Map<String, String> f) {
        User u = users.get(id(get(f, "user_id")));
        Post p = posts.get(id(get(f, "bid_id")));
        if (u == null || p == null || p.deleted) return errMsg(true, "Item not found");
        if (findWish(u.id, p.id) != null) return errMsg(true, p.title + " is already in your wishlist");
        if (!live(p, now())) return errMsg(true, "Bidding on " + p.title + " is not open");
        Wish w = new Wish();
        w.userId = u.id;
        w.postId = p.id;
        w.time = now();
        wishlist.add(w);
        return errMsg(false, p.title + " has been added to your wishlist");
    }

    synchronized Object removeFromWishlist(Map<String, String> f) {
        Wish w = findWish(id(get(f, "user_id")), id(get(f, "bid_id")));
        if (w == null) return errMsg(true, "This item is not in your wishlist");
        wishlist.remove(w);
        return errMsg(false, posts.get(w.postId).title + " has been removed from your wishlist");
    }

    private Wish findWish(int user, int post) {
        for (Wish w : wishlist) if (w.userId == user && w.postId == post) return w;
        return null;
    }

    // ---------------------------------------------------------------- questions

    synchronized Object postQuestion(Map<String, String> f) {
        User u = users.get(id(get(f, "user_id")));
        Post p = posts.get(id(get(f, "bid_id")));
        String text = get(f, "question");
        if (u == null) return fail("User not found");
        if (p == null || p.deleted) return fail("Post not found");
        if (text.isEmpty()) return fail("You cannot post a blank question");
        Question q = new Question();
        q.id = nextQuestion++;
        q.postId = p.id;
        q.askerId = u.id;
        q.text = text;
        q.time = now();
        questions.put(q.id, q);
        return ok("Your question has been sent to the seller");
    }

    /** Questions asked on the user's own posts, newest first. */
    synchronized Object recentConversations(String uid) {
        int user = id(uid);
        List<Object> list = new ArrayList<>();
        for (Question q : newestQuestions()) {
            Post p = posts.get(q.postId);
            if (p.sellerId != user || p.deleted) continue;
            User asker = users.get(q.askerId);
            list.add(obj("id", q.id, "bid_id", p.id, "bid_title", p.title, "question", q.text,
                    "username", asker.fullName, "user_id", asker.id, "time_ago", elapsed(q.time),
                    "date_asked", datetime(q.time), "bid_cover_image", cover(p)));
        }
        return rows(list);
    }

    synchronized Object queries(String bid) {
        int postId = id(bid);
        List<Object> list = new ArrayList<>();
        for (Question q : newestQuestions()) {
            if (q.postId != postId) continue;
            User asker = users.get(q.askerId);
            list.add(obj("id", q.id, "bid_id", q.postId, "user_id", asker.id, "username", asker.fullName,
                    "question", q.text, "pro_pic", asker.proPic, "time_ago", elapsed(q.time),
                    "date_asked", datetime(q.time)));
        }
        return rows(list);
    }

    synchronized Object deleteReview(String questionId) {
        if (questions.remove(id(questionId)) == null) return errMsg(true, "Not found");
        return errMsg(false, "Deleted");
    }

    private List<Question> newestQuestions() {
        List<Question> list = new ArrayList<>(questions.values());
        list.sort(Comparator.comparingInt((Question q) -> q.id).reversed());
        return list;
    }

    // ---------------------------------------------------------------- inbox

    /** Messages not yet archived: unread, or still actionable (status 0), newest first. */
    synchronized Object inbox(String uid) {
        return inboxRows(id(uid), false);
    }

    /** The archive: every message that has been read. */
    synchronized Object inboxRead(String uid) {
        return inboxRows(id(uid), true);
    }

    private Object inboxRows(int user, boolean archive) {
        List<Message> mine = new ArrayList<>();
        for (Message m : messages.values()) {
            boolean wanted = archive ? m.read == 1 : (m.read == 0 || m.status == 0);
            if (m.recipient == user && wanted) mine.add(m);
        }
        mine.sort(Comparator.comparingInt((Message m) -> m.id).reversed());
        List<Object> list = new ArrayList<>();
        for (Message m : mine) {
            list.add(obj("id", m.id, "sender_id", 0, "sender_username", APP_NAME, "recipient_id", m.recipient,
                    "bid_id", m.postId, "message", m.text, "extras", m.extras, "pro_pic", "",
                    "msg_read", m.read, "status", m.status, "time_ago", elapsed(m.time),
                    "date_sent", datetime(m.time)));
        }
        return rows(list);
    }

    synchronized Object inboxCount(String uid) {
        int user = id(uid);
        int count = 0;
        for (Message m : messages.values()) if (m.recipient == user && m.read == 0) count++;
        return rows(List.of(obj("inboxCount", count)));
    }

    synchronized Object msgRead(Map<String, String> f) {
        Message m = messages.get(id(get(f, "id")));
        if (m == null) return fail("Message not found");
        m.read = 1;
        m.status = "1".equals(get(f, "status")) ? 1 : 0;
        return obj("error", false);
    }

    synchronized Object msgDeleteSingle(Map<String, String> f) {
        if (messages.remove(id(get(f, "id"))) == null) return errMsg(true, "Message not found");
        return errMsg(false, "Message deleted");
    }

    /** id is the user's id here: every message of theirs goes. */
    synchronized Object msgsDelete(Map<String, String> f) {
        int user = id(get(f, "id"));
        if (!users.containsKey(user)) return errMsg(true, "User not found");
        messages.values().removeIf(m -> m.recipient == user);
        return errMsg(false, "Your messages have been deleted");
    }

    /** One rating per message; seller "true" means the winner rates the seller. */
    synchronized Object postRating(Map<String, String> f) {
        Message m = messages.get(id(get(f, "id")));
        int rating = id(get(f, "rating"));
        if (m == null) return fail("Message not found");
        if (rating < 1 || rating > 3) return fail("Please choose a rating");
        if (ratings.containsKey(m.id)) return fail("You have already rated this sale");
        Rating r = new Rating();
        r.messageId = m.id;
        r.postId = id(get(f, "bid_id")) > 0 ? id(get(f, "bid_id")) : m.postId;
        r.raterId = m.recipient;
        r.rating = rating;
        r.seller = "true".equalsIgnoreCase(get(f, "seller"));
        r.time = now();
        ratings.put(m.id, r);
        return ok("Thank you for your feedback");
    }

    // ---------------------------------------------------------------- files

    /** A stored file by its path under /upload/ (a seeded category picture is drawn); null if none. */
    synchronized byte[] file(String path) {
        byte[] data = files.get(path);
        if (data != null) return data;
        for (Category c : categories) {
            if (path.equals("categories/" + c.image)) return png(96, 96, c.color);
        }
        return null;
    }

    /** A solid colour PNG, written by hand: signature, IHDR, one deflated IDAT, IEND. */
    private static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
                for (int y = 0; y < height; y++) {
                    z.write(0);
                    for (int x = 0; x < width; x++) {
                        z.write(rgb >> 16);
                        z.write(rgb >> 8);
                        z.write(rgb);
                    }
                }
            }
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[] {8, 2, 0, 0, 0});
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(d, "IHDR", header.toByteArray());
            chunk(d, "IDAT", pixels.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        d.writeInt(data.length);
        d.write(name);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** name if no file of that name is in folder yet, else name with prefix (and a number) in front. */
    private String uniqueName(String folder, String name, String prefix) {
        String candidate = name;
        for (int i = 1; files.containsKey(folder + candidate); i++) {
            candidate = prefix + (i == 1 ? "" : i + "_") + name;
        }
        return candidate;
    }

    /** The base name with anything but letters, digits, dot, dash and underscore replaced. */
    private static String safeName(String filename, String fallback) {
        if (filename == null) return fallback;
        String base = filename.substring(Math.max(filename.lastIndexOf('/'), filename.lastIndexOf('\\')) + 1);
        base = base.replaceAll("[^A-Za-z0-9._-]", "_");
        return base.isEmpty() || base.startsWith(".") ? fallback : base;
    }

    // ---------------------------------------------------------------- helpers

    private User newUser(String name, String email, String phone, String nationalId, String city,
                         String dob, String gender, String password) {
        User u = new User();
        u.id = nextUser++;
        u.fullName = trim(name);
        u.email = trim(email);
        u.phone = trim(phone);
        u.nationalId = trim(nationalId);
        u.city = trim(city);
        u.dob = trim(dob);
        u.gender = trim(gender);
        u.salt = hex(randomBytes(16));
        u.passwordHash = hash(u.salt, password == null ? "" : password);
        u.createdAt = now();
        users.put(u.id, u);
        return u;
    }

    private User userByEmail(String email) {
        for (User u : users.values()) if (!email.isEmpty() && u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private User userByPhone(String phone) {
        String key = phoneKey(phone);
        for (User u : users.values()) if (!key.isEmpty() && phoneKey(u.phone).equals(key)) return u;
        return null;
    }

    private static String phoneKey(String phone) {
        return phone.replaceAll("\\s", "");
    }

    private Map<String, Object> feedItem(Post p, long now) {
        long left = p.status == Status.APPROVED ? p.endAt - now : 0;
        Set<Integer> watchers = new HashSet<>(p.visitors);
        watchers.remove(p.sellerId);
        return obj("bid_id", p.id, "seller_id", p.sellerId, "bid_title", p.title, "bid_currency", p.currency,
                "bid_start_price", p.price.toPlainString(), "bid_tags", p.category, "bid_location", p.city,
                "time_ago", left, "new_used", p.newUsed, "clean_damaged", p.cleanDamaged,
                "item_description", p.description, "collection_point", p.collectionPoint,
                "payment_method", p.paymentMethod, "watchers", String.valueOf(watchers.size()),
                "bid_cover_image", cover(p), "all_images", String.join(",", p.pictures));
    }

    private static String cover(Post p) {
        return p.pictures.isEmpty() ? "" : p.pictures.get(0);
    }

    private static boolean live(Post p, long now) {
        return p.status == Status.APPROVED && !p.deleted && p.endAt > now;
    }

    /** Live posts, most recently approved first. */
    private List<Post> newestLive(long now) {
        List<Post> list = new ArrayList<>();
        for (Post p : posts.values()) if (live(p, now)) list.add(p);
        list.sort(Comparator.comparingLong((Post p) -> p.approvedAt).thenComparingInt(p -> p.id).reversed());
        return list;
    }

    private List<Post> newestFirst() {
        List<Post> list = new ArrayList<>(posts.values());
        list.sort(Comparator.comparingInt((Post p) -> p.id).reversed());
        return list;
    }

    private Bid highestBid(int postId) {
        Bid top = null;
        for (Bid b : bids) if (b.postId == postId && (top == null || b.price > top.price)) top = b;
        return top;
    }

    /** A list reply: {"BiddingPosts":[...]}, or a bare [] when empty. */
    private static Object rows(List<Object> list) {
        return list.isEmpty() ? list : obj("BiddingPosts", list);
    }

    private static Map<String, Object> ok(String msg) {
        return obj("error", false, "success_msg", msg);
    }

    private static Map<String, Object> fail(String msg) {
        return obj("error", true, "error_msg", msg);
    }

    private static Map<String, Object> errMsg(boolean error, String msg) {
        return obj("error", error, "error_msg", msg);
    }

    private static Map<String, Object> code(String code, String msg) {
        return obj("code", code, "message", msg);
    }

    private static String get(Map<String, String> f, String key) {
        return trim(f.get(key));
    }

    private static String trim(String s) {
        return s == null ? "" : s.trim();
    }

    /** A whole number, or -1 when s is not one. */
    private static int id(String s) {
        try {
            return Integer.parseInt(trim(s));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static BigDecimal decimal(String s) {
        try {
            return new BigDecimal(trim(s));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static String datetime(long ms) {
        return DATE_TIME.format(Instant.ofEpochMilli(ms));
    }

    /** Time since ms as "HH:MM:SS"; the hours may pass 24. */
    private static String elapsed(long ms) {
        long s = Math.max(0, (now() - ms) / 1000);
        return String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    private byte[] randomBytes(int n) {
        byte[] b = new byte[n];
        random.nextBytes(b);
        return b;
    }

    private static String hash(String salt, String password) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            sha.update(salt.getBytes(StandardCharsets.UTF_8));
            return hex(sha.digest(password.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    private static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
