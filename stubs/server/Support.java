package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Small helpers of the stand-in backend (StubServer): request parsing, refusals, JSON and data.json. */
final class Support {

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    static final BigDecimal CENT = new BigDecimal("0.01");

    private Support() {}

    /** A refusal answered as {"error": msg} with the given status. */
    static class Refusal extends RuntimeException {
        final int status;
        private static final long serialVersionUID = 1L;
        Refusal(int status, String msg) { super(msg); this.status = status; }
    }

    static List<JsonObject> toList(JsonArray a) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : a) list.add(e.getAsJsonObject());
        return list;
    }

    static List<JsonObject> page(List<JsonObject> all, Map<String, String> p) {
        int offset = Math.max(0, intArg(p, "offset", 0)), limit = Math.max(0, intArg(p, "limit", 10));
        return new ArrayList<>(all.subList(Math.min(offset, all.size()), Math.min(offset + limit, all.size())));
    }

    static int intArg(Map<String, String> p, String key, int def) {
        try {
            return p.containsKey(key) ? Integer.parseInt(p.get(key)) : def;
        } catch (NumberFormatException e) {
            throw no("参数错误");
        }
    }

    static String payType(Map<String, String> p) {
        String t = str(p, "pay_type");
        if (!"1".equals(t) && !"2".equals(t)) throw no("支付方式错误");
        return t;
    }

    static BigDecimal money(String s, String msg) {
        try {
            return new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
        } catch (RuntimeException e) {
            throw no(msg);
        }
    }

    static String mobile(Map<String, String> p) {
        String m = str(p, "mobile");
        if (!m.matches("1\\d{10}")) throw no("手机号格式错误");
        return m;
    }

    static String need(Map<String, String> p, String key, String msg) {
        String v = str(p, key);
        if (v.isEmpty()) throw no(msg);
        return v;
    }

    static String str(Map<String, String> p, String key) {
        String v = p.get(key);
        return v == null ? "" : v.trim();
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    static String tokenOf(String authorization) {
        if (authorization == null) return null;
        String[] parts = authorization.trim().split(" ");
        return parts.length == 2 ? parts[1] : null;
    }

    static JsonObject codeJson(String code) {
        JsonObject j = new JsonObject();
        j.addProperty("code", code);
        return j;
    }

    static Refusal no(String msg) { return new Refusal(400, msg); }

    static JsonObject ok() { return new JsonObject(); }

    static JsonObject error(String msg) {
        JsonObject j = new JsonObject();
        j.addProperty("error", msg);
        return j;
    }

    static String now() { return String.valueOf(System.currentTimeMillis() / 1000); }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, d));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        try {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) continue;
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                String v = i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8");
                if (!m.containsKey(k)) m.put(k, v);   // a repeated name keeps its first value
            }
        } catch (IOException | IllegalArgumentException e) {
            throw no("参数错误");
        }
        return m;
    }

    static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /** Reads stubs/server/data.json (relative to the working directory), else /server/data.json on the classpath. */
    static JsonObject loadData() {
        File f = new File("stubs/server/data.json");
        JsonObject d = null;
        try (InputStream in = f.isFile() ? new FileInputStream(f) : StubServer.class.getResourceAsStream("/server/data.json")) {
            if (in != null) {
                Reader r = new InputStreamReader(in, StandardCharsets.UTF_8);
                d = GSON.fromJson(r, JsonObject.class);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read data.json", e);
        }
        if (d == null) d = new JsonObject();
        if (!d.has("config")) d.add("config", new JsonObject());
        if (!d.has("notice")) d.add("notice", new JsonObject());
        for (String k : new String[]{"coupons", "gifts", "messages"}) if (!d.has(k)) d.add(k, new JsonArray());
        return d;
    }
}
