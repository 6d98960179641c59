// Part of the replacement server (stand-in for the app's backend): the relay the IM stand-in
// (io.rong.imlib.RongIMClient) talks to. Plain JSON, the IM token is the user's rongCloudTk:
// im/connect?token, im/send {token,targetId,objectName,content}, im/poll?token&after.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class ImRelay {
    private ImRelay() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.openRoute("im/connect", r -> {
            Store.User user = store.userByImToken(r.get("token"));
            Map<String, Object> answer = answer(user);
            if (user != null) answer.put("userId", user.userId);
            return ReplacementServer.Raw.json(answer);
        });
        server.openRoute("im/send", r -> {
            JsonObject body = JsonParser.parseString(r.get("$body")).getAsJsonObject();
            Store.User user = store.userByImToken(body.has("token") ? body.get("token").getAsString() : "");
            Map<String, Object> answer = answer(user);
            if (user != null) {
                Map<String, Object> message = store.addImMessage(user.userId, body.get("targetId").getAsString(),
                        body.get("objectName").getAsString(), body.get("content").getAsString());
                answer.put("id", message.get("id"));
                answer.put("sentTime", message.get("sentTime"));
            }
            return ReplacementServer.Raw.json(answer);
        });
        server.openRoute("im/poll", r -> {
            Store.User user = store.userByImToken(r.get("token"));
            Map<String, Object> answer = answer(user);
            if (user != null) {
                user.lastSeen = System.currentTimeMillis();
                long after = r.get("after").isEmpty() ? 0 : Long.parseLong(r.get("after"));
                List<Map<String, Object>> messages = new ArrayList<>();
                for (Map<String, Object> message : store.imMessages) {
                    if ((Long) message.get("id") > after && user.userId.equals(message.get("targetId"))) messages.add(message);
                }
                answer.put("messages", messages);
            }
            return ReplacementServer.Raw.json(answer);
        });
    }

    private static Map<String, Object> answer(Store.User user) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("code", user == null ? 1001 : 200);
        return answer;
    }
}
