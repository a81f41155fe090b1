// Stand-in for the game's sign-in / billing server (every path of KLWSDKURLMsg, GET /ad/init and the pages
// /sdk/kagree and /sdk/notice/klwbuy), which can't be had here; it also stands in for the SMS gateway by
// printing each code it "sends" as "SMS <mobile> <code>". State lives in memory; nothing gets paid.
// Run: java stubs/backend/BackendServer.java <appKey> <passwordKey> <keystore.jks> <storepass>  (ports 80, 443)
import com.sun.net.httpserver.*;
import java.io.*;
import java.math.BigInteger;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.*;
import java.time.LocalDate;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.*;
import javax.net.ssl.*;

public class BackendServer {
    static class No extends RuntimeException { final int code; No(int code, String msg) { super(msg); this.code = code; } }

    static class Account {
        String userId, username, password, token = "", mobile = "", realname = "", idno = "", payPassword = "";
        double balance;                                   // wallet, 0 for a new account
        final List<Map<String, Object>> subs = new ArrayList<>();
        final Set<Integer> coupons = new TreeSet<>(), usedCoupons = new HashSet<>();
        final Map<Integer, String> giftCodes = new TreeMap<>();
    }

    static String appKey, pwdKey, host;
    static final SecureRandom RND = new SecureRandom();
    static final Map<Integer, Map<String, String>> devices = new HashMap<>();
    static final Map<String, Account> accounts = new LinkedHashMap<>();   // by userId
    static final Map<String, String> smsCodes = new HashMap<>();           // mobile -> code
    static final Map<String, String> tokens = new HashMap<>();             // one-time token -> purpose:subject
    static final Map<String, Map<String, Object>> orders = new LinkedHashMap<>();
    static final List<Map<String, String>> roles = new ArrayList<>();
    static int nextDevice = 10001, nextUser = 100001, nextSub = 1, nextOrder = 1;
    // catalogues: ad configs (id -> app name, channel), coupons {id, amount, title, days}, gifts {id, type, title, desc, days}
    static final Map<String, String[]> ADS = Map.of("678", new String[]{"gbcq", "kuailaiwan595"});
    static final Object[][] COUPONS = {{1, "1", "1 yuan off", 30}, {2, "5", "5 yuan off from 30", 30}, {3, "10", "10 yuan off from 68", 15}};
    static final Object[][] GIFTS = {{1, 1, "Limited pack", "100 diamonds", 7}, {2, 0, "Starter pack", "1000 gold", 30}, {3, 0, "VIP pack", "VIP mount", 30}};
    static final Map<Integer, Integer> giftLeft = new HashMap<>(Map.of(1, 100, 2, 500, 3, 0));
    static final String PAY_LIST = "2,3", WX_MODE = "MWEB";

