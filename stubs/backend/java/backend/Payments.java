/*
 * Stand-in backend, payments part: plans, gateways, add-ons and cancel reasons read from
 * payments.json; orders kept in memory per signed-in user. No money can be taken here, so orders
 * stay unpaid and every card, saved-card, PayPal, coupon, gift and mobile-money payment is refused,
 * unless a test calls markPaid(orderId). Active packages and transactions come from paid orders.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;

public class Payments {

    /** Error codes of this part. */
    static final int REFUSED = -800;
    static final int NOT_FOUND = -801;
    static final int BAD_INPUT = -802;
    static final int WRONG_STATE = -803;
    static final int SIGN_IN = -804;

    /** An order as the stand-in keeps it. */
    static class Order {
        String id;
        Users.User user;
        List<JsonObject[]> items = new ArrayList<>(); // {plan, package}
        JsonObject gateway;
        long created;
        long paidAt;
        boolean cancelled;
        boolean unsubscribed;
        String cancelReason;

        double amount() {
            double sum = 0;
            for (JsonObject[] item : items) {
                sum += item[1].get("salePrice").getAsDouble();
            }
            return sum;
        }

        long expiry(JsonObject pkg) {
            ZonedDateTime start = Instant.ofEpochMilli(paidAt).atZone(ZoneOffset.UTC);
            switch (pkg.get("durationCode").getAsString()) {
                case "Y": return start.plusYears(1).toInstant().toEpochMilli();
                case "W": return start.plusWeeks(1).toInstant().toEpochMilli();
                case "D": return start.plusDays(1).toInstant().toEpochMilli();
                default: return start.plusMonths(1).toInstant().toEpochMilli();
            }
        }

        boolean active() {
            return paidAt > 0 && items.stream().anyMatch(i -> expiry(i[1]) > System.currentTimeMillis());
        }
    }

    final BackendStandIn backend;
    final Map<String, Order> orders = new LinkedHashMap<>();
    final Map<Users.User, String> cancelTokens = new LinkedHashMap<>();
    private int orderCounter = 5000;
    final Map<Users.User, JsonArray> cards = new LinkedHashMap<>();

    Payments(BackendStandIn backend) {
        this.backend = backend;
    }

    /** Marks an order paid, as a gateway's confirmation would; only tests call this. */
    public synchronized void markPaid(String orderId) {
        Order o = orders.get(orderId);
        if (o == null || o.cancelled) {
            throw new IllegalArgumentException("no open order " + orderId);
        }
        o.paidAt = System.currentTimeMillis();
    }

    /** Keeps a card for a user, as the gateway's card store would after a card is added; only tests call this. */
    public synchronized void saveCard(Users.User u, String partialCreditCard) {
        JsonObject c = new JsonObject();
        c.addProperty("partialCreditCard", partialCreditCard);
        c.addProperty("cardType", "visa");
        c.addProperty("gateway", "braintree");
        c.addProperty("paymentProfileInfoId", cards.values().stream().mapToInt(JsonArray::size).sum() + 1);
        c.addProperty("isUpdateable", true);
        cards.computeIfAbsent(u, k -> new JsonArray()).add(c);
    }

    void register() {
        backend.route("GET", "payment/packages", r -> paged(r, plans(r.session.user, null, 0)));
        backend.route("GET", "payment/packages/content", r -> paged(r, plans(r.session.user, r.q("type"), num(r.q("packageID")))));
        backend.route("GET", "payment/packages/generic", r -> BackendStandIn.ok(generic(plans(r.session.user, null, 0))));
        user("GET", "payment/packages/upgrade-downgrade", this::changeList);
        user("GET", "payment/packages/active", (r, u) -> BackendStandIn.ok(active(u)));
        user("GET", "payment/packages/addon", this::addOn);
        user("POST", "payment/package/preinfo", this::preInfo);
        user("POST", "payment/package/change", this::savedCardOrder);
        user("POST", "payment/package/upgrade", this::savedCardOrder);
        user("POST", "payment/order", this::createOrder);
        user("POST", "payment/order/enc", (r, u) -> refuse("Your card was declined"));
        user("GET", "payment/order/status", this::status);
        user("POST", "payment/order/confirm", this::confirm);
        user("POST", "payment/coupon/apply", this::applyCoupon);
        user("POST", "payment/gift", (r, u) -> refuseFor(r.b("packages"), "Gift payments are not accepted"));
        user("GET", "payment/cards", (r, u) -> BackendStandIn.ok(cards.getOrDefault(u, new JsonArray())));
        user("POST", "payment/card/add", (r, u) -> refuse("This card could not be verified"));
        user("POST", "payment/card/delete", (r, u) -> BackendStandIn.fail(NOT_FOUND, "You have no saved card"));
        user("POST", "payment/card/update/enc", (r, u) -> refuse("This card could not be verified"));
        user("GET", "payment/client/token", this::clientToken);
        user("POST", "payment/paypal/agreement", (r, u) -> refuse("The PayPal payment could not be verified"));
        user("POST", "payment/paypal/execute", (r, u) -> refuse("The PayPal payment could not be verified"));
        user("POST", "payment/resubscribe/check", this::resubscribeCheck);
        user("POST", "payment/resubscribe", this::resubscribe);
        user("POST", "payment/subscription/cancel", this::cancelOrder);
        user("GET", "payment/subscription/cancel/reasons", (r, u) -> BackendStandIn.ok(data().get("cancelReasons")));
        user("GET", "payment/subscription/cancel/token", this::cancelToken);
        user("POST", "payment/addon/cancel", this::cancelPackage);
        user("GET", "payment/transactions", this::transactions);
        user("GET", "payment/bill", (r, u) -> refuse("Mobile-money payments are not accepted"));
        backend.openRoute("GET", "payment/checkout.html", r -> new BackendStandIn.Reply(200,
                "<html><body><h1>Pay for order " + r.q("orderId") + "</h1><p>No payment can be taken here.</p></body></html>",
                "text/html"));
    }

    /** A route for a signed-in user; the handler runs with this part's state locked. */
    private void user(String method, String path, BiFunction<BackendStandIn.Request, Users.User, BackendStandIn.Reply> h) {
        backend.route(method, path, r -> {
            Users.User u = r.session.user;
            if (u == null) {
                return BackendStandIn.fail(SIGN_IN, "Sign in to continue");
            }
            synchronized (this) {
                return h.apply(r, u);
            }
        });
    }

    JsonObject data() {
        return backend.json("payments.json").getAsJsonObject();
    }

    /**
     * Plans carrying content at path (all when null), of master id (all when 0), sold in the client's country
     * (a plan with "countries" only there), marked as the user holds them.
     */
    synchronized JsonArray plans(Users.User u, String path, int masterId) {
        List<String> held = new ArrayList<>();
        for (JsonElement a : active(u)) {
            held.add(a.getAsJsonObject().get("id").getAsString());
        }
        JsonArray out = new JsonArray();
        for (JsonElement e : data().getAsJsonArray("plans")) {
            JsonObject plan = e.getAsJsonObject();
            JsonObject info = plan.getAsJsonObject("packageInfo");
            if ((path != null && !plan.get("availableContent").toString().contains("\"path\":\"" + path + "\""))
                    || (path == null && "tvod".equals(info.getAsJsonObject("master").get("packageType").getAsString())) // a rental is offered with its title only
                    || (masterId > 0 && info.getAsJsonObject("master").get("id").getAsInt() != masterId)
                    || (plan.has("countries") && !plan.get("countries").toString().contains("\"" + backend.clientCountry + "\""))) {
                continue;
            }
            for (JsonElement p : info.getAsJsonArray("packages")) {
                p.getAsJsonObject().addProperty("isSubscribed", held.contains(p.getAsJsonObject().get("id").getAsString()));
            }
            out.add(plan);
        }
        return out;
    }

    private static BackendStandIn.Reply paged(BackendStandIn.Request r, JsonArray all) {
        if (r.q("perPage") == null) {
            return BackendStandIn.ok(all);
        }
        int per = num(r.q("perPage"));
        JsonArray page = new JsonArray();
        for (int i = num(r.q("page")) * per; i < all.size() && page.size() < per; i++) {
            page.add(all.get(i));
        }
        return BackendStandIn.ok(page);
    }

    private JsonObject generic(JsonArray plans) {
        JsonObject g = data().getAsJsonObject("generic");
        JsonArray responses = new JsonArray();
        for (JsonElement e : plans) {
            JsonObject one = new JsonObject();
            one.add("packageInfo", e.getAsJsonObject().get("packageInfo"));
            one.add("supportedGateway", e.getAsJsonObject().get("supportedPaymentGateways"));
            responses.add(one);
        }
        g.add("packageResponse", responses);
        return g;
    }

    /** Plans above (or, isDowngrade, below) the best plan the user holds, in the data's order. */
    private BackendStandIn.Reply changeList(BackendStandIn.Request r, Users.User u) {
        JsonArray plans = plans(u, null, 0);
        int held = -1;
        for (int i = 0; i < plans.size(); i++) {
            if (plans.get(i).toString().contains("\"isSubscribed\":true")) {
                held = i;
            }
        }
        if (held < 0) {
            return BackendStandIn.fail(WRONG_STATE, "You have no active plan to change");
        }
        boolean down = Boolean.parseBoolean(r.q("isDowngrade"));
        JsonArray choice = new JsonArray();
        for (int i = 0; i < plans.size(); i++) {
            if (down ? i < held : i > held) {
                choice.add(plans.get(i));
            }
        }
        return BackendStandIn.ok(generic(choice));
    }

    /** {plan, package} for each id in a comma-separated list; null if any is unknown or none given. */
    private List<JsonObject[]> items(String ids) {
        List<JsonObject[]> items = new ArrayList<>();
        for (String id : ids == null ? new String[0] : ids.replaceAll("[\\[\\]\\s\"]", "").split(",")) {
            JsonObject[] found = null;
            for (JsonElement e : data().getAsJsonArray("plans")) {
                for (JsonElement p : e.getAsJsonObject().getAsJsonObject("packageInfo").getAsJsonArray("packages")) {
                    if (p.getAsJsonObject().get("id").getAsString().equals(id)) {
                        found = new JsonObject[]{e.getAsJsonObject(), p.getAsJsonObject()};
                    }
                }
            }
            if (found == null) {
                return null;
            }
            items.add(found);
        }
        return items.isEmpty() ? null : items;
    }

    /** The gateway of this code that every item's plan supports, or null. */
    private static JsonObject gateway(List<JsonObject[]> items, String code) {
        JsonObject g = null;
        for (JsonObject[] item : items) {
            g = null;
            for (JsonElement e : item[0].getAsJsonArray("supportedPaymentGateways")) {
                if (e.getAsJsonObject().get("code").getAsString().equalsIgnoreCase(String.valueOf(code))) {
                    g = e.getAsJsonObject();
                }
            }
            if (g == null) {
                return null;
            }
        }
        return g;
    }

    private static BackendStandIn.Reply refuse(String message) {
        return BackendStandIn.fail(REFUSED, message);
    }

    private BackendStandIn.Reply refuseFor(String packages, String message) {
        return items(packages) == null ? BackendStandIn.fail(NOT_FOUND, "No such package") : refuse(message);
    }

    private BackendStandIn.Reply preInfo(BackendStandIn.Request r, Users.User u) {
        List<JsonObject[]> items = items(r.b("packages"));
        if (items == null || gateway(items, r.b("gateway")) == null) {
            return BackendStandIn.fail(BAD_INPUT, "This plan cannot be paid with this method");
        }
        Order probe = new Order();
        probe.items = items;
        probe.paidAt = System.currentTimeMillis();
        JsonObject pkg = items.get(0)[1];
        JsonObject info = new JsonObject();
        info.addProperty("message", String.format(Locale.US, "%s %.2f for %s", pkg.get("currency").getAsString(),
                probe.amount(), pkg.get("name").getAsString()));
        info.addProperty("nextBillingDate", DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
                .format(Instant.ofEpochMilli(probe.expiry(pkg)).atZone(ZoneOffset.UTC)));
        return BackendStandIn.ok(info);
    }

    private BackendStandIn.Reply createOrder(BackendStandIn.Request r, Users.User u) {
        List<JsonObject[]> items = items(r.b("packages"));
        if (items == null) {
            return BackendStandIn.fail(NOT_FOUND, "No such package");
        }
        JsonObject gateway = gateway(items, r.b("gateway"));
        if (gateway == null) {
            return BackendStandIn.fail(BAD_INPUT, "This plan cannot be paid with this method");
        }
        if (r.b("card_number") != null) {
            return refuse("Your card was declined");
        }
        Order o = new Order();
        o.id = "ORD" + (++orderCounter);
        o.user = u;
        o.items = items;
        o.gateway = gateway;
        o.created = System.currentTimeMillis();
        orders.put(o.id, o);
        JsonObject target = data().getAsJsonObject("order");
        target.addProperty("msg3", target.get("msg3").getAsString().replace("{orderId}", o.id));
        target.addProperty("redirectionUrl", target.get("redirectionUrl").getAsString() + o.id);
        JsonObject out = new JsonObject();
        out.addProperty("orderId", o.id);
        out.add("targetParams", target);
        return BackendStandIn.ok(out);
    }

    /** A payment with one of the user's saved cards makes an order, unpaid as every order; any other card is declined. */
    private BackendStandIn.Reply savedCardOrder(BackendStandIn.Request r, Users.User u) {
        for (JsonElement c : cards.getOrDefault(u, new JsonArray())) {
            if (c.getAsJsonObject().get("paymentProfileInfoId").getAsString().equals(r.b("userPaymentId"))) {
                return createOrder(r, u);
            }
        }
        return refuseFor(r.b("packages"), "Your card was declined");
    }

    private Order order(Users.User u, String id) {
        Order o = orders.get(id);
        return o == null || o.user != u ? null : o;
    }

    private BackendStandIn.Reply status(BackendStandIn.Request r, Users.User u) {
        Order o = order(u, r.q("orderId"));
        if (o == null) {
            return BackendStandIn.fail(NOT_FOUND, "No such order");
        }
        JsonObject s = new JsonObject();
        s.addProperty("status", o.cancelled ? "F" : o.paidAt > 0 ? "S" : "P");
        s.addProperty("message", o.cancelled ? "The order was cancelled"
                : o.paidAt > 0 ? "Payment received" : "Waiting for the payment");
        s.addProperty("referenceId", o.id);
        if (o.paidAt > 0) {
            s.addProperty("startTime", o.paidAt);
        }
        return BackendStandIn.ok(s);
    }

    private BackendStandIn.Reply confirm(BackendStandIn.Request r, Users.User u) {
        Order o = order(u, r.b("orderId"));
        if (o == null || !o.gateway.get("code").getAsString().equalsIgnoreCase(String.valueOf(r.b("gatewayCode")))) {
            return BackendStandIn.fail(NOT_FOUND, "No such order");
        }
        if (o.cancelled) {
            return BackendStandIn.fail(WRONG_STATE, "The order was cancelled");
        }
        return o.paidAt > 0 ? message("Order " + o.id + " is confirmed")
                : refuse("No payment has been received for order " + o.id);
    }

    private BackendStandIn.Reply applyCoupon(BackendStandIn.Request r, Users.User u) {
        JsonElement ids = r.body.get("packageIds");
        if (ids == null || items(ids.toString()) == null) {
            return BackendStandIn.fail(NOT_FOUND, "No such package");
        }
        return refuse("Coupon code " + r.b("couponCode") + " is not valid");
    }

    private BackendStandIn.Reply clientToken(BackendStandIn.Request r, Users.User u) {
        if (r.q("clientId") == null || r.q("clientId").isEmpty()) {
            return BackendStandIn.fail(BAD_INPUT, "clientId is required");
        }
        // the token is the gateway's approval page (PayPalPaymentFragment.onPaymentUrl opens it): the stand-in's page, which takes no payment
        return token(backend.url() + "payment/checkout.html?orderId=" + r.q("clientId") + "-" + UUID.randomUUID());
    }

    private BackendStandIn.Reply cancelToken(BackendStandIn.Request r, Users.User u) {
        cancelTokens.put(u, UUID.randomUUID().toString());
        return token(cancelTokens.get(u));
    }

    private static BackendStandIn.Reply token(String token) {
        JsonObject t = new JsonObject();
        t.addProperty("token", token);
        return BackendStandIn.ok(t);
    }

    private static BackendStandIn.Reply message(String message) {
        JsonObject m = new JsonObject();
        m.addProperty("message", message);
        return BackendStandIn.ok(m);
    }

    /** The packages of the user's paid, unexpired orders, the base plan first. */
    private JsonArray active(Users.User u) {
        List<JsonObject> found = new ArrayList<>();
        for (Order o : orders.values()) {
            if (u == null || o.user != u || !o.active()) {
                continue;
            }
            for (JsonObject[] item : o.items) {
                JsonObject master = item[0].getAsJsonObject("packageInfo").getAsJsonObject("master");
                if (replaced(o, master)) {
                    continue;
                }
                JsonObject a = new JsonObject();
                a.add("id", item[1].get("id"));
                a.add("name", item[1].get("name"));
                a.add("code", master.get("code"));
                a.add("packageType", master.get("packageType"));
                a.add("saleAmount", item[1].get("salePrice"));
                a.add("gateway", o.gateway.get("code"));
                a.add("gatewayName", o.gateway.get("name"));
                a.addProperty("orderId", o.id);
                a.addProperty("purchaseDate", o.paidAt);
                a.addProperty("expiryDate", o.expiry(item[1]));
                boolean recurring = !"tvod".equals(master.get("packageType").getAsString()); // a rental ends
                a.addProperty("message", (o.unsubscribed || !recurring ? "Ends on " : "Renews on ") + DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
                        .format(Instant.ofEpochMilli(o.expiry(item[1])).atZone(ZoneOffset.UTC)));
                a.addProperty("freeTrail", false);
                a.addProperty("isRecurring", recurring);
                a.addProperty("isUnSubscribed", o.unsubscribed);
                a.addProperty("showResubscribe", o.unsubscribed);
                a.addProperty("addonPackageAPI", addOnFor(item[1].get("id").getAsInt()) != null);
                a.addProperty("dependentPackage", false);
                a.add("features", item[1].get("features"));
                JsonObject attrs = new JsonObject();
                attrs.addProperty("currencySymbol", "$");
                a.add("cusomAttributes", attrs);
                found.add(a);
            }
        }
        found.sort(Comparator.comparing(a -> !base(a)));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    /** A base plan gives way to the base plan of the user's later paid order; add-ons and rentals stay. */
    private boolean replaced(Order o, JsonObject master) {
        return base(master) && orders.values().stream().anyMatch(later -> later.user == o.user && later.active()
                && (later.paidAt > o.paidAt || later.paidAt == o.paidAt && later.id.compareTo(o.id) > 0)
                && later.items.stream().anyMatch(i -> base(i[0].getAsJsonObject("packageInfo").getAsJsonObject("master"))));
    }

    private static boolean base(JsonObject master) {
        return "base".equals(master.get("packageType").getAsString());
    }

    private JsonObject addOnFor(int packageId) {
        for (JsonElement e : data().getAsJsonArray("addons")) {
            if (e.getAsJsonObject().get("parentPackageIds").toString().matches(".*\\b" + packageId + "\\b.*")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The add-on called name that a package of the user's active orders takes, or null. */
    synchronized JsonObject addOnOf(Users.User u, String name) {
        for (JsonElement a : active(u)) {
            JsonObject addOn = addOnFor(a.getAsJsonObject().get("id").getAsInt());
            if (addOn != null && addOn.get("name").getAsString().equals(name)) {
                return addOn;
            }
        }
        return null;
    }

    private BackendStandIn.Reply addOn(BackendStandIn.Request r, Users.User u) {
        JsonObject addOn = addOnFor(num(r.q("packageId")));
        if (addOn == null || activeOrder(u, num(r.q("packageId"))) == null) {
            return BackendStandIn.fail(NOT_FOUND, "No add-on for this plan");
        }
        return BackendStandIn.ok(addOn);
    }

    /** The user's active order holding package id, or null. */
    private Order activeOrder(Users.User u, int packageId) {
        for (Order o : orders.values()) {
            if (o.user == u && o.active() && o.items.stream().anyMatch(i -> i[1].get("id").getAsInt() == packageId)) {
                return o;
            }
        }
        return null;
    }

    /** Cancel of an active package: it stays until its expiry and is not renewed. */
    private BackendStandIn.Reply cancelPackage(BackendStandIn.Request r, Users.User u) {
        Order o = activeOrder(u, num(r.q("packageID")));
        if (o == null) {
            return BackendStandIn.fail(NOT_FOUND, "You have no such active plan");
        }
        if (o.unsubscribed) {
            return BackendStandIn.fail(WRONG_STATE, "This plan is already cancelled");
        }
        o.unsubscribed = true;
        o.cancelReason = r.q("subId");
        JsonObject m = new JsonObject();
        m.addProperty("displayMessage1", "Your subscription is cancelled");
        m.addProperty("displayMessage2", "You can keep watching until " + DateTimeFormatter.ofPattern("MMM d, yyyy", Locale.US)
                .format(Instant.ofEpochMilli(o.expiry(o.items.get(0)[1])).atZone(ZoneOffset.UTC)));
        return BackendStandIn.ok(m);
    }

    /** Cancel by order id: an unpaid order is closed, a paid one is not renewed. */
    private BackendStandIn.Reply cancelOrder(BackendStandIn.Request r, Users.User u) {
        Order o = order(u, r.q("subId"));
        if (o == null || o.cancelled) {
            return BackendStandIn.fail(NOT_FOUND, "No such order");
        }
        if (o.paidAt > 0) {
            o.unsubscribed = true;
            o.cancelReason = r.q("reason");
            return message("Your subscription will not be renewed");
        }
        o.cancelled = true;
        return message("Order " + o.id + " was cancelled");
    }

    private Order cancelled(Users.User u, String orderId) {
        Order o = order(u, orderId);
        return o == null || !o.active() || !o.unsubscribed ? null : o;
    }

    private BackendStandIn.Reply resubscribeCheck(BackendStandIn.Request r, Users.User u) {
        Order o = cancelled(u, r.b("order_id"));
        if (o == null) {
            return BackendStandIn.fail(WRONG_STATE, "There is no cancelled plan to resubscribe to");
        }
        JsonObject m = new JsonObject();
        m.addProperty("type", "confirm");
        m.addProperty("message1", "Resubscribe to " + o.items.get(0)[1].get("name").getAsString() + "?");
        m.addProperty("message2", String.format(Locale.US, "Your plan renews at $%.2f", o.amount()));
        return BackendStandIn.ok(m);
    }

    private BackendStandIn.Reply resubscribe(BackendStandIn.Request r, Users.User u) {
        Order o = cancelled(u, r.b("order_id"));
        if (o == null || !o.gateway.get("code").getAsString().equalsIgnoreCase(String.valueOf(r.b("gateway")))) {
            return BackendStandIn.fail(WRONG_STATE, "There is no cancelled plan to resubscribe to");
        }
        o.unsubscribed = false;
        o.cancelReason = null;
        JsonObject m = new JsonObject();
        m.addProperty("type", "info");
        m.addProperty("message1", "Welcome back");
        m.addProperty("message2", o.items.get(0)[1].get("name").getAsString() + " renews as before");
        return BackendStandIn.ok(m);
    }

    /** Paid orders, newest first. */
    private BackendStandIn.Reply transactions(BackendStandIn.Request r, Users.User u) {
        JsonArray all = new JsonArray();
        List<Order> mine = new ArrayList<>(orders.values());
        mine.sort((a, b) -> Long.compare(b.paidAt, a.paidAt));
        for (Order o : mine) {
            if (o.user != u || o.paidAt == 0) {
                continue;
            }
            JsonObject t = new JsonObject();
            t.addProperty("orderId", o.id);
            List<String> names = new ArrayList<>();
            o.items.forEach(i -> names.add(i[1].get("name").getAsString()));
            t.addProperty("packageName", String.join(", ", names));
            t.addProperty("purchaseTime", o.paidAt);
            t.add("gateway", o.gateway.get("name"));
            t.add("gatewayCode", o.gateway.get("code"));
            t.addProperty("status", "S");
            t.addProperty("message", "Paid");
            t.add("currency", o.items.get(0)[1].get("currency"));
            t.addProperty("amount", o.amount());
            t.addProperty("tax", 0.0);
            t.addProperty("totalAmount", o.amount());
            all.add(t);
        }
        return paged(r, all);
    }

    private static int num(String s) {
        try {
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
