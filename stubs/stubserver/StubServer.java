/* Stand-in for the app's backend (not served): an in-memory HTTP server with the routes the app calls;
   the voice conversion model is not rebuilt (upload echoes the audio), no SMS is sent (the code is
   printed), and no payment is taken (orders are placeholders, getPaySuccess just extends the VIP date). */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final String[] UPDATE_FIELDS = {"msg", "image1", "image2", "result_image", "labeled_image",
            "description", "doctor", "date"};
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\\r\\n]*?[;\\s]name=\"([^\"]*)\"");
    private static final Pattern MONTHS = Pattern.compile("(\\d+)月");

    // JSON shapes of the voice part (field names as the app's beans read them)
    static class Voice {
        int id; String name; String pic; String nick; boolean select;
        Voice(int id, String name, String pic, String nick) { this.id = id; this.name = name; this.pic = pic; this.nick = nick; }
    }

    static class VoiceUser {
        int id; String nick; String name; String pwd; int vip; String vip_date; String authon;
    }

    static class Plan {
        int id; String name; String date; double price; boolean select;
        Plan(int id, String name, String date, double price) { this.id = id; this.name = name; this.date = date; this.price = price; }
    }

    @SuppressWarnings("serial")
    static class HttpError extends RuntimeException {
        final int status;
        HttpError(int status, String msg) { super(msg); this.status = status; }
    }

    record Plain(String text) {}

    private final HttpServer server;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final SecureRandom random = new SecureRandom();
    private final List<Voice> voices = new ArrayList<>();
    private final List<Plan> plans = new ArrayList<>();
    private final Map<Integer, VoiceUser> voiceUsers = new LinkedHashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Map<Integer, Map<String, Object>> docUsers = new LinkedHashMap<>();
    private final Map<Integer, String> passwords = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private int nextVoiceUserId;

    private StubServer(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        server.start();
    }

    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public synchronized void reset() {
        voices.clear();
        String[][] v = {{"西西", "kiki"}, {"萝诺", "luonuo"}, {"小新", "xiaoxin"}, {"大叔", "dashu"}, {"萝莉", "luoli"},
                {"御姐", "yujie"}, {"少年", "shaonian"}, {"老爷爷", "laoyeye"}, {"机器人", "robot"}};
        int[] colours = {0xE91E63, 0x9C27B0, 0x3F51B5, 0x795548, 0xFF9800, 0xF44336, 0x2196F3, 0x607D8B, 0x4CAF50};
        for (int i = 0; i < v.length; i++) {
            voices.add(new Voice(i + 1, v[i][0], png(colours[i]), v[i][1]));
        }
        plans.clear();
        plans.add(new Plan(1, "月度会员", "1个月", 18.0));
        plans.add(new Plan(2, "季度会员", "3个月", 45.0));
        plans.add(new Plan(3, "年度会员", "12个月", 128.0));
        voiceUsers.clear();
        smsCodes.clear();
        VoiceUser vip = new VoiceUser();
        vip.id = 1;
        vip.name = "13800000001";
        vip.nick = "会员用户";
        vip.vip = 1;
        vip.vip_date = LocalDateTime.now().plusYears(1).format(FMT);
        voiceUsers.put(vip.id, vip);
        nextVoiceUserId = 2;
        docUsers.clear();
        passwords.clear();
        tokens.clear();
        addDocUser(1, "doctor", 1, null, null, null);
        addDocUser(2, "patient1", 0, png(0xFF0000), png(0x00AA00), png(0x0000FF));
        addDocUser(3, "patient2", 0, png(0xFFFF00), png(0x00FFFF), png(0xFF00FF));
    }

    private void addDocUser(int uid, String name, int role, String image1, String image2, String result) {
        Map<String, Object> u = new LinkedHashMap<>();
        u.put("uid", uid);
        u.put("name", name);
        u.put("role", role);
        u.put("msg", null);
        u.put("image1", image1);
        u.put("image2", image2);
        u.put("result_image", result);
        docUsers.put(uid, u);
        passwords.put(uid, "123456");
    }

    /** Base64 (standard alphabet) of an 8x8 PNG in one colour. */
    private static String png(int rgb) {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, 8, 8);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return Base64.getEncoder().encodeToString(out.toByteArray());
    }

    private void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        String text;
        try (InputStream in = ex.getRequestBody()) {
            byte[] body = in.readAllBytes();
            Object answer;
            synchronized (this) {
                answer = route(ex, body);
            }
            if (answer instanceof Plain p) {
                type = "text/plain; charset=utf-8";
                text = p.text();
            } else {
                text = GSON.toJson(answer);
            }
        } catch (HttpError e) {
            status = e.status;
            text = GSON.toJson(Map.of("msg", e.getMessage()));
        } catch (RuntimeException e) {
            status = 500;
            text = GSON.toJson(Map.of("msg", String.valueOf(e)));
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private Object route(HttpExchange ex, byte[] body) {
        String key = ex.getRequestMethod() + " " + ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        switch (key) {
            case "GET /getVoiceList": return voices;
            case "GET /mobileCode": return mobileCode(q.get("mobile"));
            case "GET /mobileLogin": return mobileLogin(q.get("name"), q.get("code"));
            case "GET /getVipList": return plans;
            case "GET /getAliPay": {
                VoiceUser u = voiceUser(q.get("userId"));
                // An Alipay app-pay order string carries total_amount, out_trade_no and subject
                // inside a biz_content field, together with charset, timestamp, version, sign_type
                // and sign. This one lists bare fields with no signature, so the Alipay SDK cannot
                // complete a payment from it.
                String order = "app_id=2021000000000000&method=alipay.trade.app.pay&user_id=" + u.id + "&total_amount="
                        + required(q, "money") + "&out_trade_no=" + tradeNo() + "&subject=会员";
                return Map.of("data", order);
            }
            case "GET /getWxPay": {
                voiceUser(q.get("userId"));
                required(q, "money");
                Map<String, String> m = new LinkedHashMap<>();
                m.put("prepayId", "wx" + tradeNo());
                m.put("partnerId", "1900000000");
                m.put("packageVal", "Sign=WXPay");
                // WeChat Pay checks this sign against one computed over appid, partnerid,
                // prepayid, package, noncestr and timestamp. Random hex never matches it, so
                // WeChat cannot accept this order.
                m.put("sign", hex(16).toUpperCase());
                m.put("nonceStr", hex(8));
                m.put("appid", "wx0000000000000000");
                m.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
                return m;
            }
            case "GET /getPaySuccess": return paySuccess(q.get("userId"), q.get("date"));
            case "POST /upload": return upload(ex.getRequestHeaders().getFirst("Content-Type"), body);
            case "POST /api/login": return login(body);
            case "GET /api/get_all_users": {
                auth(ex);
                List<Map<String, Object>> users = new ArrayList<>();
                for (Map<String, Object> u : docUsers.values()) {
                    Map<String, Object> s = new LinkedHashMap<>();
                    for (String f : new String[]{"uid", "name", "role", "msg"}) s.put(f, u.get(f));
                    users.add(s);
                }
                return Map.of("users", users);
            }
            case "GET /api/get_info": {
                auth(ex);
                return Map.of("user", docUser(q.get("uid")));
            }
            case "POST /api/update": {
                auth(ex);
                JsonObject json = json(body);
                JsonElement uid = json.get("uid");
                Map<String, Object> u = docUser(uid == null || uid.isJsonNull() ? null : uid.getAsString());
                for (String f : UPDATE_FIELDS) {
                    JsonElement e = json.get(f);
                    if (e != null) u.put(f, e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString());
                }
                return Map.of("msg", "ok");
            }
            default: throw new HttpError(404, "没有这个接口");
        }
    }

    private Object mobileCode(String mobile) {
        if (mobile == null || !mobile.matches("\\d{11}")) throw new HttpError(400, "手机号不正确");
        String code = String.format("%04d", random.nextInt(10000));
        smsCodes.put(mobile, code);
        System.out.println("[sms] " + mobile + " 验证码 " + code);
        return Map.of("msg", "验证码已发送");
    }

    private Object mobileLogin(String phone, String code) {
        if (phone == null || phone.isEmpty()) throw new HttpError(400, "缺少手机号");
        if (code == null || !code.equals(smsCodes.get(phone))) throw new HttpError(400, "验证码不正确");
        smsCodes.remove(phone);
        for (VoiceUser u : voiceUsers.values()) {
            if (phone.equals(u.name)) return u;
        }
        VoiceUser u = new VoiceUser();
        u.id = nextVoiceUserId++;
        u.name = phone;
        u.nick = "用户" + phone.substring(Math.max(0, phone.length() - 4));
        voiceUsers.put(u.id, u);
        return u;
    }

    private Object paySuccess(String userId, String date) {
        VoiceUser u = voiceUser(userId);
        Matcher m = MONTHS.matcher(date == null ? "" : date);
        if (!m.matches()) throw new HttpError(400, "会员时长不正确");
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime base = now;
        if (u.vip_date != null) {
            try {
                LocalDateTime old = LocalDateTime.parse(u.vip_date, FMT);
                if (old.isAfter(now)) base = old;
            } catch (DateTimeParseException ignored) {
                // an unreadable date counts as expired
            }
        }
        u.vip = 1;
        u.vip_date = base.plusMonths(Integer.parseInt(m.group(1))).format(FMT);
        return u;
    }

    private Object upload(String contentType, byte[] body) {
        Map<String, byte[]> parts = multipart(contentType, body);
        byte[] file = parts.get("file");
        if (file == null) throw new HttpError(400, "缺少文件");
        String name = parts.containsKey("name") ? new String(parts.get("name"), StandardCharsets.UTF_8) : null;
        if (voices.stream().noneMatch(v -> v.nick.equals(name))) throw new HttpError(400, "没有这个人物");
        return new Plain(Base64.getEncoder().encodeToString(file));
    }

    private Object login(byte[] body) {
        JsonObject json = json(body);
        JsonElement name = json.get("name");
        JsonElement pwd = json.get("password");
        if (name != null && pwd != null && !name.isJsonNull() && !pwd.isJsonNull()) {
            for (Map<String, Object> u : docUsers.values()) {
                if (name.getAsString().equals(u.get("name")) && pwd.getAsString().equals(passwords.get(u.get("uid")))) {
                    String token = hex(16);
                    tokens.add(token);
                    Map<String, Object> m = new LinkedHashMap<>();
                    m.put("access_token", token);
                    m.put("user", u);
                    return m;
                }
            }
        }
        throw new HttpError(401, "用户名或密码错误");
    }

    private void auth(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        if (h == null || !h.startsWith("Bearer ") || !tokens.contains(h.substring(7).trim())) throw new HttpError(401, "未登录");
    }

    private VoiceUser voiceUser(String id) {
        VoiceUser u = voiceUsers.get(number(id));
        if (u == null) throw new HttpError(400, "用户不存在");
        return u;
    }

    private Map<String, Object> docUser(String uid) {
        Map<String, Object> u = docUsers.get(number(uid));
        if (u == null) throw new HttpError(404, "用户不存在");
        return u;
    }

    private static int number(String s) {
        try {
            return Integer.parseInt(s == null ? "" : s.trim());
        } catch (NumberFormatException e) {
            throw new HttpError(400, "参数不正确: " + s);
        }
    }

    private static String required(Map<String, String> q, String name) {
        String v = q.get(name);
        if (v == null || v.isEmpty()) throw new HttpError(400, "缺少参数 " + name);
        return v;
    }

    private static JsonObject json(byte[] body) {
        try {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (JsonParseException | IllegalStateException e) {
            throw new HttpError(400, "JSON 格式错误");
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** Parts of a multipart/form-data body by field name; bodies stay raw bytes. */
    private static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        int b = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] data = new byte[body.length + 2];
        data[0] = '\r';
        data[1] = '\n';
        System.arraycopy(body, 0, data, 2, body.length);
        byte[] crlf2 = {'\r', '\n', '\r', '\n'};
        int pos = indexOf(data, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < data.length && data[start] == '-' && data[start + 1] == '-') break;
            int headEnd = indexOf(data, crlf2, start);
            int next = headEnd < 0 ? -1 : indexOf(data, delim, headEnd + 4);
            if (next < 0) break;
            Matcher m = PART_NAME.matcher(new String(data, start, headEnd - start, StandardCharsets.UTF_8));
            if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(data, headEnd + 4, next));
            pos = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] target, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - target.length; i++) {
            for (int j = 0; j < target.length; j++) {
                if (data[i + j] != target[j]) continue outer;
            }
            return i;
        }
        return -1;
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private String tradeNo() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%06d", random.nextInt(1000000));
    }

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 9080);
        System.out.println("StubServer on http://127.0.0.1:" + s.port() + "/");
        System.out.println("voice VIP user: phone 13800000001 (SMS code printed here on /mobileCode)");
        System.out.println("doctor: doctor / 123456 (uid 1); patients: patient1 / 123456 (uid 2), patient2 / 123456 (uid 3)");
    }
}
