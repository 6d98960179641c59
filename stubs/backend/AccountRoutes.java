// Part of the replacement server (stand-in for the app's backend): the account endpoints —
// guest login by device, login by id and password, third-party binding, profile, balance,
// presence, heartbeat, likes, feedback, uploads, remote config and the say-hi list.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class AccountRoutes {
    private AccountRoutes() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        // Guest login: an empty session logs in (or creates) the account of device "aid".
        server.openRoute("user/current", r -> {
            if (r.user != null) return store.bean(r.user, r.authKey);
            if (!r.authKey.isEmpty()) {
                throw new ReplacementServer.ApiError(store.isKickedOut(r.authKey) ? 1005 : 1001, "session expired");
            }
            String aid = r.need("aid");
            Store.User user = null;
            for (Store.User known : store.users.values()) if (aid.equals(known.aid)) user = known;
            if (user == null) user = store.createUser(aid);
            return store.bean(user, store.openSession(user, aid));
        });
        server.openRoute("user/login", r -> {
            Store.User user = store.users.get(r.get("userId"));
            if (user == null || !user.password.equals(r.get("password"))) {
                throw new ReplacementServer.ApiError(1002, "wrong id or password");
            }
            return store.bean(user, store.openSession(user, r.get("aid")));
        });
        // The third-party account's own user, else the signed-in guest bound to it, else a new one.
        server.openRoute("user/bindThird", r -> {
            String platform = r.need("platform");
            String thirdId = r.need("thirdId");
            r.need("token");
            if (!platform.equals("GOOGLE") && !platform.equals("FB")) throw new ReplacementServer.ApiError(400, "platform");
            Store.User user = null;
            for (Store.User known : store.users.values()) {
                if (thirdId.equals(platform.equals("FB") ? known.fb : known.google)) user = known;
            }
            if (user == null) user = r.user != null ? r.user : store.createUser(r.get("aid"));
            if (platform.equals("FB")) user.fb = thirdId;
            else user.google = thirdId;
            return store.bean(user, store.openSession(user, r.get("aid")));
        });
        server.route("user/signOut", r -> {
            store.sessions.remove(r.authKey);
            return null;
        });
        server.route("user/update", r -> {
            if (!r.get("avatar").isEmpty()) r.user.avatar = r.get("avatar");
            if (!r.get("nickName").isEmpty()) r.user.nickName = r.get("nickName");
            return store.bean(r.user, r.authKey);
        });
        server.route("user/info", r -> store.bean(store.user(r.need("userId")), null));
        server.route("user/registerRongCloud", r -> {
            r.user.rongCloudTk = store.newKey();
            return store.bean(r.user, r.authKey);
        });
        server.route("user/balance", r -> {
            Map<String, Object> assets = new LinkedHashMap<>();
            assets.put("coin", r.user.coins);
            assets.put("vip", r.user.vipExpiry);
            return assets;
        });
        server.route("user/payStatus", r -> {
            Map<String, Object> status = new LinkedHashMap<>();
            status.put("newer", r.user.newer);
            status.put("double", r.user.doubled);
            status.put("paid", r.user.paid);
            return status;
        });
        server.route("user/heart", r -> {
            r.user.lastSeen = System.currentTimeMillis();
            return null;
        });
        server.route("user/status", r -> {
            Map<String, String> presence = new LinkedHashMap<>();
            for (String userId : r.get("userIds").split(",")) {
                Store.User user = store.users.get(userId.trim());
                if (user != null) presence.put(user.userId, store.presence(user));
            }
            return presence;
        });
        server.route("user/nearby", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User host : store.hosts()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", host.userId);
                row.put("nickName", host.nickName);
                row.put("avatar", host.avatar);
                row.put("age", String.valueOf(host.age));
                row.put("distance", host.distance);
                row.put("userStatus", store.presence(host));
                rows.add(row);
            }
            rows.sort((a, b) -> Integer.compare((Integer) a.get("distance"), (Integer) b.get("distance")));
            return rows;
        });
        server.route("user/boostMe", r -> {
            List<Map<String, Object>> cards = new ArrayList<>();
            for (Store.User host : store.hosts()) {
                if (store.presence(host).equals("offline")) continue;
                Map<String, Object> card = new LinkedHashMap<>();
                card.put("avatar", host.avatar);
                card.put("nickName", host.nickName);
                card.put("status", store.presence(host));
                cards.add(card);
            }
            return cards;
        });
        server.route("match/like", r -> {
            store.likes.add(new Store.Event(r.user.userId, store.host(r.need("babyId")).userId, 0, 0));
            return null;
        });
        // One row per user who liked me, with how often.
        server.route("user/likeMe", r -> {
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (Store.Event like : store.likes) {
                if (like.to.equals(r.user.userId)) counts.merge(like.from, 1, Integer::sum);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (int count : counts.values()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("count", count);
                rows.add(row);
            }
            return rows;
        });
        server.route("user/feedback", r -> {
            store.feedback.add(new String[]{r.user.userId, r.get("email"), r.need("content")});
            return null;
        });
        server.route("upload/image", r -> upload(store, r));
        server.openRoute("upload/files/", r -> {
            byte[] bytes = store.files.get(r.path.substring("upload/files/".length()));
            if (bytes == null) throw new ReplacementServer.ApiError(404, "no file " + r.path);
            return new ReplacementServer.Raw("image/jpeg", bytes);
        });
        server.openRoute("config/common", r -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("VIDEO_CHAT_PRICE", store.seedInt("videoChatPrice"));
            return config;
        });
        // The result is the config as JSON text.
        server.openRoute("config/cloud", r -> store.seed.get("cloudConfig").toString());
        // Say-hi: online hosts the user has no chat with yet.
        server.route("user/recList", r -> {
            Set<String> met = new HashSet<>();
            for (Store.Chat chat : store.chats.values()) {
                if (chat.callerId.equals(r.user.userId)) met.add(chat.calleeId);
                if (chat.calleeId.equals(r.user.userId)) met.add(chat.callerId);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User host : store.hosts()) {
                if (met.contains(host.userId) || store.presence(host).equals("offline")) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", host.userId);
                row.put("avatar", host.avatar);
                row.put("nickName", host.nickName);
                rows.add(row);
            }
            return rows;
        });
        // Scripted host messages: the given host's, or the next host's that hasn't written to or been
        // scripted for this user yet.
        server.route("user/getMsg", r -> {
            Store.User host = r.get("babyId").isEmpty() ? null : store.host(r.get("babyId"));
            if (host == null) {
                for (Store.User candidate : store.hosts()) {
                    boolean wrote = false;
                    for (Map<String, Object> m : store.imMessages) {
                        wrote |= candidate.userId.equals(m.get("senderId")) && r.user.userId.equals(m.get("targetId"));
                    }
                    if (!wrote && !r.user.scripted.contains(candidate.userId) && candidate.messages.size() > 0) host = candidate;
                }
            }
            if (host != null) r.user.scripted.add(host.userId);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("babyId", host == null ? "" : host.userId);
            List<JsonObject> messages = new ArrayList<>();
            if (host != null) {
                for (JsonElement element : host.messages) {
                    JsonObject message = element.getAsJsonObject().deepCopy();
                    String image = message.get("image").getAsString();
                    if (!image.isEmpty()) message.addProperty("image", store.url(image));
                    // Media (every type but text, 7003) is a file of this server.
                    String content = message.get("conent").getAsString();
                    if (message.get("type").getAsInt() != 7003 && !content.isEmpty()) message.addProperty("conent", store.url(content));
                    messages.add(message);
                }
            }
            info.put("msg", messages);
            return info;
        });
        // Free video calls: hosts with an introduction video, each due after the seed's interval.
        server.route("user/fcvList", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            int interval = store.seedInt("freeVideoInterval");
            for (Store.User host : store.hosts()) {
                if (host.videoIntroduction.isEmpty()) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", host.userId);
                row.put("chatId", store.newId());
                row.put("nickName", host.nickName);
                row.put("avatar", host.avatar);
                row.put("age", String.valueOf(host.age));
                row.put("sex", String.valueOf(host.sex));
                row.put("country", host.country);
                row.put("interval", String.valueOf(interval * (rows.size() + 1)));
                row.put("videoUrl", host.videoIntroduction);
                rows.add(row);
            }
            return rows;
        });
        server.route("user/video", r -> {
            store.host(r.need("babyId"));
            return null;
        });
        server.route("user/feed", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User host : store.hosts()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("userId", Long.parseLong(host.userId));
                row.put("nickName", host.nickName);
                row.put("age", host.age);
                row.put("avatar", host.avatar);
                row.put("country", host.country);
                row.put("videoIntroduction", host.videoIntroduction);
                rows.add(row);
            }
            return rows;
        });
    }

    /** Keeps the image and a copy at most 200 px wide; answers both URLs. */
    private static Object upload(Store store, Request r) throws ReplacementServer.ApiError {
        Object[] file = r.files.get("file");
        if (file == null) throw new ReplacementServer.ApiError(400, "missing file");
        String dir = r.get("dir").replaceAll("^/+", "");
        String name = dir + r.user.userId + "_" + store.newId() + ".jpg";
        byte[] bytes = (byte[]) file[1];
        store.files.put(name, bytes);
        store.files.put("small_" + name, shrink(bytes));
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("url", store.url("upload/files/" + name));
        result.put("compressUrl", store.url("upload/files/small_" + name));
        return result;
    }

    private static byte[] shrink(byte[] bytes) throws ReplacementServer.ApiError {
        try {
            BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
            if (image == null) throw new ReplacementServer.ApiError(400, "not an image");
            if (image.getWidth() <= 200) return bytes;
            int height = Math.max(1, image.getHeight() * 200 / image.getWidth());
            BufferedImage small = new BufferedImage(200, height, BufferedImage.TYPE_INT_RGB);
            small.getGraphics().drawImage(image.getScaledInstance(200, height, Image.SCALE_SMOOTH), 0, 0, null);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(small, "jpg", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new ReplacementServer.ApiError(400, "not an image");
        }
    }
}
