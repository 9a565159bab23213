/*
 * Serves HTTP requests from one shared Gson tree. serve() turns each request into a Req through
 * read(), putting query, form, JSON and multipart fields into Req.p. Under the class lock, serve()
 * then either returns a stored Base64 image for an /images/ path or calls dispatch(). dispatch()
 * rejects paths outside /openapi/ and requests whose sign is not the MD5 of format, sign_type and
 * timestamp, and attaches the account of an unexpired session. Login and password change work
 * without a session; the other handlers need one, read and change the tree through list() and
 * find(), and use mine() to limit supplier accounts to rows with their own supplier_id.
 */
package mallapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the mall's HTTP API (the server the app reaches at ApiUrl.HOST), which cannot be had.
 * A small working replacement on the JDK's HttpServer: real state in a Gson tree loaded from
 * mall-seed.json, sessions, request signatures, and every endpoint the app calls. The app reaches it
 * through the JVM's http.proxyHost/http.proxyPort, which start() sets. The answers have the shapes the
 * app's screens and Api classes read. Run alone: java mallapi.MallApiServer [port].
 */
public class MallApiServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final long SESSION_SECONDS = 7200;
    private static final String API_PREFIX = "/openapi/";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static HttpServer server;
    private static int port;
    private static JsonObject state;

    /** Starts the server once per JVM on 127.0.0.1 at a free port and points the JVM's HTTP proxy at it. */
    public static synchronized int start() {
        return start(0);
    }

    private static synchronized int start(int wanted) {
        if (server != null) return port;
        try {
            if (state == null) reset();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", wanted), 0);
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) throws IOException {
                    serve(exchange);
                }
            });
            server.setExecutor(Executors.newCachedThreadPool(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "mall-api");
                    t.setDaemon(true);
                    return t;
                }
            }));
            server.start();
            port = server.getAddress().getPort();
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(port));
            return port;
        } catch (IOException e) {
            throw new IllegalStateException("mall api server did not start", e);
        }
    }

    /** Reloads the whole state from the seed. */
    public static synchronized void reset() {
        try {
            InputStream in = MallApiServer.class.getResourceAsStream("/mall-seed.json");
            if (in == null) in = new FileInputStream(new File("stubs/server/resources/mall-seed.json"));
            Reader reader = new InputStreamReader(in, UTF8);
            try {
                state = new JsonParser().parse(reader).getAsJsonObject();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("mall-seed.json not readable", e);
        }
        for (JsonObject o : list("trades")) {
            long pay = at(i(o, "pay_day"), s(o, "pay_at"));
            o.addProperty("pay_time", pay);
            o.addProperty("created_time", pay - 120);
        }
        for (JsonObject a : list("aftersales")) a.addProperty("aftersales_time", at(i(a, "day"), s(a, "at")));
        for (JsonObject v : list("vouchers")) {
            v.addProperty("start_time", at(i(v, "start_day"), "00:00"));
            v.addProperty("end_time", at(i(v, "end_day"), "23:59"));
            v.addProperty("write_time", v.has("write_day") ? at(i(v, "write_day"), s(v, "write_at")) : 0);
        }
    }

    /** The live state tree. */
    public static synchronized JsonObject data() {
        return state;
    }

    public static void main(String[] args) {
        int p = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("mall api server on 127.0.0.1:" + p + " (use it as the HTTP proxy)");
    }

    // ---------------------------------------------------------------- HTTP

    /** One request as the handlers see it. */
    private static class Req {
        String path;
        String host;
        Map<String, String> p = new HashMap<String, String>();
        JsonObject body;
        byte[] file;
        String fileName;
        String sessId = "";
        JsonObject session;
        JsonObject account;
    }

    private static void serve(HttpExchange ex) throws IOException {
        int code = 200;
        byte[] out;
        String type = "application/json; charset=utf-8";
        try {
            Req r = read(ex);
            synchronized (MallApiServer.class) {
                JsonObject img = r.path.startsWith("/images/") ? find("images", "image_id", r.path) : null;
                if (img != null) {
                    out = decode(s(img, "data"));
                    type = s(img, "content_type");
                } else {
                    JsonObject answer = dispatch(r);
                    if (answer.get("error").getAsInt() == 404) code = 404;
                    out = answer.toString().getBytes(UTF8);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            out = obj("error", 500, "message", e.toString(), "sess_id", "", "expires", now() + SESSION_SECONDS)
                    .toString().getBytes(UTF8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static Req read(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.path = ex.getRequestURI().getPath();
        r.host = ex.getRequestHeaders().getFirst("Host");
        parseForm(ex.getRequestURI().getRawQuery(), r.p);
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        for (int n; (n = in.read(b)) > 0; ) buf.write(b, 0, n);
        byte[] body = buf.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        ct = ct == null ? "" : ct;
        if (ct.startsWith("multipart/")) {
            parseMultipart(body, ct, r);
        } else if (ct.contains("json")) {
            r.body = new JsonParser().parse(new String(body, UTF8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.body.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            parseForm(new String(body, UTF8), r.p);
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        if (s == null || s.length() == 0) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Req r) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!m.find()) return;
        byte[] delim = ("--" + m.group(1)).getBytes(UTF8);
        byte[] blank = "\r\n\r\n".getBytes(UTF8);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
            start += 2;
            int next = indexOf(body, delim, start);
            int headEnd = indexOf(body, blank, start);
            if (next < 0 || headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, UTF8);
            byte[] content = Arrays.copyOfRange(body, headEnd + 4, next - 2);
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(head);
            if (file.find()) {
                r.file = content;
                r.fileName = file.group(1);
            } else if (name.find()) {
                r.p.put(name.group(1), new String(content, UTF8));
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) if (data[i + j] != what[j]) continue outer;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- dispatch

    private static JsonObject dispatch(Req r) {
        String path = r.path;
        if (!path.startsWith(API_PREFIX)) return fail(r, 404, "接口不存在");
        path = path.substring(API_PREFIX.length());
        String ts = r.p.get("timestamp");
        String sign = md5("format=" + r.p.get("format") + "&sign_type=" + r.p.get("sign_type") + "&timestamp=" + ts);
        if (ts == null || !sign.equals(r.p.get("sign"))) return fail(r, 3, "签名错误");
        r.sessId = r.p.containsKey("sess_id") ? r.p.get("sess_id") : "";
        JsonObject sess = state.getAsJsonObject("sessions").getAsJsonObject(r.sessId);
        if (sess != null && l(sess, "expires") > now()) {
            r.session = sess;
            r.account = account(s(sess, "login_account"), s(sess, "account_type"));
        }
        if (path.equals("supplier_app_passport/login")) return login(r);
        if (path.equals("supplier_app_passport/updatepwd")) return updatePassword(r);
        if (r.account == null) return fail(r, 2, "登录已失效，请重新登录");
        JsonObject row;
        switch (path) {
            case "supplier_app_passport/check_login_status":
                return ok(r, obj("login_account", s(r.account, "login_account"), "account_type", s(r.account, "account_type")));
            case "supplier_app_passport/logout":
                state.getAsJsonObject("sessions").remove(r.sessId);
                r.session = null;
                return ok(r, new JsonPrimitive("退出成功"));
            case "supplier_app_index/index": return index(r);
            case "supplier_app_write/write": return write(r);
            case "supplier_app_supplier/getSupplierList": return ok(r, suppliers(r));
            case "supplier_app_supplier/getsupplierList": return ok(r, obj("count", suppliers(r).size(), "data", suppliers(r)));
            case "supplier_app_category/get_cat_list": return platformCats(r);
            case "supplier_app_category/get_cat_brand_list": return ok(r, table(r, "brands", "brand_id", "brand_name"));
            case "supplier_app_logistics/dlytmpl_getlist": return ok(r, table(r, "freight_templates", "template_id", "name"));
            case "supplier_app_category/get_shop_cat_list": return ok(r, shopCats());
            case "supplier_app_item/get_attr_info": return properties(r);
            case "supplier_app_image/uploadImages": return upload(r);
            case "supplier_app_item/item_store": return storeGood(r);
            case "supplier_app_item/item_list": return goodsList(r);
            case "supplier_app_item/edit":
                row = good(r, r.p.get("item_id"));
                return row == null ? fail(r, 1, "商品不存在") : ok(r, obj("item", goodDetail(row)));
            case "supplier_app_item/set_spec_index":
                row = good(r, r.p.get("item_id"));
                return row == null ? fail(r, 1, "商品不存在") : ok(r, specIndex(row));
            case "supplier_app_trade/getTradeList": return orderList(r);
            case "supplier_app_aftersales/getAftersalesList": return afterSalesList(r);
            case "supplier_app_trade/getTradeDetail":
                row = find("trades", "tid", r.p.get("tid"));
                return row == null || !mine(r, row) ? fail(r, 1, "订单不存在") : ok(r, orderRow(row));
            case "supplier_app_voucher/getVoucherList": return voucherList(r);
            default: return fail(r, 404, "接口不存在");
        }
    }

    /** id/name rows of a table as text (brands are filtered by the request's cat_id). */
    private static JsonArray table(Req r, String table, String id, String name) {
        JsonArray a = new JsonArray();
        for (JsonObject o : list(table)) {
            if (!o.has("cat_ids") || contains(o.getAsJsonArray("cat_ids"), r.p.get("cat_id"))) {
                a.add(obj(id, s(o, id), name, s(o, name)));
            }
        }
        return a;
    }

    private static JsonArray shopCats() {
        JsonArray a = new JsonArray();
        for (JsonObject c : list("shop_cats")) {
            if (i(c, "parent_id") != 0) continue;
            JsonArray children = new JsonArray();
            for (JsonObject k : list("shop_cats")) {
                if (i(k, "parent_id") == i(c, "cat_id")) children.add(obj("cat_id", i(k, "cat_id"), "cat_name", s(k, "cat_name")));
            }
            a.add(obj("cat_id", i(c, "cat_id"), "cat_name", s(c, "cat_name"), "children", children));
        }
        return a;
    }

    // ---------------------------------------------------------------- passport

    private static JsonObject login(Req r) {
        String name = r.p.get("login_account");
        String type = r.p.get("account_type");
        JsonObject found = null;
        boolean otherType = false;
        for (JsonObject a : list("accounts")) {
            if (s(a, "login_account").equals(name) && s(a, "password").equals(r.p.get("login_password"))) {
                if (s(a, "account_type").equals(type)) {
                    found = a;
                } else {
                    otherType = true;
                }
            }
        }
        if (found == null) {
            r.session = null;
            return fail(r, 1, otherType ? "账号类型不正确" : "用户名或密码错误");
        }
        byte[] id = new byte[16];
        RANDOM.nextBytes(id);
        r.sessId = hex(id);
        r.session = obj("login_account", name, "account_type", type, "expires", now() + SESSION_SECONDS);
        state.getAsJsonObject("sessions").add(r.sessId, r.session);
        JsonObject user = new JsonObject();
        for (String k : new String[]{"login_account", "name", "shop_id", "mobile", "email", "role_id", "seller_id",
                "seller_type", "supplier_id"}) {
            user.addProperty(k, s(found, k));
        }
        JsonObject sup = find("suppliers", "supplier_id", s(found, "supplier_id"));
        user.addProperty("supplier_name", sup == null ? "" : s(sup, "supplier_name"));
        user.addProperty("company_name", sup == null ? "" : s(sup, "company_name"));
        JsonObject shop = find("shops", "shop_id", s(found, "shop_id"));
        JsonObject m = obj("account_type", type);
        m.add("bguser", user);
        m.add("shop_info", obj("shop_id", s(found, "shop_id"), "shop_name", shop == null ? "" : s(shop, "shop_name")));
        return ok(r, m);
    }

    private static JsonObject updatePassword(Req r) {
        JsonObject a = r.account;
        if (a == null && r.p.containsKey("login_account")) {
            a = account(r.p.get("login_account"), r.p.get("account_type"));
        }
        if (a == null) return fail(r, 2, "登录已失效，请重新登录");
        String fresh = r.p.get("new_password");
        if (!s(a, "password").equals(r.p.get("old_password"))) return fail(r, 1, "原密码不正确");
        if (fresh == null || !fresh.matches("^(?=.*[0-9])(?=.*[A-Za-z])[0-9A-Za-z]{6,20}$")) {
            return fail(r, 1, "密码必须为6到20位的数字与字母混合");
        }
        a.addProperty("password", fresh);
        return ok(r, new JsonPrimitive("密码修改成功"));
    }

    private static JsonObject account(String name, String type) {
        for (JsonObject a : list("accounts")) {
            if (s(a, "login_account").equals(name) && s(a, "account_type").equals(type)) return a;
        }
        return null;
    }

    // ---------------------------------------------------------------- dashboard, vouchers

    private static JsonObject index(Req r) {
        long today = at(0, "00:00");
        int todayNum = 0, allNum = 0, writeNum = 0;
        double todayFee = 0, allFee = 0, writeFee = 0;
        for (JsonObject o : list("trades")) {
            if (mine(r, o) && l(o, "pay_time") > 0) {
                double fee = orderFee(o);
                allNum++;
                allFee += fee;
                if (l(o, "created_time") >= today) {
                    todayNum++;
                    todayFee += fee;
                }
            }
        }
        for (JsonObject v : list("vouchers")) {
            if (mine(r, v) && s(v, "status").equals(USED) && l(v, "write_time") >= today) {
                writeNum++;
                writeFee += d(v, "price");
            }
        }
        JsonObject m = new JsonObject();
        m.add("today_trade", obj("new_trade", todayNum, "payed_fee", round(todayFee)));
        m.add("all_trade", obj("new_trade", allNum, "payed_fee", round(allFee)));
        m.add("today_write", obj("new_trade", writeNum, "payed_fee", round(writeFee)));
        return ok(r, m);
    }

    private static JsonObject write(Req r) {
        String code = r.p.get("voucher_code");
        if (code == null || code.length() == 0) return fail(r, 1, "请输入核销码");
        JsonObject v = find("vouchers", "voucher_code", code);
        String only = r.p.get("supplier_id");
        if (v == null || !mine(r, v) || (only != null && only.length() > 0 && !only.equals(s(v, "supplier_id")))) {
            return fail(r, 1, "核销码不存在");
        }
        String status = voucherStatus(v);
        if (status.equals(USED)) return fail(r, 1, "该券已核销");
        if (status.equals(EXPIRED)) return fail(r, 1, "该券已过期");
        v.addProperty("status", USED);
        v.addProperty("write_time", now());
        return ok(r, voucherRow(v));
    }

    private static final String USED = "WRITE_FINISHED";
    private static final String EXPIRED = "HAS_OVERDUE";

    private static String voucherStatus(JsonObject v) {
        if (s(v, "status").equals(USED)) return USED;
        return s(v, "status").equals(EXPIRED) || l(v, "end_time") < now() ? EXPIRED : "WAIT_WRITE";
    }

    private static JsonObject voucherRow(JsonObject v) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"voucher_id", "voucher_code", "tid", "title", "price", "supplier_id",
                "start_time", "end_time", "write_time"}) {
            row.add(k, v.get(k));
        }
        row.addProperty("status", voucherStatus(v));
        row.addProperty("supplier_name", supplierName(v));
        return row;
    }

    private static JsonObject voucherList(Req r) {
        String status = r.p.containsKey("status") ? r.p.get("status") : "";
        long today = at(0, "00:00");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject v : list("vouchers")) {
            String st = voucherStatus(v);
            boolean in = status.equals("WRITE_TODAY") ? st.equals(USED) && l(v, "write_time") >= today
                    : status.length() == 0 || status.equals(st);
            if (in && mine(r, v) && filter(r, v)) rows.add(voucherRow(v));
        }
        return ok(r, page(r, rows, "list"));
    }

    // ---------------------------------------------------------------- suppliers, categories, properties

    private static JsonArray suppliers(Req r) {
        JsonArray a = new JsonArray();
        for (JsonObject sp : list("suppliers")) {
            if (mine(r, sp)) {
                a.add(obj("supplier_id", i(sp, "supplier_id"), "supplier_name", s(sp, "supplier_name"),
                        "company_name", s(sp, "company_name")));
            }
        }
        return a;
    }

    private static JsonObject platformCats(Req r) {
        String parent = r.p.get("cat_id");
        int parentId = parent == null || parent.length() == 0 ? 0 : toInt(parent);
        JsonArray a = new JsonArray();
        for (JsonObject c : list("platform_cats")) {
            if (i(c, "parent_id") == parentId) {
                boolean hasChild = find("platform_cats", "parent_id", s(c, "cat_id")) != null;
                a.add(obj("cat_id", i(c, "cat_id"), "cat_name", s(c, "cat_name"), "has_child", hasChild));
            }
        }
        return ok(r, a);
    }

    private static JsonObject properties(Req r) {
        String type = r.p.get("type");
        if (!"nature".equals(type) && !"spec".equals(type)) return fail(r, 1, "属性类型不正确");
        String pre = type.equals("nature") ? "prop" : "spec";
        JsonArray a = new JsonArray();
        for (JsonObject pr : list("props")) {
            if (s(pr, "type").equals(type) && contains(pr.getAsJsonArray("cat_ids"), r.p.get("cat_id"))) {
                JsonArray values = new JsonArray();
                for (JsonElement e : pr.getAsJsonArray("values")) {
                    JsonObject v = e.getAsJsonObject();
                    values.add(obj(pre + "_value_id", i(v, "value_id"), pre + "_value", s(v, "value")));
                }
                JsonObject row = obj(pre + "_id", i(pr, "prop_id"), pre + "_name", s(pr, "prop_name"));
                row.add("values", values);
                a.add(row);
            }
        }
        return ok(r, a);
    }

    // ---------------------------------------------------------------- images, goods

    private static JsonObject upload(Req r) {
        if (r.file == null) return fail(r, 1, "请选择图片");
        String ext = r.fileName.lastIndexOf('.') > 0 ? r.fileName.substring(r.fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String id = "/images/" + (state.getAsJsonArray("images").size() + 1) + ext;
        String type = ext.equals(".png") ? "image/png" : ext.equals(".gif") ? "image/gif" : "image/jpeg";
        state.getAsJsonArray("images").add(obj("image_id", id, "content_type", type, "data", encode(r.file)));
        String host = r.host == null ? "shop-api.example" : r.host;
        return ok(r, obj("upload_files", obj("image_id", id, "url", "http://" + host + id)));
    }

    private static JsonObject storeGood(Req r) {
        JsonObject item = r.body != null && r.body.has("item") && r.body.get("item").isJsonObject()
                ? r.body.getAsJsonObject("item")
                : r.p.containsKey("item") ? new JsonParser().parse(r.p.get("item")).getAsJsonObject() : new JsonObject();
        JsonArray images = new JsonArray();
        JsonElement li = r.body != null ? r.body.get("listimages") : null;
        if (li != null && li.isJsonArray()) images = li.getAsJsonArray();
        String catId = r.p.get("cat_id");
        JsonObject cat = find("platform_cats", "cat_id", catId);
        if (cat == null || find("platform_cats", "parent_id", catId) != null || level(cat) != 3) {
            return fail(r, 1, "请选择平台分类");
        }
        if (s(item, "title").length() == 0) return fail(r, 1, "请输入商品标题");
        JsonObject brand = find("brands", "brand_id", s(item, "brand_id"));
        if (brand == null || !contains(brand.getAsJsonArray("cat_ids"), catId)) return fail(r, 1, "品牌不存在");
        if (money(s(item, "price")).length() == 0) return fail(r, 1, "请输入正确的价格");
        if (!s(item, "store").matches("\\d+")) return fail(r, 1, "请输入正确的库存");
        for (JsonElement e : images) {
            if (find("images", "image_id", e.getAsString()) == null) return fail(r, 1, "图片不存在");
        }
        JsonArray shopCids = item.has("shop_cids") && item.get("shop_cids").isJsonArray()
                ? item.getAsJsonArray("shop_cids") : new JsonArray();
        for (JsonElement e : shopCids) {
            if (find("shop_cats", "cat_id", e.getAsString()) == null) return fail(r, 1, "店铺分类不存在");
        }
        long start = 0, end = 0;
        String valid = s(item, "valid_time");
        if (valid.length() > 0) {
            try {
                SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm");
                int dash = valid.indexOf('-');
                start = f.parse(valid.substring(0, dash)).getTime() / 1000;
                end = f.parse(valid.substring(dash + 1)).getTime() / 1000;
            } catch (Exception e) {
                return fail(r, 1, "有效期格式不正确");
            }
        }
        boolean supplier = isSupplier(r);
        String supplierId = supplier ? s(r.account, "supplier_id") : s(item, "supplier_id");
        if (supplierId.length() > 0 && find("suppliers", "supplier_id", supplierId) == null) {
            return fail(r, 1, "供应商不存在");
        }
        String itemId = s(item, "item_id");
        JsonObject g;
        if (itemId.length() > 0) {
            g = good(r, itemId);
            if (g == null) return fail(r, 1, "商品不存在");
        } else {
            g = obj("item_id", nextId("goods", "item_id"), "status", "instock", "paid_quantity", 0);
        }
        g.add("supplier_id", supplierId.length() > 0 ? new JsonPrimitive(toInt(supplierId)) : new JsonPrimitive(""));
        g.addProperty("cat_id", toInt(catId));
        g.add("shop_cids", shopCids);
        for (String k : new String[]{"title", "sub_title", "bn", "use_platform", "barcode", "description", "weight",
                "desc", "wap_desc"}) {
            g.addProperty(k, s(item, k));
        }
        g.addProperty("brand_id", toInt(s(item, "brand_id")));
        g.addProperty("is_virtual", toInt(s(item, "is_virtual")));
        g.addProperty("sub_stock", toInt(s(item, "sub_stock")));
        g.addProperty("store", toInt(s(item, "store")));
        g.addProperty("dlytmpl_id", s(item, "dlytmpl_id"));
        for (String k : new String[]{"price", "mkt_price", "cost_price"}) g.addProperty(k, money(s(item, k)));
        g.addProperty("start_time", start);
        g.addProperty("end_time", end);
        g.add("nature_props", item.has("nature_props") && item.get("nature_props").isJsonObject()
                ? item.get("nature_props") : new JsonObject());
        g.add("spec", item.has("spec") && item.get("spec").isJsonObject() ? item.get("spec") : new JsonObject());
        JsonObject skus = new JsonObject();
        if (item.has("sku") && item.get("sku").isJsonObject()) {
            int nextSku = 1;
            for (JsonObject other : list("goods")) {
                for (Map.Entry<String, JsonElement> e : other.getAsJsonObject("skus").entrySet()) {
                    nextSku = Math.max(nextSku, i(e.getValue().getAsJsonObject(), "sku_id") + 1);
                }
            }
            for (Map.Entry<String, JsonElement> e : item.getAsJsonObject("sku").entrySet()) {
                JsonObject in = e.getValue().getAsJsonObject();
                JsonObject sku = new JsonObject();
                String skuId = s(in, "sku_id");
                sku.addProperty("sku_id", skuId.matches("\\d+") ? Integer.parseInt(skuId) : nextSku++);
                for (String k : new String[]{"price", "mkt_price", "cost_price"}) sku.addProperty(k, money(s(in, k)));
                sku.addProperty("store", toInt(s(in, "store")));
                sku.addProperty("bn", s(in, "bn"));
                sku.addProperty("barcode", s(in, "barcode"));
                sku.add("spec_desc", in.has("spec_desc") && in.get("spec_desc").isJsonObject()
                        ? in.get("spec_desc") : new JsonObject());
                skus.add(e.getKey(), sku);
            }
        }
        g.add("skus", skus);
        g.add("images", images);
        if (itemId.length() == 0) state.getAsJsonArray("goods").add(g);
        return ok(r, new JsonPrimitive(itemId.length() > 0 ? "修改商品成功" : "添加商品成功"));
    }

    private static JsonObject goodsList(Req r) {
        String status = r.p.get("status");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<JsonObject> goods = list("goods");
        Collections.reverse(goods);
        for (JsonObject g : goods) {
            if ((status == null || status.length() == 0 || status.equals(s(g, "status"))) && mine(r, g) && filter(r, g)) {
                JsonArray imgs = g.getAsJsonArray("images");
                JsonObject row = obj("item_id", i(g, "item_id"), "title", s(g, "title"), "image_default_id",
                        imgs.size() > 0 ? imgs.get(0).getAsString() : "", "price", s(g, "price"));
                row.add("store", g.get("store"));
                row.add("paid_quantity", g.get("paid_quantity"));
                row.add("status", g.get("status"));
                row.add("supplier_id", g.get("supplier_id"));
                rows.add(row);
            }
        }
        return ok(r, page(r, rows, "item_list"));
    }

    private static JsonObject good(Req r, String itemId) {
        JsonObject g = find("goods", "item_id", itemId);
        return g != null && mine(r, g) ? g : null;
    }

    private static JsonObject goodDetail(JsonObject g) {
        JsonObject d = new JsonObject();
        for (String k : new String[]{"item_id", "cat_id", "is_virtual", "title", "sub_title", "bn", "use_platform",
                "barcode", "price", "mkt_price", "cost_price", "store", "sub_stock", "start_time", "end_time",
                "description", "weight", "desc", "wap_desc", "status", "images"}) {
            d.add(k, g.get(k));
        }
        d.addProperty("cat_tree", path("platform_cats", s(g, "cat_id")));
        d.addProperty("nospec", g.getAsJsonObject("skus").size() == 0 ? 1 : 0);
        JsonArray cids = g.getAsJsonArray("shop_cids");
        String shopCat = cids.size() > 0 ? cids.get(0).getAsString() : "0";
        d.addProperty("shop_cat_id", toInt(shopCat));
        d.addProperty("shopCatTree", path("shop_cats", shopCat));
        JsonObject sup = find("suppliers", "supplier_id", s(g, "supplier_id"));
        if (sup != null) {
            d.add("supplier", obj("supplier_id", s(sup, "supplier_id"), "supplier_name", s(sup, "supplier_name")));
        }
        JsonObject brand = find("brands", "brand_id", s(g, "brand_id"));
        d.add("brand", obj("brand_id", s(g, "brand_id"), "brand_name", brand == null ? "" : s(brand, "brand_name")));
        JsonObject t = find("freight_templates", "template_id", s(g, "dlytmpl_id"));
        if (t != null) d.add("dlytmpls", obj("template_id", i(t, "template_id"), "name", s(t, "name")));
        JsonArray natures = new JsonArray();
        for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("nature_props").entrySet()) {
            JsonObject pr = find("props", "prop_id", e.getKey());
            String valueId = e.getValue().getAsString();
            String value = "";
            if (pr != null) {
                for (JsonElement v : pr.getAsJsonArray("values")) {
                    if (s(v.getAsJsonObject(), "value_id").equals(valueId)) value = s(v.getAsJsonObject(), "value");
                }
            }
            natures.add(obj("prop_id", toInt(e.getKey()), "prop_name", pr == null ? "" : s(pr, "prop_name"),
                    "prop_value_id", toInt(valueId), "prop_value", value));
        }
        d.add("natureProps", natures);
        return d;
    }

    private static JsonObject specIndex(JsonObject g) {
        JsonArray keys = new JsonArray();
        JsonObject products = new JsonObject();
        for (Map.Entry<String, JsonElement> e : g.getAsJsonObject("skus").entrySet()) {
            JsonObject sku = e.getValue().getAsJsonObject();
            JsonObject row = new JsonObject();
            for (String k : new String[]{"sku_id", "price", "mkt_price", "cost_price", "store", "spec_desc"}) {
                row.add(k, sku.get(k));
            }
            StringBuilder info = new StringBuilder();
            JsonObject values = sku.getAsJsonObject("spec_desc").getAsJsonObject("spec_value");
            if (values != null) {
                for (Map.Entry<String, JsonElement> v : values.entrySet()) {
                    info.append(info.length() > 0 ? "  " : "").append(v.getValue().getAsString());
                }
            }
            row.addProperty("spec_info", info.toString());
            keys.add(e.getKey());
            products.add(e.getKey(), row);
        }
        JsonObject m = new JsonObject();
        m.add("unique_id", keys);
        m.add("products", products);
        return m;
    }

    // ---------------------------------------------------------------- orders

    private static final String[] ORDER_STATUS = {"", "WAIT_SELLER_SEND_GOODS", "WAIT_BUYER_CONFIRM_GOODS", "TRADE_FINISHED"};

    private static JsonObject orderList(Req r) {
        String status = r.p.containsKey("status") ? r.p.get("status") : "";
        if (status.matches("[1-3]")) status = ORDER_STATUS[Integer.parseInt(status)];
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject o : byTime(list("trades"), "created_time")) {
            if ((status.length() == 0 || status.equals(s(o, "status"))) && mine(r, o) && filter(r, o) && today(r, o)) {
                rows.add(orderRow(o));
            }
        }
        return ok(r, page(r, rows, "list"));
    }

    private static JsonObject afterSalesList(Req r) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonObject a : byTime(list("aftersales"), "aftersales_time")) {
            JsonObject o = find("trades", "tid", s(a, "tid"));
            if (o != null && mine(r, o) && filter(r, o) && today(r, o)) {
                JsonObject row = orderRow(o);
                for (String k : new String[]{"aftersales_bn", "aftersales_type", "aftersales_status", "reason",
                        "aftersales_time"}) {
                    row.add(k, a.get(k));
                }
                rows.add(row);
            }
        }
        return ok(r, page(r, rows, "list"));
    }

    private static boolean today(Req r, JsonObject o) {
        return !"1".equals(r.p.get("is_today")) || l(o, "created_time") >= at(0, "00:00");
    }

    private static double orderFee(JsonObject o) {
        double sum = d(o, "post_fee");
        for (JsonElement e : o.getAsJsonArray("orders")) {
            sum += d(e.getAsJsonObject(), "price") * i(e.getAsJsonObject(), "num");
        }
        return sum;
    }

    private static JsonObject orderRow(JsonObject o) {
        JsonObject row = new JsonObject();
        for (String k : new String[]{"tid", "status", "created_time", "pay_time", "post_fee", "supplier_id",
                "receiver_name", "receiver_mobile", "receiver_address"}) {
            row.add(k, o.get(k));
        }
        row.addProperty("supplier_name", supplierName(o));
        JsonArray items = new JsonArray();
        int num = 0;
        for (JsonElement e : o.getAsJsonArray("orders")) {
            JsonObject it = e.getAsJsonObject().deepCopy();
            it.addProperty("total_fee", money(String.valueOf(d(it, "price") * i(it, "num"))));
            num += i(it, "num");
            items.add(it);
        }
        JsonObject first = items.size() > 0 ? items.get(0).getAsJsonObject() : new JsonObject();
        for (String k : new String[]{"title", "pic_path", "spec_nature_info", "price"}) row.addProperty(k, s(first, k));
        row.addProperty("num", num);
        row.addProperty("total_fee", money(String.valueOf(orderFee(o))));
        row.addProperty("payment", s(row, "total_fee"));
        row.add("orders", items);
        return row;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(Req r, JsonElement message) {
        return answer(r, 0, message);
    }

    private static JsonObject fail(Req r, int error, String text) {
        return answer(r, error, new JsonPrimitive(text));
    }

    private static JsonObject answer(Req r, int error, JsonElement message) {
        JsonObject a = new JsonObject();
        a.addProperty("error", error);
        a.add("message", message);
        a.addProperty("sess_id", r.session == null ? "" : r.sessId);
        a.addProperty("expires", r.session == null ? now() + SESSION_SECONDS : l(r.session, "expires"));
        return a;
    }

    private static boolean isSupplier(Req r) {
        return "syssupplier".equals(s(r.account, "account_type"));
    }

    /** A supplier account sees only rows of its own supplier; a shop sees all. */
    private static boolean mine(Req r, JsonObject row) {
        return !isSupplier(r) || s(r.account, "supplier_id").equals(s(row, "supplier_id"));
    }

    /** The request's supplier_id filter ("" or missing = all). */
    private static boolean filter(Req r, JsonObject row) {
        String sid = r.p.get("supplier_id");
        return sid == null || sid.length() == 0 || sid.equals(s(row, "supplier_id"));
    }

    private static JsonObject page(Req r, List<JsonObject> rows, String key) {
        int no = Math.max(1, toInt(r.p.get("page_no")));
        int size = r.p.containsKey("page_size") && toInt(r.p.get("page_size")) > 0 ? toInt(r.p.get("page_size")) : 10;
        JsonArray a = new JsonArray();
        for (int k = (no - 1) * size; k < rows.size() && k < no * size; k++) a.add(rows.get(k));
        JsonObject m = obj("count", rows.size());
        m.add(key, a);
        return m;
    }

    private static List<JsonObject> byTime(List<JsonObject> rows, final String key) {
        Collections.sort(rows, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(l(b, key), l(a, key));
            }
        });
        return rows;
    }

    private static String supplierName(JsonObject row) {
        JsonObject sup = find("suppliers", "supplier_id", s(row, "supplier_id"));
        return sup == null ? "" : s(sup, "supplier_name");
    }

    private static String path(String table, String id) {
        JsonObject c = find(table, "cat_id", id);
        if (c == null) return "";
        String up = i(c, "parent_id") == 0 ? "" : path(table, s(c, "parent_id"));
        return up.length() == 0 ? s(c, "cat_name") : up + "/" + s(c, "cat_name");
    }

    private static int level(JsonObject cat) {
        return i(cat, "parent_id") == 0 ? 1 : 1 + level(find("platform_cats", "cat_id", s(cat, "parent_id")));
    }

    private static List<JsonObject> list(String table) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (JsonElement e : state.getAsJsonArray(table)) rows.add(e.getAsJsonObject());
        return rows;
    }

    private static JsonObject find(String table, String key, String value) {
        for (JsonObject o : list(table)) if (value != null && s(o, key).equals(value)) return o;
        return null;
    }

    private static int nextId(String table, String key) {
        int max = 0;
        for (JsonObject o : list(table)) max = Math.max(max, i(o, key));
        return max + 1;
    }

    private static boolean contains(JsonArray a, String value) {
        for (JsonElement e : a) if (e.getAsString().equals(value)) return true;
        return false;
    }

    /** Builds an object from key, value pairs. */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int k = 0; k < kv.length; k += 2) {
            Object v = kv[k + 1];
            if (v instanceof JsonElement) {
                o.add((String) kv[k], (JsonElement) v);
            } else if (v instanceof Number) {
                o.addProperty((String) kv[k], (Number) v);
            } else if (v instanceof Boolean) {
                o.addProperty((String) kv[k], (Boolean) v);
            } else {
                o.addProperty((String) kv[k], String.valueOf(v));
            }
        }
        return o;
    }

    /** A field as text ("" when missing or null; numbers without a needless ".0"). */
    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        if (e == null || e.isJsonNull()) return "";
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            double v = e.getAsDouble();
            return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
        }
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static long l(JsonObject o, String k) {
        return (long) d(o, k);
    }

    private static int i(JsonObject o, String k) {
        return (int) d(o, k);
    }

    private static double d(JsonObject o, String k) {
        try {
            return Double.parseDouble(s(o, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static int toInt(String v) {
        try {
            return (int) Double.parseDouble(v);
        } catch (Exception e) {
            return 0;
        }
    }

    /** "12.5" -> "12.50"; "" or not a number -> "". */
    private static String money(String v) {
        try {
            return String.format(java.util.Locale.US, "%.2f", Double.parseDouble(v.trim()));
        } catch (Exception e) {
            return "";
        }
    }

    private static double round(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Unix seconds of HH:mm on the day that is `day` days from today. */
    private static long at(int day, String hm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        c.add(Calendar.DAY_OF_MONTH, day);
        String[] parts = hm.split(":");
        c.set(Calendar.HOUR_OF_DAY, toInt(parts[0]));
        c.set(Calendar.MINUTE, parts.length > 1 ? toInt(parts[1]) : 0);
        return c.getTimeInMillis() / 1000;
    }

    private static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
        return sb.toString();
    }

    private static String encode(byte[] bytes) {
        return java.util.Base64.getEncoder().encodeToString(bytes);
    }

    private static byte[] decode(String text) {
        return java.util.Base64.getDecoder().decode(text);
    }
}
