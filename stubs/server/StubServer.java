package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;

import static server.Support.*;

/**
 * Stand-in for the SDK's backend (sign-in, billing and game services): a small HTTP server on
 * 127.0.0.1 that serves only the endpoints PluginApiService calls, keeps everything in memory and
 * checks the SIGN header the way PluginApi's interceptor builds it. Errors are non-2xx
 * {"error": "…"}. Orders stay unpaid until a test calls {@link #markPaid(String)}.
 * Config, notice, coupons, gifts and messages come from stubs/server/data.json.
 */
public class StubServer {

    private static final Set<String> GET = new HashSet<>(Arrays.asList("auth/config",
            "auth/get_rand_username", "user/info", "user/msg", "user/income", "user/expense",
            "game/coupons", "game/gifts_v1", "game/notice"));
    private static final Set<String> POST = new HashSet<>(Arrays.asList("auth/activate",
            "auth/register", "auth/login", "auth/mobile_register", "auth/send_sms", "auth/sms_login",
            "auth/forgetpwd", "user/verify_realname", "user/bind_mobile", "user/pre_change_mobile",
            "user/change_mobile", "user/chpwd", "user/create_account", "user/modify_account",
            "user/account_login", "user/trade_query", "user/recharge_balance", "game/coupon_receive",
            "game/gift_receive", "game/recharge", "game/role", "game/signout"));
    private static final Set<String> LOGIN_GAME = new HashSet<>(Arrays.asList("game/coupon_receive",
            "game/gift_receive", "game/recharge", "game/role", "game/signout"));

    static class Account {
        String id, name;
        Account(String id, String name) { this.id = id; this.name = name; }
    }

    static class User {
        String id, username, mobile = "", passwd, realname = "", idcard = "", accountId;
        int verified, lock;
        BigDecimal balance = BigDecimal.ZERO.setScale(2);
        final List<Account> accounts = new ArrayList<>();
        final List<JsonObject> coupons = new ArrayList<>();      // received and not yet used
        final Set<String> couponIds = new HashSet<>();           // ever received
        final Map<String, String> giftCodes = new HashMap<>();   // gift id -> code
        final List<JsonObject> income = new ArrayList<>(), expense = new ArrayList<>(); // newest first
        Map<String, String> role;
    }

    static class Order {
        String no, userId, couponId, remarks;
        boolean game, paid, settled;
        BigDecimal online, fromBalance = BigDecimal.ZERO;
        Map<String, String> fields;
    }

    private final String gameId, gameKey;
    private final JsonObject data = loadData();
    private final Random random = new Random();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, String> tokens = new HashMap<>();        // token -> user id
    private final Map<String, String> changeTokens = new HashMap<>();  // pre_change_mobile token -> user id
    private final Map<String, String> sms = new HashMap<>();           // mobile#type -> code
    private final Map<String, String> lastSms = new HashMap<>();       // mobile -> last code
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private String lastOrderNo;
    private final Map<String, String> answerNext = new HashMap<>();      // path -> "status body"
    private int seq = 1000, activations;
    private HttpServer http;

