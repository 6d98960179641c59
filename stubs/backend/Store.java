// Part of the replacement server (stand-in for the app's backend): its in-memory state — users
// and hosts, sessions, coins and VIP, gifts and likes (which rank the hosts), chats, pay orders,
// uploads, feedback and IM messages — seeded from backend/seed.json.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

class Store {
    static final long MINUTE = 60_000L;
    static final long DAY = 24 * 60 * MINUTE;

    static class User {
        String userId, password, nickName, avatar, country = "", rongCloudTk, fb = "", google = "", aid = "";
        String videoIntroduction = "", status = "offline";
        int sex, age, distance;
        boolean baby, newer, doubled, paid, exchange;
        long coins, vipExpiry, lastSeen;
        JsonObject introduction = new JsonObject();
        JsonArray messages = new JsonArray();
        String subscriptionProduct, subscriptionToken;
        /** Hosts whose scripted messages this user was given (user/getMsg). */
        Set<String> scripted = new HashSet<>();
    }

    static class Chat {
        String chatId, callerId, calleeId, state = "ringing", rating = "";
        long acceptedAt, charged;
        boolean exchange;
    }

    static class Order {
        String orderId, channel, userId, productId;
        boolean paid;
    }

    static class Event {
        final String from, to;
        final long points, time;
        /** The gift's code; 0 for a like. */
        final int code;

        Event(String from, String to, long points, int code) {
            this.from = from;
            this.to = to;
            this.points = points;
            this.code = code;
            this.time = System.currentTimeMillis();
        }
    }

    final String baseUrl;
    final JsonObject seed;
    final Map<String, User> users = new LinkedHashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final Map<String, String> sessionDevices = new HashMap<>();
    final Set<String> kickedSessions = new HashSet<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final Map<String, Order> orders = new HashMap<>();
    final Set<String> googleTokens = new HashSet<>();
    final List<Event> gifts = new ArrayList<>();
    final List<Event> likes = new ArrayList<>();
    final List<String[]> feedback = new ArrayList<>();
    final Map<String, byte[]> files = new HashMap<>();
    final List<Map<String, Object>> imMessages = new ArrayList<>();
    /** Operator setting: new accounts get their IM token only from user/registerRongCloud. */
    boolean imTokenOnRequest;
    private final Random random = new Random();
    private long nextId = 10_000_001L;

