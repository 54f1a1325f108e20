package top.obrolix.erp.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the farm's backend, which can't be had here: a small working server that answers
 * each ApiService call with {code, msg, data}, holding its data in memory while it runs. Users and
 * camera channels come from the files in stubs/data. Every call but captcha and login needs the
 * token of a login (code 401 without it).
 * Run alone: StubServer [port], 8080 by default, the address ApiClient uses.
 */
public class StubServer {
    private static final String CAPTCHA_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer server;
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final List<Map<String, Object>> users;
    private final List<Map<String, Object>> cameras;
    /** Stored rows by table, each keyed by id in insertion order. */
    private final Map<String, Map<Integer, Map<String, Object>>> tables = new HashMap<>();
    private int nextId = 1;
    private volatile String lastCaptcha;

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stub server on http://127.0.0.1:" + stub.port() + "/");
    }

    public StubServer(int port) throws IOException {
        System.setProperty("java.awt.headless", "true");
        users = readList("users.json");
        cameras = readList("camera_channels.json");
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        registerRoutes();
        server.start();
    }

    public int port() { return server.getAddress().getPort(); }

    public void stop() { server.stop(0); }

    /** The text of the captcha issued last, for tests that log in. */
    public String lastCaptcha() { return lastCaptcha; }

    private List<Map<String, Object>> readList(String name) throws IOException {
        String json = new String(Files.readAllBytes(Paths.get("stubs", "data", name)), StandardCharsets.UTF_8);
        return gson.fromJson(json, new TypeToken<List<Map<String, Object>>>() {}.getType());
    }

    // ---- HTTP ----

    /** One request: its session, query, form or JSON fields. */
    private static class Req {
        String session;
        final Map<String, Object> p = new HashMap<>();

        String s(String k) { Object v = p.get(k); return v == null ? "" : v instanceof Double && (Double) v % 1 == 0 ? String.valueOf(((Double) v).longValue()) : v.toString().trim(); }
        int i(String k) { String v = s(k); return v.isEmpty() ? 0 : new BigDecimal(v).intValue(); }
        BigDecimal d(String k) { String v = s(k); return v.isEmpty() ? null : new BigDecimal(v); }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getPath().replaceFirst("^/", "");
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/json")) r.p.putAll(gson.fromJson(body, new TypeToken<Map<String, Object>>() {}.getType()));
        else parseForm(body, r.p);
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) for (String c : cookie.split(";\\s*")) if (c.startsWith("SID=")) r.session = c.substring(4);
        if (r.session == null) {
            r.session = UUID.randomUUID().toString();
            ex.getResponseHeaders().add("Set-Cookie", "SID=" + r.session + "; Path=/");
        }
        if (path.equals("captcha")) { send(ex, "image/png", captcha(r.session)); return; }
        Object reply;
        Function<Req, Object> route = routes.get(path);
        try {
            if (route == null) reply = fail(404, "接口不存在");
            else if (!path.equals("login") && !tokens.containsKey(ex.getRequestHeaders().getFirst("token"))) reply = fail(401, "未登录或登录已过期");
            else reply = route.apply(r);
        } catch (RuntimeException e) {
            // Unreadable numbers or dates, and missing required fields.
            reply = fail(400, "参数错误");
        }
        send(ex, "application/json; charset=utf-8", gson.toJson(reply).getBytes(StandardCharsets.UTF_8));
    }

    private static void parseForm(String s, Map<String, Object> into) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(bytes); }
    }

    private static Map<String, Object> reply(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return m;
    }

    private static Map<String, Object> ok(Object data) { return reply(200, "操作成功", data); }

    private static Map<String, Object> fail(int code, String msg) { return reply(code, msg, null); }

    /** A new random captcha for the session, drawn into a PNG. */
    private byte[] captcha(String session) throws IOException {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4; i++) text.append(CAPTCHA_CHARS.charAt(random.nextInt(CAPTCHA_CHARS.length())));
        captchas.put(session, text.toString());
        lastCaptcha = text.toString();
        BufferedImage img = new BufferedImage(110, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0xF1F8E9));
        g.fillRect(0, 0, 110, 48);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 28));
        for (int i = 0; i < 4; i++) {
            g.setColor(new Color(random.nextInt(120), random.nextInt(120), random.nextInt(120)));
            g.drawString(String.valueOf(text.charAt(i)), 8 + i * 25, 34 + random.nextInt(8) - 4);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    // ---- stored rows ----

    private Map<Integer, Map<String, Object>> table(String name) { return tables.computeIfAbsent(name, k -> new LinkedHashMap<>()); }

    private Map<String, Object> insert(String table, Map<String, Object> row) {
        row.put("id", nextId++);
        table(table).put((Integer) row.get("id"), row);
        return row;
    }

    /** Newest first, like the lists of the real server. */
    private List<Map<String, Object>> rows(String table) {
        List<Map<String, Object>> list = new ArrayList<>(table(table).values());
        Collections.reverse(list);
        return list;
    }

    private static <T> List<T> page(List<T> list, Req r) {
        int size = r.i("size") > 0 ? r.i("size") : 50, from = Math.max(0, (r.i("page") - 1) * size);
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + size));
    }

    private static Map<String, Object> fields(Req r, String... keys) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (String k : keys) m.put(k, r.s(k));
        return m;
    }

    /** Routes table/add, table/update and table/delete, which store the given fields as they are. */
    private void crud(String table, Function<Req, Map<String, Object>> read) {
        routes.put(table + "/add", r -> ok(insert(table, read.apply(r)).get("id")));
        routes.put(table + "/update", r -> {
            Map<String, Object> row = table(table).get(r.i("id"));
            if (row == null) return fail(404, "记录不存在");
            row.putAll(read.apply(r));
            return ok(null);
        });
        routes.put(table + "/delete", r -> table(table).remove(r.i("id")) == null ? fail(404, "记录不存在") : ok(null));
    }

    private static BigDecimal num(Object o) { return o == null ? BigDecimal.ZERO : (BigDecimal) o; }

    /** A JSON number as a decimal without the trailing zeros that Gson's doubles add (300.0 is 300). */
    private static BigDecimal decimal(Object o) {
        BigDecimal d = new BigDecimal(o.toString()).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0) : d;
    }

    private static String plain(BigDecimal d) { return d.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    // ---- batches ----

    private Map<String, Object> batchView(Map<String, Object> b) {
        Map<String, Object> v = new LinkedHashMap<>(b);
        long in = 0, out = 0, dead = 0;
        for (Map<String, Object> e : table("entry").values()) if (e.get("batchId").equals(b.get("id"))) in += (Integer) e.get("count");
        for (Map<String, Object> e : table("exit").values()) if (e.get("batchId").equals(b.get("id"))) out += (Integer) e.get("count");
        for (Map<String, Object> e : table("mortality").values()) if (e.get("batchId").equals(b.get("id"))) dead += (Integer) e.get("pigCount");
        long current = (Integer) b.get("totalCount") + in - out - dead;
        v.put("currentCount", current);
        v.put("deathTotal", dead);
        v.put("totalEntryCount", in);
        v.put("totalExitCount", out);
        v.put("totalStock", current);
        return v;
    }

    private List<Map<String, Object>> batches() { return rows("batch").stream().map(this::batchView).collect(Collectors.toList()); }

    /** The batch with the given id, or for 0 the current breeding batch (the dashboard's). */
    private Map<String, Object> batch(int id) {
        if (id != 0) return table("batch").get(id);
        return rows("batch").stream().filter(b -> "breeding".equals(b.get("status"))).findFirst().orElse(null);
    }

    private Object batchMove(Req r, String table) {
        Map<String, Object> b = batch(r.i("batchId"));
        if (b == null) return fail(404, "批次不存在");
        if (r.i("count") <= 0) return fail(400, "数量必须大于0");
        Map<String, Object> row = fields(r, "date", "operator", "remark", "barnDetails");
        row.put("batchId", b.get("id"));
        row.put("count", r.i("count"));
        insert(table, row);
        return ok(null);
    }

    // ---- feed plans ----

    private Map<String, Object> planView(Map<String, Object> p, boolean detail) {
        Map<String, Object> v = new LinkedHashMap<>(p);
        @SuppressWarnings("unchecked") List<Map<String, Object>> lines = (List<Map<String, Object>>) p.get("lines");
        BigDecimal planned = BigDecimal.ZERO, delivered = num(p.get("delivered")), consumed = num(p.get("consumed"));
        for (Map<String, Object> l : lines) planned = planned.add((BigDecimal) l.get("totalAmount"));
        v.remove("lines");
        v.remove("delivered");
        v.remove("consumed");
        Map<String, Object> b = table("batch").get(p.get("batchId"));
        v.put("batchName", b != null ? b.get("batchName") : null);
        v.put("totalPlanned", planned);
        v.put("totalDelivered", delivered);
        v.put("totalConsumed", consumed);
        v.put("totalRemaining", delivered.subtract(consumed));
        if (!detail) {
            v.put("feedTypes", lines.stream().map(l -> (String) l.get("feedName")).collect(Collectors.joining("、")));
            return v;
        }
        // A line's share of what was delivered and consumed follows its share of the plan.
        List<Map<String, Object>> items = new ArrayList<>();
        for (Map<String, Object> l : lines) {
            Map<String, Object> item = new LinkedHashMap<>(l);
            BigDecimal share = planned.signum() == 0 ? BigDecimal.ZERO : ((BigDecimal) l.get("totalAmount")).divide(planned, 10, RoundingMode.HALF_UP);
            BigDecimal d = delivered.multiply(share).setScale(2, RoundingMode.HALF_UP), c = consumed.multiply(share).setScale(2, RoundingMode.HALF_UP);
            item.put("deliveredAmount", d);
            item.put("consumedAmount", c);
            item.put("remainingAmount", d.subtract(c));
            items.add(item);
        }
        v.put("feedItems", items);
        v.put("feedTypes", lines.size());
        v.put("completionRate", planned.signum() == 0 ? 0 : consumed.doubleValue() / planned.doubleValue());
        return v;
    }

    private Object planAmount(Req r, String key) {
        Map<String, Object> p = table("feedplan").get(r.i("planId"));
        if (p == null) return fail(404, "补料计划不存在");
        BigDecimal amount = r.d("amount");
        if (amount == null || amount.signum() <= 0) return fail(400, "数量必须大于0");
        p.put(key, num(p.get(key)).add(amount));
        if (key.equals("delivered") && "planned".equals(p.get("status"))) p.put("status", "feeding");
        return ok(null);
    }

    // ---- vaccination and sales ----

    private Map<String, Object> vaccinationView(Map<String, Object> v) {
        Map<String, Object> out = new LinkedHashMap<>(v);
        Map<String, Object> b = table("batch").get(v.get("batchId"));
        Map<String, Object> m = table("medicine").get(v.get("medicineId"));
        out.put("batchName", b != null ? b.get("batchName") : null);
        out.put("medicineName", m != null ? m.get("name") : null);
        return out;
    }

    private List<Map<String, Object>> weighings(int planId) {
        return rows("weighing").stream().filter(w -> w.get("salesPlanId").equals(planId)).collect(Collectors.toList());
    }

    private void registerRoutes() {
        routes.put("login", r -> {
            String expected = captchas.remove(r.session);
            if (expected == null || !expected.equalsIgnoreCase(r.s("captcha"))) return fail(400, "验证码错误");
            for (Map<String, Object> u : users) {
                if (u.get("username").equals(r.s("username")) && u.get("password").equals(r.s("password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, r.s("username"));
                    return ok(Collections.singletonMap("token", token));
                }
            }
            return fail(400, "用户名或密码错误");
        });

        routes.put("batch/list", r -> ok(page(batches(), r)));
        routes.put("batch/all", r -> ok(batches()));
        routes.put("batch/detail", r -> table("batch").containsKey(r.i("id")) ? ok(batchView(table("batch").get(r.i("id")))) : fail(404, "批次不存在"));
        routes.put("batch/add", r -> {
            if (r.s("pigBirthDate").isEmpty()) return fail(400, "请输入出生日期");
            Map<String, Object> b = fields(r, "pigBirthDate", "remark");
            LocalDate.parse(r.s("pigBirthDate"));
            b.put("totalCount", r.i("totalCount"));
            b.put("status", "breeding");
            b.put("startDate", LocalDate.now().toString());
            insert("batch", b);
            b.put("batchName", "PC" + r.s("pigBirthDate").replace("-", "") + "-" + b.get("id"));
            return ok(Collections.singletonMap("id", b.get("id")));
        });
        routes.put("batch/update", r -> {
            Map<String, Object> b = table("batch").get(r.i("id"));
            if (b == null) return fail(404, "批次不存在");
            LocalDate.parse(r.s("pigBirthDate"));
            b.putAll(fields(r, "pigBirthDate", "remark"));
            b.put("totalCount", r.i("totalCount"));
            return ok(null);
        });
        routes.put("batch/delete", r -> table("batch").remove(r.i("id")) == null ? fail(404, "批次不存在") : ok(null));
        routes.put("batch/finish", r -> {
            Map<String, Object> b = table("batch").get(r.i("id"));
            if (b == null) return fail(404, "批次不存在");
            b.put("status", "completed");
            b.put("endDate", LocalDate.now().toString());
            return ok(null);
        });
        routes.put("batch/entry", r -> batchMove(r, "entry"));
        routes.put("batch/exit", r -> batchMove(r, "exit"));

        routes.put("barn/list", r -> ok(rows("barn")));
        crud("barn", r -> {
            if (r.s("barnName").isEmpty()) throw new IllegalArgumentException("barnName");
            Map<String, Object> b = new LinkedHashMap<>();
            b.put("barnName", r.s("barnName"));
            b.put("length", r.d("length"));
            b.put("width", r.d("width"));
            b.put("area", r.d("length") != null && r.d("width") != null ? r.d("length").multiply(r.d("width")) : null);
            b.put("densityPercent", r.d("densityPercent"));
            b.put("capacity", r.i("capacity"));
            b.put("currentCount", r.i("currentCount"));
            b.put("status", r.i("status"));
            return b;
        });
        routes.put("mortality/add", r -> {
            Map<String, Object> barn = table("barn").get(r.i("barnId"));
            if (barn == null) return fail(404, "猪舍不存在");
            if (r.i("pigCount") <= 0) return fail(400, "数量必须大于0");
            Map<String, Object> b = batch(r.i("batchId"));
            Map<String, Object> row = fields(r, "deathDate", "deathCause", "remark");
            row.put("barnId", barn.get("id"));
            row.put("batchId", b != null ? b.get("id") : 0);
            row.put("pigCount", r.i("pigCount"));
            insert("mortality", row);
            barn.put("currentCount", Math.max(0, (Integer) barn.get("currentCount") - r.i("pigCount")));
            return ok(null);
        });

        routes.put("feed/list", r -> ok(page(rows("feed"), r)));
        routes.put("feed/all", r -> ok(rows("feed")));
        crud("feed", r -> {
            Map<String, Object> f = fields(r, "name", "specification");
            f.put("price", r.d("price"));
            f.put("status", r.i("status"));
            return f;
        });

        routes.put("medicine/list", r -> ok(page(rows("medicine").stream()
                .filter(m -> r.s("type").isEmpty() || r.s("type").equals(m.get("type"))).collect(Collectors.toList()), r)));
        crud("medicine", r -> {
            Map<String, Object> m = fields(r, "name", "type", "specification", "manufacturer", "usageMethod");
            m.put("price", r.d("price"));
            m.put("status", r.i("status"));
            return m;
        });

        routes.put("feedplan/list", r -> ok(page(rows("feedplan").stream()
                .filter(p -> r.s("batchId").isEmpty() || p.get("batchId").equals(r.i("batchId")))
                .filter(p -> r.s("status").isEmpty() || r.s("status").equals(p.get("status")))
                .map(p -> planView(p, false))
                .filter(p -> r.s("keyword").isEmpty() || String.valueOf(p.get("batchName")).contains(r.s("keyword")))
                .collect(Collectors.toList()), r)));
        routes.put("feedplan/generate", r -> {
            Map<String, Object> b = table("batch").get(r.i("batchId"));
            if (b == null) return fail(404, "批次不存在");
            List<Map<String, Object>> lines = new ArrayList<>();
            for (Map<String, Object> in : gson.<List<Map<String, Object>>>fromJson(r.s("feedItems"), new TypeToken<List<Map<String, Object>>>() {}.getType())) {
                Map<String, Object> l = new LinkedHashMap<>();
                l.put("feedId", ((Number) in.get("feedId")).intValue());
                l.put("feedName", in.get("feedName"));
                l.put("perHead", decimal(in.get("perHead")));
                l.put("totalAmount", decimal(in.get("totalAmount")));
                l.put("days", ((Number) in.get("days")).intValue());
                lines.add(l);
            }
            if (lines.isEmpty()) return fail(400, "请至少填写一种饲料");
            Map<String, Object> p = new LinkedHashMap<>();
            p.put("batchId", b.get("id"));
            p.put("status", "planned");
            p.put("totalPigs", batchView(b).get("currentCount"));
            p.put("lines", lines);
            return ok(insert("feedplan", p).get("id"));
        });
        routes.put("feedplan/detail", r -> table("feedplan").containsKey(r.i("id")) ? ok(planView(table("feedplan").get(r.i("id")), true)) : fail(404, "补料计划不存在"));
        routes.put("feedplan/delivery", r -> planAmount(r, "delivered"));
        routes.put("feedplan/consumption", r -> planAmount(r, "consumed"));
        routes.put("feedplan/delete", r -> table("feedplan").remove(r.i("id")) == null ? fail(404, "补料计划不存在") : ok(null));

        routes.put("vaccination/list", r -> ok(page(rows("vaccination").stream()
                .filter(v -> r.s("batchId").isEmpty() || v.get("batchId").equals(r.i("batchId")))
                .filter(v -> r.s("status").isEmpty() || r.s("status").equals(v.get("status")))
                .filter(v -> r.s("startDate").isEmpty() || r.s("startDate").compareTo((String) v.get("planDate")) <= 0)
                .filter(v -> r.s("endDate").isEmpty() || r.s("endDate").compareTo((String) v.get("planDate")) >= 0)
                .map(this::vaccinationView).collect(Collectors.toList()), r)));
        routes.put("vaccination/add", r -> {
            Map<String, Object> b = table("batch").get(r.i("batchId"));
            if (b == null || !table("medicine").containsKey(r.i("medicineId"))) return fail(404, "批次或疫苗不存在");
            Map<String, Object> v = new LinkedHashMap<>();
            v.put("batchId", b.get("id"));
            v.put("medicineId", r.i("medicineId"));
            v.put("vaccinationAge", r.i("vaccinationAge"));
            v.put("planDate", LocalDate.parse((String) b.get("pigBirthDate")).plusDays(r.i("vaccinationAge")).toString());
            v.put("status", "pending");
            return ok(insert("vaccination", v).get("id"));
        });
        routes.put("vaccination/complete", r -> {
            Map<String, Object> v = table("vaccination").get(r.i("id"));
            if (v == null) return fail(404, "接种计划不存在");
            v.put("status", "completed");
            return ok(null);
        });
        routes.put("vaccination/delete", r -> table("vaccination").remove(r.i("id")) == null ? fail(404, "接种计划不存在") : ok(null));

        routes.put("camera/list", r -> ok(cameras.stream()
                .filter(c -> r.s("channelType").isEmpty() || r.s("channelType").equals(c.get("channelType"))).collect(Collectors.toList())));
        routes.put("personnel/list", r -> ok(rows("personnel")));
        crud("personnel", r -> fields(r, "personName", "company", "entryDate", "status"));
        routes.put("material/list", r -> ok(rows("material")));
        crud("material", r -> {
            Map<String, Object> m = fields(r, "materialName", "supplier", "entryDate", "status");
            m.put("quantity", r.i("quantity"));
            return m;
        });

        routes.put("sales/plan/add", r -> ok(Collections.singletonMap("id",
                insert("salesplan", fields(r, "planDate", "salesType", "status", "vehicleInfo")).get("id"))));
        routes.put("sales/plan/complete", r -> {
            Map<String, Object> p = table("salesplan").get(r.i("id"));
            if (p == null) return fail(404, "销售计划不存在");
            p.put("status", "completed");
            return ok(null);
        });
        routes.put("sales/plan/stats", r -> {
            int pigs = 0;
            BigDecimal net = BigDecimal.ZERO;
            for (Map<String, Object> w : weighings(r.i("salesPlanId"))) {
                pigs += (Integer) w.get("loadingCount");
                net = net.add((BigDecimal) w.get("netWeight"));
            }
            Map<String, Object> stats = new LinkedHashMap<>();
            stats.put("totalPigs", String.valueOf(pigs));
            stats.put("totalNetWeight", plain(net));
            stats.put("averageWeight", pigs == 0 ? "0" : plain(net.divide(BigDecimal.valueOf(pigs), 2, RoundingMode.HALF_UP)));
            return ok(stats);
        });
        routes.put("sales/weighing/list", r -> ok(page(weighings(r.i("salesPlanId")), r)));
        routes.put("sales/weighing/add", r -> {
            if (!table("salesplan").containsKey(r.i("salesPlanId"))) return fail(404, "销售计划不存在");
            Map<String, Object> w = fields(r, "customerName", "vehicleNumber", "driverPhone");
            w.put("salesPlanId", r.i("salesPlanId"));
            w.put("loadingCount", r.i("loadingCount"));
            w.put("grossWeight", r.d("grossWeight"));
            w.put("tareWeight", r.d("tareWeight"));
            w.put("netWeight", r.d("grossWeight").subtract(r.d("tareWeight")));
            return ok(insert("weighing", w).get("id"));
        });
        routes.put("sales/weighing/delete", r -> table("weighing").remove(r.i("id")) == null ? fail(404, "记录不存在") : ok(null));
    }
}