    private StubServer(String gameId, String gameKey) { this.gameId = gameId; this.gameKey = gameKey; }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8900;
        StubServer s = start(port, args.length > 1 ? args[1] : "1001", args.length > 2 ? args[2] : "testkey");
        System.out.println("Stand-in backend listening on " + s.baseUrl() + " (game id " + s.gameId + ")");
    }

    // ---------------------------------------------------------------- test API

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port, String gameId, String gameKey) {
        StubServer s = new StubServer(gameId, gameKey);
        try {
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot bind port " + port, e);
        }
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    /** e.g. "http://127.0.0.1:8900/" */
    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort() + "/"; }

    public void stop() { http.stop(0); }

    /** The last SMS code sent to this mobile (any type), or null. */
    public synchronized String lastSmsCode(String mobile) { return lastSms.get(mobile); }

    /** How many times auth/activate was called. */
    public synchronized int activations() { return activations; }

    /** The sub-account id that user/account_login last reported for this user (id, username or mobile), or null. */
    public synchronized String chosenAccount(String user) {
        User u = users.get(user) != null ? users.get(user) : byLogin(user);
        return u == null ? null : u.accountId;
    }

    /** The order number of the last order created (game/recharge or user/recharge_balance), or null. */
    public synchronized String lastOrderNo() { return lastOrderNo; }

    /** Marks an order paid; it is settled (balance, records, coupon) when trade_query asks for it. */
    public synchronized void markPaid(String orderNo) {
        Order o = orders.get(orderNo);
        if (o == null) throw new IllegalArgumentException("no order " + orderNo);
        o.paid = true;
    }

    /** Sets the balance of the user with this id, username or mobile, e.g. setBalance("test01", "50.00"). */
    public synchronized void setBalance(String user, String amount) {
        User u = users.get(user) != null ? users.get(user) : byLogin(user);
        if (u == null) throw new IllegalArgumentException("no user " + user);
        u.balance = new BigDecimal(amount).setScale(2, RoundingMode.HALF_UP);
    }

    /** Sets is_lock_user_payment_deduction (1: coupon and balance unusable at checkout) of the user with this username or mobile. */
    public synchronized void setDeductionLock(String user, int lock) { byLogin(user).lock = lock; }

    /** The fields the last game/role of this user (username or mobile) sent, or null. */
    public synchronized Map<String, String> role(String user) { return byLogin(user).role; }

    /** The fields game/recharge sent for this order (null for a balance recharge). */
    public synchronized Map<String, String> orderFields(String orderNo) { return orders.get(orderNo).fields; }

    /** Adds a user with a default sub-account; passwd is stored as the SDK sends it (MD5). Returns the id. */
    public synchronized String addUser(String username, String mobile, String passwd) {
        return newUser(username != null ? username : mobile, mobile, passwd).id;
    }

    /** Adds a coupon for the game, valid now until 30 days on. Returns its id. */
    public synchronized String addCoupon(String value, String condition) {
        JsonObject c = new JsonObject();
        c.addProperty("id", String.valueOf(++seq));
        c.addProperty("value", value);
        c.addProperty("condition", condition);
        c.addProperty("start_time", now());
        c.addProperty("end_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400));
        JsonArray games = new JsonArray();
        if (config().has("game")) games.add(config().get("game").deepCopy());
        c.add("games", games);
        data.getAsJsonArray("coupons").add(c);
        return c.get("id").getAsString();
    }

    /** Adds a gift of `total` codes to the group named `group` (created if missing). Returns the gift id. */
    public synchronized String addGift(String group, String name, int total) {
        JsonObject g = null;
        for (JsonElement e : data.getAsJsonArray("gifts")) {
            if (group.equals(str(e.getAsJsonObject(), "name"))) g = e.getAsJsonObject();
        }
        if (g == null) {
            g = new JsonObject();
            g.addProperty("id", String.valueOf(++seq));
            g.addProperty("name", group);
            g.add("gifts", new JsonArray());
            data.getAsJsonArray("gifts").add(g);
        }
        JsonObject gift = new JsonObject();
        gift.addProperty("id", String.valueOf(++seq));
        gift.addProperty("name", name);
        gift.addProperty("end_time", String.valueOf(System.currentTimeMillis() / 1000 + 30 * 86400));
        gift.addProperty("total", total);
        gift.addProperty("receive_count", 0);
        gift.addProperty("des", name);
        JsonObject type = new JsonObject();
        type.addProperty("id", g.get("id").getAsString());
        type.addProperty("name", group);
        gift.add("gift_type", type);
        g.getAsJsonArray("gifts").add(gift);
        return gift.get("id").getAsString();
    }

    /** Adds a message shown to every user (newest last in user/msg). Returns its id. */
    public synchronized String addMessage(String title, String content, String url) {
        JsonObject m = new JsonObject();
        m.addProperty("id", String.valueOf(++seq));
        m.addProperty("title", title);
        m.addProperty("content", content);
        m.addProperty("url", url == null ? "" : url);
        m.addProperty("addtime", now());
        data.getAsJsonArray("messages").add(m);
        return m.get("id").getAsString();
    }

    /** The next request to this path (e.g. "user/msg") gets this status and raw body instead, e.g. 404 and "[]". */
    public synchronized void answerNext(String path, int status, String body) { answerNext.put(path, status + " " + body); }

    /** Sets the notice; an empty url means "no notice" to the SDK. */
    public synchronized void setNotice(String title, String url) {
        JsonObject n = new JsonObject();
        n.addProperty("title", title);
        n.addProperty("url", url);
        data.add("notice", n);
    }

    /** The live config object (service_qq, …, verify_realname_model, game{name, discount}); change it under synchronized(server). */
    public synchronized JsonObject config() { return data.getAsJsonObject("config"); }

    /** The live data (config, notice, coupons, gifts, messages); change it under synchronized(server). */
    public synchronized JsonObject data() { return data; }

    // ---------------------------------------------------------------- HTTP

    private void exchange(HttpExchange ex) throws IOException {
        int status = 200;
        String body;   // serialised under the lock, since answers may share live data
        try {
            String path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String method = ex.getRequestMethod();
            Map<String, String> p = parseForm("GET".equals(method)
                    ? ex.getRequestURI().getRawQuery() : readBody(ex.getRequestBody()));
            synchronized (this) {
                String forced = answerNext.remove(path);
                if (forced != null) {
                    status = Integer.parseInt(forced.substring(0, forced.indexOf(' ')));
                    body = forced.substring(forced.indexOf(' ') + 1);
                } else {
                    body = GSON.toJson(dispatch(path, method, p, ex.getRequestHeaders()));
                }
            }
        } catch (Refusal r) {
            status = r.status;
            body = GSON.toJson(error(r.getMessage()));
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(error("服务器错误"));
        }
        byte[] out = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private Object dispatch(String path, String method, Map<String, String> p, Headers h) {
        if (!GET.contains(path) && !POST.contains(path)) throw new Refusal(404, "接口不存在");
        if (!method.equals(GET.contains(path) ? "GET" : "POST")) throw new Refusal(405, "请求方式错误");
        checkSign(p, h);
        String token = tokenOf(h.getFirst("Authorization"));
        User u = token == null ? null : users.get(tokens.get(token));
        if (u == null && (path.startsWith("user/") || LOGIN_GAME.contains(path))) throw new Refusal(401, "请先登录");
        switch (path) {
            case "auth/config": return config();
            case "auth/activate":
                activations++;
                return ok();
            case "auth/register": {
                String name = need(p, "username", "请输入用户名"), pw = need(p, "passwd", "请输入密码");
                if (!pw.equals(p.get("repasswd"))) throw no("两次输入的密码不一致");
                if (byLogin(name) != null) throw no("用户名已存在");
                return login(newUser(name, "", pw));
            }
            case "auth/login": {
                User x = byLogin(need(p, "username", "请输入账号"));
                if (x == null || !x.passwd.equals(p.get("passwd"))) throw no("账号或密码错误");
                return login(x);
            }
            case "auth/mobile_register": {
                String m = mobile(p);
                if (byMobile(m) != null) throw no("该手机号已注册");
                String pw = need(p, "passwd", "请输入密码");
                checkCode(m, "1", p);
                return login(newUser(m, m, pw));
            }
            case "auth/send_sms": return sendSms(mobile(p), str(p, "type"), u);
            case "auth/sms_login": {
                String m = mobile(p);
                User x = byMobile(m);
                if (x == null) throw no("该手机号未注册");
                checkCode(m, "3", p);
                return login(x);
            }
            case "auth/forgetpwd": {
                String m = mobile(p);
                User x = byMobile(m);
                if (x == null) throw no("该手机号未注册");
                String pw = need(p, "passwd", "请输入新密码");
                checkCode(m, "2", p);
                x.passwd = pw;
                tokens.values().removeIf(x.id::equals);
                return ok();
            }
            case "auth/get_rand_username": {
                String name;
                do { name = "u" + (10000000 + random.nextInt(90000000)); } while (byLogin(name) != null);
                JsonObject j = new JsonObject();
                j.addProperty("username", name);
                return j;
            }
            case "user/info": return userInfo(u);
            case "user/verify_realname": {
                if (u.verified == 1) throw no("已完成实名认证");
                String name = str(p, "realname"), id = str(p, "idcard");
                if (name.length() < 2) throw no("请输入正确的真实姓名");
                if (!id.matches("\\d{17}[\\dXx]")) throw no("身份证号格式错误");
                u.realname = name;
                u.idcard = id;
                u.verified = 1;
                return ok();
            }
            case "user/bind_mobile": {
                if (!u.mobile.isEmpty()) throw no("已绑定手机号");
                String m = mobile(p);
                if (byMobile(m) != null) throw no("该手机号已被绑定");
                checkCode(m, "101", p);
                u.mobile = m;
                return ok();
            }
            case "user/pre_change_mobile": {
                if (u.mobile.isEmpty()) throw no("尚未绑定手机号");
                if (!u.mobile.equals(str(p, "mobile"))) throw no("手机号与已绑定的手机号不一致");
                checkCode(u.mobile, "103", p);
                String t = randomHex();
                changeTokens.put(t, u.id);
                JsonObject j = new JsonObject();
                j.addProperty("token", t);
                return j;
            }
            case "user/change_mobile": {
                if (!u.id.equals(changeTokens.get(str(p, "token")))) throw no("请先验证原手机号");
                String m = mobile(p);
                if (byMobile(m) != null) throw no("该手机号已被绑定");
                checkCode(m, "104", p);
                changeTokens.remove(str(p, "token"));
                u.mobile = m;
                return ok();
            }
            case "user/chpwd": {
                if (!u.passwd.equals(p.get("oldpwd"))) throw no("原密码错误");
                String pw = need(p, "passwd", "请输入新密码");
                if (!pw.equals(p.get("repasswd"))) throw no("两次输入的密码不一致");
                u.passwd = pw;
                tokens.values().removeIf(u.id::equals);
                return ok();
            }
            case "user/msg": return page(toList(data.getAsJsonArray("messages")), p);
            case "user/create_account": {
                String name = need(p, "name", "请输入小号名称");
                if (u.accounts.size() >= 10) throw no("小号数量已达上限");
                u.accounts.add(new Account(String.valueOf(++seq), name));
                return u.accounts;
            }
            case "user/modify_account": {
                Account a = account(u, p);
                a.name = need(p, "name", "请输入小号名称");
                return ok();
            }
            case "user/account_login":
                u.accountId = account(u, p).id;
                return ok();
            case "user/income": return page(u.income, p);
            case "user/expense": return page(u.expense, p);
            case "user/trade_query": {
                Order o = orders.get(str(p, "order_no"));
                if (o == null || !o.userId.equals(u.id)) throw no("订单不存在");
                if (!o.paid) throw no("订单未支付");
                settle(o);
                return ok();
            }
            case "user/recharge_balance": {
                String type = payType(p);
                BigDecimal amount = money(str(p, "amount"), "请输入正确的充值金额");
                if (amount.signum() <= 0) throw no("请输入正确的充值金额");
                Order o = newOrder(u, false, amount, "余额充值");
                return recharge(o, type);
            }
            case "game/coupons": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject c : toList(data.getAsJsonArray("coupons"))) {
                    JsonObject copy = c.deepCopy();
                    copy.addProperty("received", u != null && u.couponIds.contains(str(c, "id")) ? 1 : 0);
                    list.add(copy);
                }
                return list;
            }
            case "game/coupon_receive": {
                String id = str(p, "coupon_id");
                JsonObject c = null;
                for (JsonObject x : toList(data.getAsJsonArray("coupons"))) if (id.equals(str(x, "id"))) c = x;
                if (c == null) throw no("代金券不存在");
                if (u.couponIds.contains(id)) throw no("已领取过该代金券");
                JsonObject copy = c.deepCopy();
                copy.addProperty("received", 1);
                u.coupons.add(copy);
                u.couponIds.add(id);
                return ok();
            }
            case "game/gifts_v1": {
                JsonArray groups = data.getAsJsonArray("gifts").deepCopy();
                for (JsonObject g : toList(groups)) {
                    for (JsonObject gift : toList(g.getAsJsonArray("gifts"))) {
                        String code = u == null ? null : u.giftCodes.get(str(gift, "id"));
                        gift.addProperty("received", code != null ? 1 : 0);
                        if (code != null) gift.add("gift_code", codeJson(code));
                    }
                }
                return groups;
            }
            case "game/gift_receive": {
                String id = str(p, "gift_id");
                JsonObject gift = null;
                for (JsonObject g : toList(data.getAsJsonArray("gifts"))) {
                    for (JsonObject x : toList(g.getAsJsonArray("gifts"))) if (id.equals(str(x, "id"))) gift = x;
                }
                if (gift == null) throw no("礼包不存在");
                if (u.giftCodes.containsKey(id)) throw no("已领取过该礼包");
                int count = gift.get("receive_count").getAsInt();
                if (count >= gift.get("total").getAsInt()) throw no("礼包已领完");
                gift.addProperty("receive_count", count + 1);
                String code = randomHex().substring(0, 12).toUpperCase();
                u.giftCodes.put(id, code);
                return codeJson(code);
            }
            case "game/recharge": return gameOrder(u, p);
            case "game/role":
                u.role = new HashMap<>(p);
                return ok();
            case "game/signout":
                tokens.remove(token);
                return ok();
            case "game/notice": return data.get("notice");
            default: throw new Refusal(404, "接口不存在");
        }
    }

    // ---------------------------------------------------------------- sign, users, orders

    private void checkSign(Map<String, String> p, Headers h) {
        String appid = h.getFirst("APPID"), nonce = h.getFirst("NONCE"), ts = h.getFirst("TIMESTAMP");
        String sign = h.getFirst("SIGN");
        if (!gameId.equals(appid) || nonce == null || ts == null || sign == null) throw new Refusal(403, "签名错误");
        TreeMap<String, String> m = new TreeMap<>(p);
        m.put("APPID", appid);
        m.put("NONCE", nonce);
        m.put("TIMESTAMP", ts);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : m.entrySet()) sb.append('&').append(e.getKey()).append('=').append(e.getValue());
        if (!md5(sb.substring(1) + gameKey).equals(sign)) throw new Refusal(403, "签名错误");
    }

    private Object sendSms(String mobile, String type, User u) {
        User owner = byMobile(mobile);
        switch (type) {
            case "1": if (owner != null) throw no("该手机号已注册"); break;
            case "101": case "104": if (owner != null) throw no("该手机号已被绑定"); break;
            case "2": case "3": if (owner == null) throw no("该手机号未注册"); break;
            case "103":
                if (owner == null || (u != null && owner != u)) throw no("手机号与已绑定的手机号不一致");
                break;
            default: throw no("验证码类型错误");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        sms.put(mobile + "#" + type, code);
        lastSms.put(mobile, code);
        System.out.println("[StubServer] SMS to " + mobile + " (type " + type + "): " + code);
        return ok();
    }

    private void checkCode(String mobile, String type, Map<String, String> p) {
        String code = sms.get(mobile + "#" + type);
        if (code == null || !code.equals(p.get("code"))) throw no("验证码错误");
        sms.remove(mobile + "#" + type);
    }

    private User newUser(String username, String mobile, String passwd) {
        User u = new User();
        u.id = String.valueOf(10001 + users.size());
        u.username = username;
        u.mobile = mobile == null ? "" : mobile;
        u.passwd = passwd;
        u.accounts.add(new Account(String.valueOf(++seq), "小号1"));
        users.put(u.id, u);
        return u;
    }

    private JsonObject login(User u) {
        String t = randomHex();
        tokens.put(t, u.id);
        JsonObject j = new JsonObject();
        j.addProperty("id", u.id);
        j.addProperty("token_type", "Bearer");
        j.addProperty("token", t);
        return j;
    }

    private JsonObject userInfo(User u) {
        JsonObject j = new JsonObject();
        j.addProperty("id", u.id);
        j.addProperty("username", u.username);
        j.addProperty("nickname", u.username);
        j.addProperty("mobile", u.mobile);
        j.addProperty("avatar", "");
        j.addProperty("balance", u.balance.toPlainString());
        j.addProperty("is_verify_realname", u.verified);
        j.addProperty("is_lock_user_payment_deduction", u.lock);
        j.addProperty("realname", u.realname);
        j.addProperty("idcard", u.idcard);
        j.add("accounts", GSON.toJsonTree(u.accounts));
        j.add("couponBeans", GSON.toJsonTree(u.coupons));
        return j;
    }

    private Object gameOrder(User u, Map<String, String> p) {
        String type = payType(p);
        Account a = account(u, p);
        BigDecimal amount = money(str(p, "amount"), "订单金额错误");
        BigDecimal price = amount;
        String cid = str(p, "coupon_receive_id");
        if (!cid.isEmpty() && !"0".equals(cid)) {
            JsonObject c = userCoupon(u, cid);
            if (c == null) throw no("代金券不可用");
            if (money(str(c, "condition"), "代金券不可用").compareTo(amount) > 0) throw no("未达到代金券使用条件");
            price = price.subtract(money(str(c, "value"), "代金券不可用"));
        }
        JsonElement game = config().get("game");
        double discount = game != null && game.isJsonObject() && game.getAsJsonObject().has("discount")
                ? game.getAsJsonObject().get("discount").getAsDouble() : 0;
        if (discount > 0) price = price.multiply(BigDecimal.valueOf(discount)).divide(BigDecimal.valueOf(100));
        price = price.max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_EVEN);
        BigDecimal online = p.containsKey("online_pay") ? money(str(p, "online_pay"), "支付金额错误") : price;
        if (online.signum() < 0 || online.compareTo(price.add(CENT)) > 0) throw no("支付金额错误");
        BigDecimal fromBalance = price.subtract(online).max(BigDecimal.ZERO);
        if (fromBalance.compareTo(u.balance.add(CENT)) > 0) throw no("余额不足");
        Order o = newOrder(u, true, online, "购买" + str(p, "game_product_name") + "（" + a.name + "）");
        o.fromBalance = fromBalance.min(u.balance);
        o.couponId = cid;
        o.fields = p;
        if (online.signum() == 0) {
            o.paid = true;
            settle(o);
        }
        return recharge(o, type);
    }

    private Order newOrder(User u, boolean game, BigDecimal online, String remarks) {
        Order o = new Order();
        o.no = new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + (++seq);
        o.userId = u.id;
        o.game = game;
        o.online = online.setScale(2, RoundingMode.HALF_UP);
        o.remarks = remarks;
        orders.put(o.no, o);
        lastOrderNo = o.no;
        return o;
    }

    /** RechargeBean: {order_no, signature, need_pay}. */
    private JsonObject recharge(Order o, String payType) {
        JsonObject j = new JsonObject();
        j.addProperty("order_no", o.no);
        String signature = "";
        if (!o.paid) {
            if ("2".equals(payType)) {
                JsonObject s = new JsonObject();
                s.addProperty("mweb_url", baseUrl() + "pay/h5?order_no=" + o.no);
                signature = GSON.toJson(s);
            } else {
                signature = "out_trade_no=" + o.no + "&total_amount=" + o.online.toPlainString() + "&subject=order";
            }
        }
        j.addProperty("signature", signature);
        j.addProperty("need_pay", o.paid ? 0 : 1);
        return j;
    }

    /** Applies a paid order once: a balance recharge adds income, a game order takes its balance part and coupon. */
    private void settle(Order o) {
        if (o.settled) return;
        o.settled = true;
        User u = users.get(o.userId);
        if (!o.game) {
            u.balance = u.balance.add(o.online);
            u.income.add(0, record(o.remarks, o.online, 1));
            return;
        }
        if (o.fromBalance.signum() > 0) {
            u.balance = u.balance.subtract(o.fromBalance).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
            u.expense.add(0, record(o.remarks, o.fromBalance, 0));
        }
        JsonObject c = userCoupon(u, o.couponId);
        if (c != null) u.coupons.remove(c);
    }

    private JsonObject record(String remarks, BigDecimal amount, int incomeType) {
        JsonObject j = new JsonObject();
        j.addProperty("addtime", now());
        j.addProperty("remarks", remarks);
        j.addProperty("amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString());
        j.addProperty("income_type", incomeType);
        return j;
    }

    // ---------------------------------------------------------------- small helpers

    private User byMobile(String m) {
        for (User u : users.values()) if (!u.mobile.isEmpty() && u.mobile.equals(m)) return u;
        return null;
    }

    private User byLogin(String name) {
        User u = byMobile(name);
        if (u != null) return u;
        for (User x : users.values()) if (x.username.equals(name)) return x;
        return null;
    }

    private Account account(User u, Map<String, String> p) {
        for (Account a : u.accounts) if (a.id.equals(p.get("account_id"))) return a;
        throw no("小号不存在");
    }

    private JsonObject userCoupon(User u, String id) {
        for (JsonObject c : u.coupons) if (str(c, "id").equals(id)) return c;
        return null;
    }

    private String randomHex() { return String.format("%032x", new BigInteger(128, random)); }
}