    Store(String baseUrl) {
        this.baseUrl = baseUrl;
        InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/seed.json");
        if (in == null) throw new IllegalStateException("backend/seed.json is not on the class path");
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement element : seed.getAsJsonArray("hosts")) {
            JsonObject h = element.getAsJsonObject();
            User host = new User();
            host.userId = h.get("userId").getAsString();
            host.password = h.get("password").getAsString();
            host.nickName = h.get("nickName").getAsString();
            host.avatar = url(h.get("avatar").getAsString());
            host.age = h.get("age").getAsInt();
            host.country = h.get("country").getAsString();
            host.status = h.get("status").getAsString();
            host.distance = h.get("distance").getAsInt();
            String video = h.get("videoIntroduction").getAsString();
            host.videoIntroduction = video.isEmpty() ? "" : url(video);
            host.introduction = h.getAsJsonObject("introduction");
            host.messages = h.getAsJsonArray("messages");
            host.sex = 1;
            host.baby = true;
            host.rongCloudTk = newKey();
            users.put(host.userId, host);
        }
    }

    /** A seed path made into a URL of this server. */
    String url(String path) {
        return baseUrl + path;
    }

    String newKey() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    synchronized String newId() {
        return String.valueOf(nextId++);
    }

    int seedInt(String name) {
        return seed.get(name).getAsInt();
    }

    /** A new member account (a guest until it is bound to a third party). */
    User createUser(String aid) {
        User user = new User();
        user.userId = newId();
        user.password = String.format("%06d", random.nextInt(1_000_000));
        user.nickName = "Guest" + user.userId.substring(user.userId.length() - 4);
        user.avatar = url("meet/avatar/tou.png");
        user.aid = aid;
        user.coins = seedInt("newUserCoins");
        user.rongCloudTk = imTokenOnRequest ? "" : newKey();
        user.status = "online";
        users.put(user.userId, user);
        return user;
    }

    /**
     * Opens a session for the user on device aid. The user's sessions on other devices are now
     * logged in elsewhere (1005); those on this device stay valid.
     */
    String openSession(User user, String aid) {
        for (Map.Entry<String, String> entry : new ArrayList<>(sessions.entrySet())) {
            if (entry.getValue().equals(user.userId) && !aid.equals(sessionDevices.get(entry.getKey()))) {
                sessions.remove(entry.getKey());
                kickedSessions.add(entry.getKey());
            }
        }
        String key = newKey();
        sessions.put(key, user.userId);
        sessionDevices.put(key, aid);
        user.lastSeen = System.currentTimeMillis();
        return key;
    }

    User userBySession(String key) {
        String userId = sessions.get(key);
        return userId == null ? null : users.get(userId);
    }

    boolean isKickedOut(String key) {
        return kickedSessions.contains(key);
    }

    User user(String userId) throws ReplacementServer.ApiError {
        User user = users.get(userId);
        if (user == null) throw new ReplacementServer.ApiError(400, "no user " + userId);
        return user;
    }

    User host(String userId) throws ReplacementServer.ApiError {
        User user = user(userId);
        if (!user.baby) throw new ReplacementServer.ApiError(400, userId + " is not a host");
        return user;
    }

    List<User> hosts() {
        List<User> hosts = new ArrayList<>();
        for (User user : users.values()) if (user.baby) hosts.add(user);
        return hosts;
    }

    boolean isVip(User user) {
        return user.vipExpiry > System.currentTimeMillis();
    }

    /** Presence: a host's own status, busy in a call; a member is online for 15 min after a call. */
    String presence(User user) {
        for (Chat chat : chats.values()) {
            boolean party = user.userId.equals(chat.callerId) || user.userId.equals(chat.calleeId);
            if (party && chat.state.equals("accepted")) return "busy";
        }
        if (user.baby) return user.status;
        return System.currentTimeMillis() - user.lastSeen < 15 * MINUTE ? "online" : "offline";
    }

    /** Spends coins; 7001 when the balance is short. */
    void spend(User user, long coins) throws ReplacementServer.ApiError {
        if (user.coins < coins) throw new ReplacementServer.ApiError(7001, "not enough coins");
        user.coins -= coins;
    }

    /** Gift prices and likes (10 points each) received in [from, to). */
    long score(String userId, long from, long to) {
        long score = 0;
        for (Event gift : gifts) if (gift.to.equals(userId) && gift.time >= from && gift.time < to) score += gift.points;
        for (Event like : likes) if (like.to.equals(userId) && like.time >= from && like.time < to) score += 10;
        return score;
    }

    /** Hosts by score in [from, to), highest first. */
    List<Map<String, Object>> ranking(long from, long to) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User host : hosts()) {
            Map<String, Object> row = summary(host);
            row.put("score", score(host.userId, from, to));
            rows.add(row);
        }
        rows.sort((a, b) -> Long.compare((Long) b.get("score"), (Long) a.get("score")));
        return rows;
    }

    static long startOfHour() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    static long startOfDay() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startOfHour());
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        return calendar.getTimeInMillis();
    }

    /** UserSummary: the host lists and rankings. */
    Map<String, Object> summary(User user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("userId", user.userId);
        row.put("nickName", user.nickName);
        row.put("avatar", user.avatar);
        row.put("age", String.valueOf(user.age));
        row.put("country", user.country);
        String presence = presence(user);
        row.put("status", presence);
        row.put("online", !presence.equals("offline"));
        row.put("score", score(user.userId, System.currentTimeMillis() - 7 * DAY, Long.MAX_VALUE));
        return row;
    }

    /** UserBean as the app stores it; the owner's own copy carries password, IM token and session. */
    Map<String, Object> bean(User user, String authKey) {
        Map<String, Object> bean = new LinkedHashMap<>();
        bean.put("userId", user.userId);
        bean.put("nickName", user.nickName);
        bean.put("avatar", user.avatar);
        bean.put("sex", user.sex);
        bean.put("baby", user.baby);
        if (authKey != null) {
            bean.put("password", user.password);
            bean.put("rongCloudTk", user.rongCloudTk);
            bean.put("fb", user.fb);
            bean.put("google", user.google);
            bean.put("authKey", authKey);
        }
        return bean;
    }

    JsonObject product(String productId) throws ReplacementServer.ApiError {
        for (JsonElement element : seed.getAsJsonArray("products")) {
            if (element.getAsJsonObject().get("productId").getAsString().equals(productId)) return element.getAsJsonObject();
        }
        throw new ReplacementServer.ApiError(400, "no product " + productId);
    }

    /** Gives the user what the product holds: coins plus bonus, VIP days; marks them a payer. */
    void credit(User user, JsonObject product) {
        user.coins += product.get("coin").getAsLong() + product.get("give").getAsLong();
        int vipDays = product.get("vipDay").getAsInt();
        if (vipDays > 0) user.vipExpiry = Math.max(user.vipExpiry, System.currentTimeMillis()) + vipDays * DAY;
        user.newer = true;
        user.paid = true;
        for (JsonElement scene : product.getAsJsonArray("scenes")) {
            if (scene.getAsString().equals("GETONEFREE")) user.doubled = true;
        }
    }

    /** Stores an IM message for its receiver and returns it. */
    Map<String, Object> addImMessage(String senderId, String targetId, String objectName, String content) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("id", (long) imMessages.size() + 1);
        message.put("senderId", senderId);
        message.put("targetId", targetId);
        message.put("objectName", objectName);
        message.put("content", content);
        message.put("sentTime", System.currentTimeMillis());
        imMessages.add(message);
        return message;
    }

    User userByImToken(String token) {
        for (User user : users.values()) if (!token.isEmpty() && token.equals(user.rongCloudTk)) return user;
        return null;
    }
}
