// Part of the replacement server (stand-in for the app's backend): "the other side". A run or
// test acts as a host through these endpoints (form or query fields, no session): write the
// user a text, call the user (IM invite VIDEO_CHAT 3010), ask the user to call (calling guide
// 5104), accept, refuse or hang up a call, set the host's presence. Each sends the IM messages
// the app expects.
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class HostRoutes {
    private HostRoutes() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        // hostId, userId, text -> RC:TxtMsg from the host.
        server.openRoute("host/message", r -> {
            Store.User host = store.host(r.need("hostId"));
            Store.User user = store.user(r.need("userId"));
            Map<String, Object> content = new LinkedHashMap<>();
            content.put("content", r.need("text"));
            content.put("extra", "");
            return store.addImMessage(host.userId, user.userId, "RC:TxtMsg", ReplacementServer.GSON.toJson(content)).get("id");
        });
        // hostId, userId -> {chatId}; the user gets the invite 3010.
        server.openRoute("host/call", r -> {
            Store.User host = store.host(r.need("hostId"));
            Store.User user = store.user(r.need("userId"));
            if (!store.presence(user).equals("online") || ChatRoutes.ringing(store, user) != null) {
                throw new ReplacementServer.ApiError(6006, "user busy or offline");
            }
            Store.Chat chat = ChatRoutes.open(store, host, user);
            Map<String, Object> body = peer(host, "nickname", "gender");
            body.put("chatId", chat.chatId);
            ChatRoutes.custom(store, host.userId, user.userId, "VIDEO_CHAT", "3010", ReplacementServer.GSON.toJson(body));
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("chatId", chat.chatId);
            return result;
        });
        // hostId, userId: the host asks the user to call it -> calling guide 5104.
        server.openRoute("host/guide", r -> {
            Store.User host = store.host(r.need("hostId"));
            Store.User user = store.user(r.need("userId"));
            Map<String, Object> body = peer(host, "nickName", "sex");
            body.put("videoIntroduction", host.videoIntroduction);
            ChatRoutes.custom(store, host.userId, user.userId, "VIDEO_CHAT", "5104", ReplacementServer.GSON.toJson(body));
            return null;
        });
        // chatId: the host takes the user's call -> 3011.
        server.openRoute("host/accept", r -> {
            Store.Chat chat = hostChat(store, r);
            if (!chat.state.equals("ringing") || store.user(chat.callerId).baby) throw new ReplacementServer.ApiError(6002, "not ringing");
            ChatRoutes.accept(store, chat);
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
        // hostId, status ("online", "busy", "offline").
        server.openRoute("host/presence", r -> {
            store.host(r.need("hostId")).status = r.need("status");
            return null;
        });
    }

    /** The host as a call message's body shows it; invites and guides name two fields apart. */
    private static Map<String, Object> peer(Store.User host, String nameKey, String sexKey) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("userId", Long.parseLong(host.userId));
        body.put(nameKey, host.nickName);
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
