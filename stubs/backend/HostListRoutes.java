// Part of the replacement server (stand-in for the app's backend): the hosts ("babies") —
// profiles, pictures, lists with presence, rankings computed from gifts and likes — and the gifts,
// whose price is really spent from the sender's coins.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HostListRoutes {
    private HostListRoutes() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.route("baby/list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.User host : store.hosts()) rows.add(store.summary(host));
            return rows;
        });
        server.route("baby/hourStar", r -> store.ranking(Store.startOfHour(), Long.MAX_VALUE));
        server.route("baby/yesterdayStar", r -> store.ranking(Store.startOfDay() - Store.DAY, Store.startOfDay()));
        server.route("baby/weekStar", r -> store.ranking(System.currentTimeMillis() - 7 * Store.DAY, Long.MAX_VALUE));
        server.route("baby/quality", r -> r.user.baby);
        // Hosts the user has called or been called by, latest first.
        server.route("baby/called", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            List<String> seen = new ArrayList<>();
            List<Store.Chat> chats = new ArrayList<>(store.chats.values());
            for (int i = chats.size() - 1; i >= 0; i--) {
                Store.Chat chat = chats.get(i);
                String peer = r.user.userId.equals(chat.callerId) ? chat.calleeId
                        : r.user.userId.equals(chat.calleeId) ? chat.callerId : null;
                if (peer == null || seen.contains(peer)) continue;
                seen.add(peer);
                rows.add(store.summary(store.user(peer)));
            }
            return rows;
        });
        server.route("baby/info", r -> {
            Store.User host = store.host(r.need("userId"));
            Map<String, Object> profile = new LinkedHashMap<>();
            profile.put("userId", host.userId);
            profile.put("nickName", host.nickName);
            profile.put("avatar", host.avatar);
            profile.put("age", host.age);
            profile.put("country", host.country);
            profile.put("sex", host.sex);
            profile.put("videoIntroduction", host.videoIntroduction);
            profile.put("introduction", host.introduction);
            List<Map<String, Object>> week = store.ranking(System.currentTimeMillis() - 7 * Store.DAY, Long.MAX_VALUE);
            int rank = 0;
            for (int i = 0; i < week.size(); i++) {
                if (week.get(i).get("userId").equals(host.userId) && (Long) week.get(i).get("score") > 0) rank = i + 1;
            }
            profile.put("rank", rank);
            Map<Integer, Integer> counts = new LinkedHashMap<>();
            for (Store.Event gift : store.gifts) {
                if (gift.to.equals(host.userId)) counts.merge(gift.code, 1, Integer::sum);
            }
            List<Map<String, Object>> received = new ArrayList<>();
            for (Map.Entry<Integer, Integer> entry : counts.entrySet()) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("giftCount", entry.getValue());
                row.put("giftUrl", store.url(gift(store, entry.getKey()).get("icon").getAsString()));
                received.add(row);
            }
            profile.put("gifts", received);
            return profile;
        });
        // The seed's pictures: plain image files below backend/ on the class path.
        server.openRoute("meet/", r -> {
            try (InputStream in = Store.class.getClassLoader().getResourceAsStream("backend/" + r.path)) {
                if (in == null) throw new ReplacementServer.ApiError(404, "no file " + r.path);
                return new ReplacementServer.Raw("image/png", ReplacementServer.readAll(in));
            } catch (IOException e) {
                throw new ReplacementServer.ApiError(404, "no file " + r.path);
            }
        });
        server.openRoute("gift/list", r -> {
            List<Map<String, Object>> rows = new ArrayList<>();
            for (JsonElement element : store.seed.getAsJsonArray("gifts")) {
                JsonObject gift = element.getAsJsonObject();
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("code", gift.get("code").getAsInt());
                row.put("price", gift.get("price").getAsInt());
                row.put("name", gift.get("name").getAsString());
                row.put("icon", store.url(gift.get("icon").getAsString()));
                rows.add(row);
            }
            return rows;
        });
        // The price leaves the sender's coins (7001 when short) and counts for the receiver.
        server.route("gift/send", r -> {
            JsonObject gift = gift(store, Integer.parseInt(r.need("code")));
            Store.User receiver = store.user(r.need("toUserId"));
            long price = gift.get("price").getAsLong();
            store.spend(r.user, price);
            store.gifts.add(new Store.Event(r.user.userId, receiver.userId, price, gift.get("code").getAsInt()));
            Map<String, Object> balance = new LinkedHashMap<>();
            balance.put("balance", r.user.coins);
            balance.put("isExchange", 0);
            return balance;
        });
    }

    static JsonObject gift(Store store, int code) throws ReplacementServer.ApiError {
        for (JsonElement element : store.seed.getAsJsonArray("gifts")) {
            if (element.getAsJsonObject().get("code").getAsInt() == code) return element.getAsJsonObject();
        }
        throw new ReplacementServer.ApiError(400, "no gift " + code);
    }
}
