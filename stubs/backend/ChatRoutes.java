// Part of the replacement server (stand-in for the app's backend): video chats between the app's
// user and a host — ringing, accepted, ended, refused or cancelled — charged per started minute
// at VIDEO_CHAT_PRICE from the paying side's coins. Each step sends the other side the IM
// signal (CustomMessage VIDEO_CHAT 3011 accept, 3012 refuse, 3013 cancel, 3014 hang-up).
package backend;

import java.util.LinkedHashMap;
import java.util.Map;

final class ChatRoutes {
    private ChatRoutes() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.route("chat/call", r -> {
            Store.User peer = store.user(r.need("toId"));
            String presence = store.presence(peer);
            if (presence.equals("offline")) throw new ReplacementServer.ApiError(6003, "peer offline");
            if (presence.equals("busy") || ringing(store, peer) != null) throw new ReplacementServer.ApiError(6006, "peer busy");
            Store.Chat chat = open(store, r.user, peer);
            chat.exchange = peer.exchange;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("chatId", chat.chatId);
            info.put("maxDuration", maxMinutes(store, chat));
            info.put("isExchange", chat.exchange ? 1 : 0);
            info.put("peerStatus", presence);
            return info;
        });
        // The called user takes the call: the payer needs a minute's coins.
        server.route("chat/accept", r -> {
            Store.Chat chat = chat(store, r.need("chatId"), r.user.userId);
            if (!chat.state.equals("ringing") || !chat.calleeId.equals(r.user.userId)) {
                throw new ReplacementServer.ApiError(6002, "call is over");
            }
            accept(store, chat);
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("maxDuration", maxMinutes(store, chat));
            return info;
        });
        server.route("chat/join", r -> {
            Store.Chat chat = chat(store, r.need("chatId"), r.user.userId);
            if (!chat.state.equals("accepted")) throw new ReplacementServer.ApiError(6002, "call is not accepted");
            return null;
        });
        server.route("chat/refuse", r -> {
            if (r.get("chatId").isEmpty()) return null;
            Store.Chat chat = chat(store, r.need("chatId"), r.user.userId);
            if (chat.state.equals("ringing")) finish(store, chat, r.user.userId, "refused");
            else if (chat.state.equals("accepted")) finish(store, chat, r.user.userId, "ended");
            return null;
        });
        // Cancel before an answer, or hang up a connected call (then charged).
        server.route("chat/cancel", r -> {
            if (r.get("chatId").isEmpty()) return null;
            Store.Chat chat = chat(store, r.need("chatId"), r.user.userId);
            if (chat.state.equals("ringing")) finish(store, chat, r.user.userId, "cancelled");
            else if (chat.state.equals("accepted")) finish(store, chat, r.user.userId, "ended");
            return null;
        });
        server.route("chat/rate", r -> {
            chat(store, r.need("chatId"), r.user.userId).rating = r.get("evaluation");
            return null;
        });
        server.route("chat/validate", r -> {
            Store.Chat chat = store.chats.get(r.need("chatId"));
            return chat != null && chat.state.equals("ringing") && chat.calleeId.equals(r.user.userId);
        });
    }

    /** A ringing chat; a member calling needs a minute's coins (a called one is checked on accepting). */
    static Store.Chat open(Store store, Store.User caller, Store.User callee) throws ReplacementServer.ApiError {
        Store.Chat chat = new Store.Chat();
        chat.chatId = store.newId();
        chat.callerId = caller.userId;
        chat.calleeId = callee.userId;
        if (payer(store, chat).equals(caller.userId) && caller.coins < price(store)) {
            throw new ReplacementServer.ApiError(7001, "not enough coins");
        }
        store.chats.put(chat.chatId, chat);
        return chat;
    }

    static void accept(Store store, Store.Chat chat) throws ReplacementServer.ApiError {
        if (store.user(payer(store, chat)).coins < price(store)) throw new ReplacementServer.ApiError(7001, "not enough coins");
        chat.state = "accepted";
        chat.acceptedAt = System.currentTimeMillis();
        signal(store, chat.calleeId, chat.callerId, "3011", chat);
    }

    /**
     * Ends the chat as state, by party. A connected call costs each started minute, at most the
     * payer's coins. The other side gets 3012 (refused), 3013 (cancelled) or 3014 (ended).
     */
    static void finish(Store store, Store.Chat chat, String party, String state) throws ReplacementServer.ApiError {
        if (chat.state.equals("accepted")) {
            Store.User payer = store.user(payer(store, chat));
            long minutes = Math.max(1, (System.currentTimeMillis() - chat.acceptedAt + Store.MINUTE - 1) / Store.MINUTE);
            chat.charged = Math.min(payer.coins, minutes * price(store));
            payer.coins -= chat.charged;
        }
        chat.state = state;
        String other = party.equals(chat.callerId) ? chat.calleeId : chat.callerId;
        String subType = state.equals("refused") ? "3012" : state.equals("cancelled") ? "3013" : "3014";
        signal(store, party, other, subType, chat);
    }

    /** The member pays; between two members, the caller. */
    static String payer(Store store, Store.Chat chat) throws ReplacementServer.ApiError {
        return store.user(chat.callerId).baby ? chat.calleeId : chat.callerId;
    }

    static int price(Store store) {
        return store.seedInt("videoChatPrice");
    }

    static long maxMinutes(Store store, Store.Chat chat) throws ReplacementServer.ApiError {
        return store.user(payer(store, chat)).coins / price(store);
    }

    static Store.Chat chat(Store store, String chatId, String party) throws ReplacementServer.ApiError {
        Store.Chat chat = store.chats.get(chatId);
        if (chat == null || !(party.equals(chat.callerId) || party.equals(chat.calleeId))) {
            throw new ReplacementServer.ApiError(400, "no chat " + chatId);
        }
        return chat;
    }

    /** A chat of the user that is still ringing. */
    static Store.Chat ringing(Store store, Store.User user) {
        for (Store.Chat chat : store.chats.values()) {
            boolean party = user.userId.equals(chat.callerId) || user.userId.equals(chat.calleeId);
            if (party && chat.state.equals("ringing")) return chat;
        }
        return null;
    }

    /** Sends the VIDEO_CHAT signal subType about the chat as a transient CustomMessage. */
    static void signal(Store store, String from, String to, String subType, Store.Chat chat) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("chatId", chat.chatId);
        body.put("userId", from);
        custom(store, from, to, "VIDEO_CHAT", subType, ReplacementServer.GSON.toJson(body));
    }

    static void custom(Store store, String from, String to, String domain, String subType, String body) {
        Map<String, Object> content = new LinkedHashMap<>();
        content.put("domain", domain);
        content.put("subType", subType);
        content.put("body", body);
        store.addImMessage(from, to, "newmeet:custom", ReplacementServer.GSON.toJson(content));
    }
}
