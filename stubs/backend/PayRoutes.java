// Part of the replacement server (stand-in for the app's backend): products, the pay orders of
// the four web channels with a local pay page whose completion marks the order paid and ends on
// the result page pay/result (the app's PayChannelRegistry.resultUrl), and Google
// purchase and subscription verification (5003 for a token already used).
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class PayRoutes {
    private PayRoutes() {
    }

    static void register(ReplacementServer server) {
        Store store = server.store;
        server.route("pay/config", r -> {
            Map<String, Object> config = new LinkedHashMap<>();
            config.put("payKind", store.seed.get("payKind").getAsString());
            config.put("icon", store.url(store.seed.get("payIcon").getAsString()));
            return config;
        });
        server.route("pay/products", r -> products(store, r.need("type"), null));
        server.route("pay/products/scene", r -> products(store, null, r.need("scene")));
        for (String channel : new String[]{"coda", "mep", "mycard", "payssion"}) {
            server.route("pay/" + channel, r -> createOrder(store, r, channel));
        }
        server.route("pay/middleEastPay/order", r -> status("status", order(store, r, "orderId").paid ? 1 : 0));
        server.route("pay/coda/order", r -> status("status", order(store, r, "orderId").paid ? 0 : 1));
        server.route("pay/mycard/order", r -> status("state", order(store, r, "authCode").paid ? "3" : "1"));
        server.route("pay/payssion/order", r -> status("state", order(store, r, "orderId").paid ? "completed" : "pending"));
        server.openRoute("pay/page", r -> {
            Store.Order order = store.orders.get(r.need("orderId"));
            if (order == null) throw new ReplacementServer.ApiError(400, "no order");
            JsonObject product = store.product(order.productId);
            return ReplacementServer.Raw.html("<html><body><h1>" + product.get("title").getAsString() + "</h1><p>"
                    + product.get("showPrice").getAsString() + "</p><a id=\"pay\" href=\"" + store.url("pay/page/complete?orderId="
                    + order.orderId) + "\">Pay</a></body></html>");
        });
        server.openRoute("pay/page/complete", r -> {
            Store.Order order = store.orders.get(r.need("orderId"));
            if (order == null) throw new ReplacementServer.ApiError(400, "no order");
            if (!order.paid) {
                order.paid = true;
                store.credit(store.user(order.userId), store.product(order.productId));
            }
            // the provider's page then sends the browser to the app's result page
            return ReplacementServer.Raw.html("<html><head><meta http-equiv=\"refresh\" content=\"0;url="
                    + store.url("pay/result?orderId=" + order.orderId) + "\"></head><body><h1>Paid</h1></body></html>");
        });
        server.openRoute("pay/result", r -> ReplacementServer.Raw.html("<html><body><h1 id=\"result\">Done</h1></body></html>"));
        server.route("pay/google", r -> verifyGoogle(store, r, false));
        server.route("pay/google/subscribe", r -> verifyGoogle(store, r, true));
        server.route("pay/google/subscription/current", r -> {
            if (r.user.subscriptionProduct == null || !store.isVip(r.user)) return null;
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("productId", r.user.subscriptionProduct);
            info.put("purchaseToken", r.user.subscriptionToken);
            return info;
        });
    }

    private static List<JsonObject> products(Store store, String type, String scene) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement element : store.seed.getAsJsonArray("products")) {
            JsonObject product = element.getAsJsonObject();
            boolean inScene = false, offer = false;
            for (JsonElement s : product.getAsJsonArray("scenes")) {
                inScene |= s.getAsString().equals(scene);
                // the new-user and one-free packs are sold only in their own offers
                offer |= s.getAsString().equals("NEWCHARGE") || s.getAsString().equals("GETONEFREE");
            }
            if (type != null ? product.get("type").getAsString().equals(type) && !offer : inScene) {
                JsonObject row = product.deepCopy();
                row.remove("scenes");
                row.addProperty("icon", store.url(product.get("icon").getAsString()));
                rows.add(row);
            }
        }
        rows.sort((a, b) -> Integer.compare(a.get("sort").getAsInt(), b.get("sort").getAsInt()));
        return rows;
    }

    private static Object createOrder(Store store, Request r, String channel) throws ReplacementServer.ApiError {
        Store.Order order = new Store.Order();
        order.orderId = store.newId();
        order.channel = channel;
        order.userId = r.user.userId;
        order.productId = store.product(r.need("productId")).get("productId").getAsString();
        store.orders.put(order.orderId, order);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("url", store.url("pay/page?orderId=" + order.orderId));
        if (channel.equals("mycard")) {
            result.put("authCode", order.orderId);
        } else {
            result.put("merTransNo", order.orderId);
            result.put("tradeNo", order.orderId);
        }
        return result;
    }

    private static Store.Order order(Store store, Request r, String key) throws ReplacementServer.ApiError {
        Store.Order order = store.orders.get(r.need(key));
        if (order == null || !order.userId.equals(r.user.userId)) throw new ReplacementServer.ApiError(400, "no order");
        return order;
    }

    private static Map<String, Object> status(String key, Object value) {
        Map<String, Object> status = new LinkedHashMap<>();
        status.put(key, value);
        return status;
    }

    /** A purchase (originalJson: productId, purchaseToken) is credited once; 5003 after that. */
    private static Object verifyGoogle(Store store, Request r, boolean subscription) throws ReplacementServer.ApiError {
        r.need("signature");
        JsonObject purchase;
        try {
            purchase = JsonParser.parseString(r.need("originalJson")).getAsJsonObject();
        } catch (RuntimeException e) {
            throw new ReplacementServer.ApiError(400, "originalJson");
        }
        if (!purchase.has("productId") || !purchase.has("purchaseToken")) throw new ReplacementServer.ApiError(400, "purchase");
        String token = purchase.get("purchaseToken").getAsString();
        JsonObject product = store.product(purchase.get("productId").getAsString());
        if (subscription != product.get("type").getAsString().equals("VIP_SUB")) throw new ReplacementServer.ApiError(400, "type");
        if (!store.googleTokens.add(token)) throw new ReplacementServer.ApiError(5003, "purchase already processed");
        store.credit(r.user, product);
        if (subscription) {
            r.user.subscriptionProduct = product.get("productId").getAsString();
            r.user.subscriptionToken = token;
        }
        return null;
    }
}
