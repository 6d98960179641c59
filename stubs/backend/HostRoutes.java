// Part of the replacement server (stand-in for the app's backend): "the other side". A run or
// test acts as a host through these endpoints (form or query fields, no session): write the
// user a text, call the user (IM invite VIDEO_CHAT 3010), accept, refuse or hang up a call,
// talk or send a gift in a call, invite the user (calling guide, free video call), take calls
// in exchange mode, set the host's presence. Each sends the IM messages the app expects. The
// host can list its calls. An operator may also grant a user a product (its coins and VIP days),
// as a paid order would, or coins, and read the feedback.
package backend;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HostRoutes {
    private HostRoutes() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        // hostId, userId, text -> RC:TxtMsg from the host; or image (a picture's URL) -> RC:ImgMsg.
        server.openRoute("host/message", r -> {
            Store.User host = store.host(r.need("hostId"));
            Store.User user = store.user(r.need("userId"));
            boolean image = !r.get("image").isEmpty();
            Map<String, Object> content = new LinkedHashMap<>();
            content.put(image ? "imageUri" : "content", image ? r.get("image") : r.need("text"));
            content.put("extra", "");
            return store.addImMessage(host.userId, user.userId, image ? "RC:ImgMsg" : "RC:TxtMsg",
                    ReplacementServer.GSON.toJson(content)).get("id");
        });
        // hostId, userId -> {chatId}; the user gets the invite 3010.
        server.openRoute("host/call", r -> {
            Store.User host = store.host(r.need("hostId"));
            Store.User user = store.user(r.need("userId"));
            if (!store.presence(user).equals("online") || ChatRoutes.ringing(store, user) != null) {
                throw new ReplacementServer.ApiError(6006, "user busy or offline");
            }
            Store.Chat chat = ChatRoutes.open(store, host, user);
            Map<String, Object> body = profile(host, chat.chatId, "nickname", "gender");
            ChatRoutes.custom(store, host.userId, user.userId, "VIDEO_CHAT", "3010", ReplacementServer.GSON.toJson(body));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("chatId", chat.chatId);
            return result;
        });
        // chatId: the host takes the user's call -> 3011; in exchange mode the host calls the
        // user back on the same chat instead (3010), and the user's side accepts it.
        server.openRoute("host/accept", r -> {
            Store.Chat chat = hostChat(store, r);
            if (!chat.state.equals("ringing") || store.user(chat.callerId).baby) throw new ReplacementServer.ApiError(6002, "not ringing");
            if (chat.exchange) {
                String host = chat.calleeId;
                chat.calleeId = chat.callerId;
                chat.callerId = host;
                Map<String, Object> body = profile(store.user(chat.callerId), chat.chatId, "nickname", "gender");
                ChatRoutes.custom(store, chat.callerId, chat.calleeId, "VIDEO_CHAT", "3010", ReplacementServer.GSON.toJson(body));
            } else {
                ChatRoutes.accept(store, chat);
            }
            return null;
        });
        // chatId: the host turns the user's call down -> 3012.
        server.openRoute("host/refuse", r -> {
            Store.Chat chat = hostChat(store, r);
            if (!chat.state.equals("ringing") || store.user(chat.callerId).baby) throw new ReplacementServer.ApiError(6002, "not ringing");
            ChatRoutes.finish(store, chat, chat.calleeId, "refused");
            return null;
        });
        // chatId: the host cancels its own ringing call (3013) or ends a connected one (3014).
        server.openRoute("host/hangup", r -> {
            Store.Chat chat = hostChat(store, r);
            String host = store.user(chat.callerId).baby ? chat.callerId : chat.calleeId;
            if (chat.state.equals("accepted")) ChatRoutes.finish(store, chat, host, "ended");
            else if (chat.state.equals("ringing") && host.equals(chat.callerId)) ChatRoutes.finish(store, chat, host, "cancelled");
            else throw new ReplacementServer.ApiError(6002, "call is over");
            return null;
        });
        // hostId, userId, text -> the host's words in a call (CHAT_IN_VIDEO 2001).
        server.openRoute("host/callText", r -> {
            Store.User host = store.host(r.need("hostId"));
            ChatRoutes.custom(store, host.userId, store.user(r.need("userId")).userId, "CHAT_IN_VIDEO", "2001", r.need("text"));
            return null;
        });
        // hostId, userId, code -> the host's gift in a call (GIFT 1002: code, name, icon).
        server.openRoute("host/gift", r -> {
            Store.User host = store.host(r.need("hostId"));
            JsonObject gift = HostListRoutes.gift(store, Integer.parseInt(r.need("code")));
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("code", gift.get("code").getAsInt());
            body.put("name", gift.get("name").getAsString());
            body.put("icon", store.url(gift.get("icon").getAsString()));
            ChatRoutes.custom(store, host.userId, store.user(r.need("userId")).userId, "GIFT", "1002", ReplacementServer.GSON.toJson(body));
            return null;
        });
        // hostId, userId, subType: the host's profile as a calling guide (5104) or a free video
        // call (5201, with the host's introduction video).
        server.openRoute("host/invite", r -> {
            Store.User host = store.host(r.need("hostId"));
            String subType = r.need("subType");
            Map<String, Object> body = profile(host, subType.equals("5201") ? store.newId() : "", "nickName", "sex");
            body.put(subType.equals("5201") ? "videoUrl" : "videoIntroduction", host.videoIntroduction);
            ChatRoutes.custom(store, host.userId, store.user(r.need("userId")).userId, "VIDEO_CHAT", subType, ReplacementServer.GSON.toJson(body));
            return null;
        });
        // hostId, on ("1" or "0"): the host takes calls in exchange mode, calling the user back.
        server.openRoute("host/exchange", r -> {
            store.host(r.need("hostId")).exchange = r.need("on").equals("1");
            return null;
        });
        // hostId, status ("online", "busy", "offline").
        server.openRoute("host/presence", r -> {
            store.host(r.need("hostId")).status = r.need("status");
            return null;
        });
        // userId, productId: the operator grants the user the product.
        server.openRoute("support/grant", r -> {
            store.credit(store.user(r.need("userId")), store.product(r.need("productId")));
            return null;
        });
        // The feedback sent so far: [userId, email, content] each.
        server.openRoute("support/feedback", r -> store.feedback);
        // hostId -> the host's calls, oldest first: chatId, callerId, calleeId, state, charged, rating.
        server.openRoute("host/chats", r -> {
            Store.User host = store.host(r.need("hostId"));
            List<Map<String, Object>> rows = new ArrayList<>();
            for (Store.Chat chat : store.chats.values()) {
                if (!host.userId.equals(chat.callerId) && !host.userId.equals(chat.calleeId)) continue;
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("chatId", chat.chatId);
                row.put("callerId", chat.callerId);
                row.put("calleeId", chat.calleeId);
                row.put("state", chat.state);
                row.put("charged", chat.charged);
                row.put("rating", chat.rating);
                rows.add(row);
            }
            return rows;
        });
        // userId, coins: the operator credits the user (as support or an order paid outside the
        // app would) -> the user's balance.
        server.openRoute("support/coins", r -> {
            Store.User user = store.user(r.need("userId"));
            user.coins += Long.parseLong(r.need("coins"));
            return user.coins;
        });
    }

    /** The host as a call signal's body shows it; the kinds of signal name nickname and gender apart. */
    private static Map<String, Object> profile(Store.User host, String chatId, String nickKey, String sexKey) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("chatId", chatId);
        body.put("userId", Long.parseLong(host.userId));
        body.put(nickKey, host.nickName);
        body.put("avatar", host.avatar);
        body.put(sexKey, host.sex);
        body.put("country", host.country);
        body.put("age", host.age);
        return body;
    }

    private static Store.Chat hostChat(Store store, Request r) throws ReplacementServer.ApiError {
        Store.Chat chat = store.chats.get(r.need("chatId"));
        if (chat == null) throw new ReplacementServer.ApiError(400, "no chat");
        return chat;
    }
}