    // ---- helpers ----
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) r.put((String) kv[i], kv[i + 1]);
        return r;
    }
    static Map<String, Object> ok(Object... kv) { Map<String, Object> r = m("code", 200, "message", "success"); r.putAll(m(kv)); return r; }
    static String md5(String s) {
        try { return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))); }
        catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
    static String hex() { return String.format("%032x", new BigInteger(128, RND)); }
    static String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }
    static String need(Map<String, String> p, String k) {
        String v = p.get(k);
        if (v == null || v.isBlank() || v.equals("null")) throw new No(400, k + " missing");
        return v.trim();
    }
    static String mobile(Map<String, String> p) {
        String v = need(p, "mobile");
        if (!v.matches("1\\d{10}")) throw new No(400, "bad mobile number");
        return v;
    }
    static String newPassword(Map<String, String> p) {    // the MD5 the app sends; an empty password hashes to md5("" + key)
        String pw = need(p, "password");
        if (pw.equals(md5(pwdKey))) throw new No(400, "password empty");
        if (p.containsKey("enterPassword") && !pw.equals(p.get("enterPassword"))) throw new No(400, "passwords differ");
        return pw;
    }
    static Account user(Map<String, String> p) {
        Account a = accounts.get(need(p, "userId"));
        if (a == null) throw new No(404, "unknown user");
        return a;
    }
    static Account byName(String name) {                   // user name, or a bound phone number
        for (Account a : accounts.values()) if (a.username.equals(name) || a.mobile.equals(name)) return a;
        return null;
    }
    static Account byMobile(String mobile) {
        for (Account a : accounts.values()) if (a.mobile.equals(mobile)) return a;
        return null;
    }
    static void checkCode(String mobile, Map<String, String> p) {
        String c = smsCodes.get(mobile);
        if (c == null || !c.equals(p.get("captcha"))) throw new No(400, "wrong or missing SMS code");
        smsCodes.remove(mobile);
    }
    static String oneTime(String purpose, String subject) { String t = hex(); tokens.put(t, purpose + ":" + subject); return t; }
    static String take(Map<String, String> p, String purpose) {
        String t = need(p, "token"), v = tokens.get(t);
        if (v == null || !v.startsWith(purpose + ":")) throw new No(401, "token invalid or used");
        tokens.remove(t);
        return v.substring(purpose.length() + 1);
    }
    static Account create(String username, String password, String mobile) {
        if (username.length() < 4 || username.length() > 20) throw new No(400, "user name must have 4 to 20 characters");
        if (byName(username) != null) throw new No(409, "user name taken");
        Account a = new Account();
        a.userId = "" + nextUser++; a.username = username; a.password = password; a.mobile = mobile;
        a.subs.add(m("uid", "" + nextSub++, "nickname", "sub 1", "is_default", 1));
        accounts.put(a.userId, a);
        return a;
    }
    static Map<String, Object> login(Account a) {
        a.token = hex();
        return ok("message", "login success", "data", m("userId", a.userId, "token", a.token, "mobile", a.mobile,
                "payStatus", a.payPassword.isEmpty() ? 0 : 1, "isAuth", a.realname.isEmpty() ? 0 : 1,
                "authInfo", m("realname", a.realname, "idno", a.idno)));
    }
    static Object[] coupon(int id) {
        for (Object[] c : COUPONS) if ((int) c[0] == id) return c;
        throw new No(404, "unknown coupon");
    }
    static Map<String, Object> sub(Account a, Map<String, String> p) {
        String uid = need(p, "uid");
        for (Map<String, Object> s : a.subs) if (s.get("uid").equals(uid)) return s;
        throw new No(404, "unknown sub-account");
    }
    static double price(Map<String, String> p) {           // a product's price is the number its code ends with
        Matcher mt = Pattern.compile("(\\d+)$").matcher(need(p, "productCode"));
        if (!mt.find() || Integer.parseInt(mt.group(1)) <= 0) throw new No(404, "unknown product");
        return Integer.parseInt(mt.group(1));
    }
    static String couponId(Map<String, String> p) { String c = p.get("couponId"); return c == null || c.isEmpty() || c.equals("null") ? null : c; }
    static double due(Map<String, String> p, Account a) {   // what an order costs: top-up amount, or price less a usable coupon
        if ("1".equals(p.get("rType"))) {
            try { double v = Double.parseDouble(need(p, "productCode")); if (v > 0) return v; } catch (NumberFormatException e) { }
            throw new No(400, "bad amount");
        }
        double price = price(p);
        if (couponId(p) == null) return price;
        int id = Integer.parseInt(couponId(p));
        double off = Double.parseDouble((String) coupon(id)[1]);
        if (!a.coupons.contains(id) || a.usedCoupons.contains(id) || off >= price) throw new No(400, "coupon not usable");
        return price - off;
    }
    static Map<String, Object> order(Map<String, String> p, String via) {
        Account a = user(p);
        double amount = due(p, a);
        String no = String.format("KLW%tY%<tm%<td%06d", new Date(), nextOrder++);
        Map<String, Object> o = m("outTradeNo", no, "userId", a.userId, "via", via, "amount", amount, "status", "unpaid",
                "subject", "1".equals(p.get("rType")) ? "wallet top-up" : (int) price(p) * 10 + " ingots",
                "couponId", couponId(p), "cpOrderId", p.get("cpOrderId"));
        orders.put(no, o);
        System.out.println("ORDER " + o);
        return o;
    }
    static Map<String, Object> knownOrder(Map<String, String> p) {
        Map<String, Object> o = orders.get(need(p, "outTradeNo"));
        if (o == null || !o.get("userId").equals(user(p).userId)) throw new No(404, "unknown order");
        return o;
    }

    // ---- handlers: signed form posts (field data), then plain GETs/query posts, then pages ----
    static final Map<String, Function<Map<String, String>, Map<String, Object>>> SIGNED = new HashMap<>(), PLAIN = new HashMap<>();
    static final Map<String, Function<Map<String, String>, String>> PAGES = new HashMap<>();
    static {
        SIGNED.put("/sdk/init", p -> {
            need(p, "gameId");
            int id = 0;
            for (Map.Entry<Integer, Map<String, String>> d : devices.entrySet())   // same phone (android id / imei) keeps its id
                if (p.get("androidid") != null && Objects.equals(d.getValue().get("androidid"), p.get("androidid"))
                        && Objects.equals(d.getValue().get("imei"), p.get("imei"))) id = d.getKey();
            if (id == 0) { id = nextDevice++; p.put("deviceTime", "" + System.currentTimeMillis() / 1000); devices.put(id, p); }
            return ok("deviceId", id, "deviceTime", Integer.parseInt(devices.get(id).get("deviceTime")));
        });
        SIGNED.put("/sdk/activate", p -> {
            Map<String, String> d = devices.get(Integer.valueOf(need(p, "deviceId")));
            if (d == null) throw new No(404, "unknown device");
            d.put("activeCode", p.getOrDefault("activeCode", ""));
            return ok("suspend", 1, "notice", 1, "regInfo", m("regStatus", 1, "regMessage", "registration open"));
        });
        SIGNED.put("/sdk/login", p -> {
            Account a = byName(need(p, "username"));
            if (a == null) throw new No(404, "unknown account");
            if (!a.password.equals(need(p, "password"))) throw new No(401, "wrong password");
            return login(a);
        });
        SIGNED.put("/sdk/guest/register", p -> {
            need(p, "deviceId");
            String name, pw = String.format("%08d", RND.nextInt(100_000_000));
            do name = "yk" + (10_000_000 + RND.nextInt(90_000_000)); while (byName(name) != null);
            create(name, md5(pw + pwdKey), "");
            return ok("message", "guest registered", "data", m("username", name, "password", pw));
        });
        SIGNED.put("/sdk/user/register", p -> { create(need(p, "username"), newPassword(p), ""); return ok("message", "registered"); });
        SIGNED.put("/sdk/mobile/verify", p -> ok("mobileStatus", byMobile(mobile(p)) != null));
        SIGNED.put("/sdk/sms/code", p -> {
            String to = p.containsKey("mobile") ? mobile(p) : user(p).mobile;
            if (to.isEmpty()) throw new No(400, "no phone number bound");
            String code = String.format("%06d", RND.nextInt(1_000_000));
            smsCodes.put(to, code);
            System.out.println("SMS " + to + " " + code);
            return ok("message", "code sent");
        });
        SIGNED.put("/sdk/mobile/register/step1", p -> {
            String mob = mobile(p);
            if (byName(mob) != null) throw new No(409, "phone number taken");
            checkCode(mob, p);
            return ok("token", oneTime("reg", mob));
        });
        SIGNED.put("/sdk/mobile/register/step2", p -> {
            String pw = newPassword(p), mob = take(p, "reg");
            create(mob, pw, mob);
            return ok("message", "registered");
        });
        SIGNED.put("/sdk/captcha/login", p -> {
            String mob = need(p, "username");
            Account a = byMobile(mob);
            if (a == null) throw new No(404, "phone number not registered");
            checkCode(mob, p);
            return login(a);
        });
        SIGNED.put("/sdk/password/forgot/step1", p -> {
            Account a = byMobile(mobile(p));
            if (a == null) throw new No(404, "phone number not registered");
            checkCode(a.mobile, p);
            return ok("token", oneTime("forgot", a.userId));
        });
        SIGNED.put("/sdk/password/forgot/step2", p -> {
            String pw = newPassword(p);
            accounts.get(take(p, "forgot")).password = pw;
            return ok("message", "password set");
        });
        SIGNED.put("/sdk/password/edit", p -> {
            Account a = user(p);
            if (!a.password.equals(need(p, "oldPassword"))) throw new No(401, "wrong old password");
            a.password = newPassword(p);
            return ok("message", "password changed");
        });
        SIGNED.put("/sdk/password/forgot/pay", p -> {
            Account a = user(p);
            String pw = newPassword(p);
            if (a.mobile.isEmpty()) throw new No(400, "no phone number bound");
            checkCode(a.mobile, p);
            a.payPassword = pw;
            return ok("message", "pay password set");
        });
        SIGNED.put("/sdk/user/bind/mobile", p -> {
            Account a = byName(need(p, "username"));
            if (a == null) throw new No(404, "unknown account");
            if (!a.password.equals(need(p, "password"))) throw new No(401, "wrong password");
            String mob = mobile(p);
            if (!a.mobile.isEmpty()) throw new No(409, "a phone number is already bound");
            if (byName(mob) != null) throw new No(409, "phone number taken");
            checkCode(mob, p);
            a.mobile = mob;
            return ok("message", "phone bound");
        });
        SIGNED.put("/sdk/mobile/change/step1", p -> {
            Account a = user(p);
            if (a.mobile.isEmpty()) throw new No(400, "no phone number bound");
            checkCode(a.mobile, p);
            return ok("token", oneTime("change", a.userId));
        });
        SIGNED.put("/sdk/mobile/change/step2", p -> {
            String mob = mobile(p);
            if (byName(mob) != null) throw new No(409, "phone number taken");
            checkCode(mob, p);
            Account a = accounts.get(take(p, "change"));
            if (a.username.equals(a.mobile)) a.username = mob;   // phone-registered accounts log in with the number
            a.mobile = mob;
            return ok("message", "phone changed");
        });
        SIGNED.put("/sdk/user/bind/idno", p -> {
            Account a = user(p);
            String name = need(p, "realname"), idno = need(p, "idno").toUpperCase(), mob = mobile(p);
            if (name.length() < 2) throw new No(400, "real name too short");
            if (!idno.matches("\\d{17}[\\dX]")) throw new No(400, "bad ID number");
            if (!a.realname.isEmpty()) throw new No(409, "already verified");
            checkCode(mob, p);
            a.realname = name; a.idno = idno;
            return ok("message", "verified", "data", m("realname", name, "idno", idno));
        });
        SIGNED.put("/sdk/user/sub/list", p -> ok("data", user(p).subs));
        SIGNED.put("/sdk/user/sub/add", p -> {
            Account a = user(p);
            if (a.subs.size() >= 10) throw new No(400, "at most 10 sub-accounts");
            Map<String, Object> s = m("uid", "" + nextSub++, "nickname", "sub " + (a.subs.size() + 1), "is_default", 0);
            a.subs.add(s);
            return ok("message", "sub-account added", "data", s);
        });
        SIGNED.put("/sdk/user/sub/edit", p -> { sub(user(p), p).put("nickname", need(p, "nickname")); return ok("message", "nickname changed"); });
        SIGNED.put("/sdk/user/sub/change", p -> {
            Account a = user(p);
            Map<String, Object> s = sub(a, p);
            a.subs.forEach(x -> x.put("is_default", x == s ? 1 : 0));
            return ok("message", "switched");
        });
        SIGNED.put("/sdk/cp/list", p -> {
            Account a = user(p);
            List<Object> l = new ArrayList<>();
            for (Object[] c : COUPONS) l.add(m("couponId", c[0], "couponAmount", c[1], "title", c[2], "days", c[3],
                    "endDate", LocalDate.now().plusDays((int) c[3]).toString(),
                    "status", a.usedCoupons.contains(c[0]) ? 2 : a.coupons.contains(c[0]) ? 1 : 0));
            return ok("data", l);
        });
        SIGNED.put("/sdk/cp/receive", p -> {
            Account a = user(p);
            int id = (int) coupon(Integer.parseInt(need(p, "couponId")))[0];
            if (!a.coupons.add(id)) throw new No(409, "coupon already received");
            return ok("message", "coupon received");
        });
        SIGNED.put("/sdk/gf/list", p -> {
            Account a = user(p);
            List<Object> l = new ArrayList<>();
            for (Object[] g : GIFTS) {
                String code = a.giftCodes.get(g[0]);
                l.add(m("giftId", g[0], "type", g[1], "title", g[2], "desc", g[3], "status", code != null ? 2 : giftLeft.get(g[0]) > 0 ? 1 : 0,
                        "surplus", giftLeft.get(g[0]), "days", g[4], "code", code == null ? "" : code));
            }
            return ok("data", l);
        });
        SIGNED.put("/sdk/gf/receive/code", p -> {
            Account a = user(p);
            int id = Integer.parseInt(need(p, "giftId"));
            if (!giftLeft.containsKey(id)) throw new No(404, "unknown gift");
            if (a.giftCodes.containsKey(id)) throw new No(409, "gift already received");
            if (giftLeft.get(id) == 0) throw new No(410, "no codes left");
            giftLeft.merge(id, -1, Integer::sum);
            a.giftCodes.put(id, hex().substring(0, 12).toUpperCase());
            return ok("message", "code received");
        });
        SIGNED.put("/sdk/wall/info", p -> ok("bal", money(user(p).balance), "mlist", "6,30,68,128,328,648", "plist", PAY_LIST, "wx", WX_MODE, "amountDefault", "6"));
        // The request string differs from a real Alipay app-pay order string. Alipay expects the
        // order fields inside a biz_content JSON together with charset, sign_type, timestamp,
        // version and an RSA sign made with the merchant key. This stub sends out_trade_no,
        // total_amount and subject as flat fields and includes no signature.
        SIGNED.put("/sdk/py/al", p -> {
            Map<String, Object> o = order(p, "alipay");
            return ok("data", m("outTradeNo", o.get("outTradeNo"), "requestString", "app_id=standin&method=alipay.trade.app.pay&out_trade_no="
                    + o.get("outTradeNo") + "&total_amount=" + money((double) o.get("amount")) + "&subject=" + URLEncoder.encode((String) o.get("subject"), StandardCharsets.UTF_8)));
        });
        SIGNED.put("/sdk/py/pn", p -> ok("message", "order " + order(p, "nowpay").get("outTradeNo") + " created"));
        SIGNED.put("/sdk/py/we", p -> {
            Object no = order(p, "wechat").get("outTradeNo");
            // WeChat H5 pay returns an mweb_url on WeChat's own domain, which hands the payment
            // over to the WeChat app. This stub's URL points back at its own /sdk/py/we/h5 page,
            // which only shows the order's amount and status and takes no payment.
            return ok("data", m("outTradeNo", no, "mwebUrl", "https://" + host + "/sdk/py/we/h5?orderId=" + no));
        });
        SIGNED.put("/sdk/py/we/query", p -> {
            Map<String, Object> o = knownOrder(p);
            if (!"paid".equals(o.get("status"))) throw new No(402, "order " + o.get("outTradeNo") + " not paid");
            return ok("message", "paid");
        });
        SIGNED.put("/sdk/py/platform", p -> {
            Account a = user(p);
            if (a.payPassword.isEmpty()) throw new No(403, "pay password not set");
            if (!a.payPassword.equals(need(p, "password"))) throw new No(401, "wrong pay password");
            double amount = due(p, a);
            if (a.balance < amount) throw new No(402, "wallet balance too low");
            Map<String, Object> o = order(p, "wallet");
            a.balance -= amount;
            if (couponId(p) != null) a.usedCoupons.add(Integer.valueOf(couponId(p)));
            o.put("status", "paid");
            return ok("message", "paid");
        });
        SIGNED.put("/sdk/pt/prepare", p -> {
            Account a = user(p);
            double price = price(p);
            List<Object> l = new ArrayList<>();
            int usable = 0;
            for (int id : a.coupons) {
                if (a.usedCoupons.contains(id)) continue;
                Object[] c = coupon(id);
                boolean fits = Double.parseDouble((String) c[1]) < price;
                usable += fits ? 1 : 0;
                l.add(m("id", id, "amount", c[1], "title", c[2], "endTime", LocalDate.now().plusDays((int) c[3]).toString(), "status", fits ? 1 : 0));
            }
            return ok("data", m("productName", (int) price * 10 + " ingots", "amount", money(price), "discount", 10.0,
                    "platformAmount", money(a.balance), "plist", PAY_LIST, "wx", WX_MODE, "couponCount", usable, "coupon", l));
        });
        SIGNED.put("/sdk/order/cancel", p -> {
            Map<String, Object> o = knownOrder(p);
            if ("paid".equals(o.get("status"))) throw new No(409, "order already paid");
            o.put("status", "cancelled");
            return ok("message", "order cancelled");
        });
        PLAIN.put("/sdk/sync/role/login", q -> {
            need(q, "gameId"); need(q, "deviceId");
            roles.add(q);
            System.out.println("ROLE " + q);
            return ok("message", "role synced");
        });
        PLAIN.put("/ad/init", q -> {
            String[] ad = ADS.get(q.getOrDefault("id", ""));
            if (ad == null) throw new No(404, "unknown ad id");
            return ok("data", m("ads_sdk", 1, "value1", q.get("id"), "value2", ad[0], "value3", ad[1]));
        });
        PAGES.put("/sdk/kagree", q -> page("User agreement", "By playing you agree to the terms of service and the privacy policy of this game."));
        PAGES.put("/sdk/notice/klwbuy", q -> page("Notice", "Welcome! Server maintenance every Tuesday 06:00-08:00."));
        PAGES.put("/sdk/py/we/h5", q -> {
            Map<String, Object> o = orders.get(q.getOrDefault("orderId", ""));
            return page("WeChat Pay", o == null ? "No such order." : "Order " + o.get("outTradeNo") + ", " + money((double) o.get("amount")) + " yuan: " + o.get("status") + ".");
        });
    }
    static String page(String title, String text) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>";
    }

    // ---- protocol: form/query parsing, the data field, JSON out ----
    static Map<String, String> form(String raw) {
        Map<String, String> r = new LinkedHashMap<>();
        if (raw != null) for (String kv : raw.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) r.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
        }
        return r;
    }
    // SignUtils.moveBase64: Base64 (with line breaks and a final newline) -> chars 2..5 moved before the last 3 chars -> newlines
    // dropped -> URL-encoded. Undo it, then check sign = MD5("k=v&...key=<appKey>") over the other fields in key order.
    static Map<String, String> decode(String data) {
        if (data == null || data.isBlank()) throw new No(400, "data missing");
        if (data.contains("%")) data = URLDecoder.decode(data, StandardCharsets.UTF_8);
        String s = data.replaceAll("\\s", "");
        for (int tail = 2; tail <= 3 && s.length() >= tail + 6; tail++) {   // 2 with the trailing newline, 3 without
            int at = s.length() - tail - 4;
            try {
                String json = new String(Base64.getMimeDecoder().decode(s.substring(0, 2) + s.substring(at, at + 4) + s.substring(2, at) + s.substring(at + 4)), StandardCharsets.UTF_8).trim();
                Matcher mt = Pattern.compile("\"([^\"]*)\":\"(.*?)\"(?=,\"[^\"]*\":\"|}$)", Pattern.DOTALL).matcher(json);
                TreeMap<String, String> p = new TreeMap<>();
                while (mt.find()) p.put(mt.group(1), mt.group(2).replaceAll("\\\\(.)", "$1"));   // JSON escapes: \" and \\
                if (!json.startsWith("{") || !p.containsKey("sign")) continue;
                String sign = p.remove("sign");
                StringBuilder sb = new StringBuilder();
                p.forEach((k, v) -> { if (!v.isEmpty()) sb.append(k).append('=').append(v).append('&'); });
                if (!md5(sb + "key=" + appKey).toUpperCase().equals(sign)) throw new No(401, "sign error");
                return p;
            } catch (IllegalArgumentException e) { /* try the other placement */ }
        }
        throw new No(400, "data undecodable");
    }
    static String json(Object o) {
        if (o == null) return "null";
        if (o instanceof Number || o instanceof Boolean) return o.toString();
        if (o instanceof Map) {
            StringJoiner j = new StringJoiner(",", "{", "}");
            ((Map<?, ?>) o).forEach((k, v) -> j.add(json(k) + ":" + json(v)));
            return j.toString();
        }
        if (o instanceof Collection) {
            StringJoiner j = new StringJoiner(",", "[", "]");
            ((Collection<?>) o).forEach(v -> j.add(json(v)));
            return j.toString();
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray())
            sb.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return sb.append('"').toString();
    }

    static void serve(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().replaceAll("(.)/+$", "$1"), out, type = "application/json; charset=utf-8";
        int status = 200;
        Object code;
        String h = Optional.ofNullable(x.getRequestHeaders().getFirst("Host")).orElse("127.0.0.1");
        synchronized (BackendServer.class) {
            host = h;
            Map<String, String> q = form(x.getRequestURI().getRawQuery());
            Map<String, Object> ans;
            try {
                if (PAGES.containsKey(path)) ans = null;
                else if (PLAIN.containsKey(path)) ans = PLAIN.get(path).apply(q);
                else if (SIGNED.containsKey(path) && x.getRequestMethod().equals("POST"))
                    ans = SIGNED.get(path).apply(decode(form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)).get("data")));
                else { status = 404; throw new No(404, "no such path " + path); }
            } catch (No e) {
                ans = m("code", e.code, "message", e.getMessage());
            } catch (RuntimeException e) {
                ans = m("code", 400, "message", "bad request: " + e);
            }
            if (ans == null) { out = PAGES.get(path).apply(q); type = "text/html; charset=utf-8"; code = 200; }
            else { out = json(ans); code = ans.get("code"); }
        }
        System.out.println(x.getRequestMethod() + " " + (x instanceof HttpsExchange ? "https://" : "http://") + h + path + " -> " + code + (code.equals(200) ? "" : " " + out));
        byte[] b = out.getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, b.length);
        try (OutputStream os = x.getResponseBody()) { os.write(b); }
    }

    public static void main(String[] a) throws Exception {
        if (a.length != 4) { System.err.println("usage: java BackendServer.java <appKey> <passwordKey> <keystore.jks> <storepass>"); System.exit(2); }
        appKey = a[0]; pwdKey = a[1];
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(KeyStore.getInstance(new File(a[2]), a[3].toCharArray()), a[3].toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer s : List.of(http, https)) { s.createContext("/", BackendServer::serve); s.setExecutor(Executors.newCachedThreadPool()); s.start(); }
        System.out.println("backend stand-in on http://127.0.0.1:80 and https://127.0.0.1:443");
    }
}
