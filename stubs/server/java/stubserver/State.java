package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;

/**
 * Stand-in backend (stubs/server): the server's whole state, in memory. Each top-level array of
 * seed.json is a table of rows (maps), each top-level object a setting; handlers read and change them.
 * Times in the seed ({@code addtime}, {@code endtime}) below 10^9 count seconds from the start (negative: before it).
 */
public class State {
    public final String base;
    public final Map<String, List<Map<String, Object>>> tables = new LinkedHashMap<String, List<Map<String, Object>>>();
    public final Map<String, Map<String, Object>> settings = new LinkedHashMap<String, Map<String, Object>>();
    /** Uploaded files by the path they are served at. */
    public final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** SMS codes by "mobile:type"; the server's log stands in for the SMS. */
    public final Map<String, String> captchas = new HashMap<String, String>();
    private final Random random = new Random();
    private final long started = System.currentTimeMillis() / 1000;

    State(String base) {
        this.base = base;
    }

    /** Reads seed.json from the class path (stubs/server is a test resource directory), else from stubs/server/. */
    @SuppressWarnings("unchecked")
    static State load(String base) {
        State st = new State(base);
        Map<String, Object> seed = (Map<String, Object>) Json.parse(readSeed());
        for (Map.Entry<String, Object> e : seed.entrySet()) {
            if (e.getValue() instanceof List) {
                List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
                for (Object o : (List<Object>) e.getValue()) {
                    Map<String, Object> row = (Map<String, Object>) o;
                    for (String k : new String[]{"addtime", "endtime"}) {
                        if (row.get(k) instanceof Number && Math.abs(l(row, k)) < 1000000000L) row.put(k, st.started + l(row, k));
                    }
                    rows.add(row);
                }
                st.tables.put(e.getKey(), rows);
            } else if (e.getValue() instanceof Map) {
                st.settings.put(e.getKey(), (Map<String, Object>) e.getValue());
            }
        }
        return st;
    }

    private static String readSeed() {
        try {
            InputStream in = State.class.getResourceAsStream("/seed.json");
            if (in == null) in = new FileInputStream(new File("stubs/server/seed.json"));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
            in.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException("stub server: no seed.json", e);
        }
    }

    // ---- tables ----

    public List<Map<String, Object>> table(String name) {
        List<Map<String, Object>> t = tables.get(name);
        if (t == null) {
            t = new ArrayList<Map<String, Object>>();
            tables.put(name, t);
        }
        return t;
    }

    public Map<String, Object> setting(String name) {
        Map<String, Object> m = settings.get(name);
        return m == null ? new LinkedHashMap<String, Object>() : m;
    }

    public synchronized Map<String, Object> find(String table, String key, long value) {
        for (Map<String, Object> row : table(table)) {
            if (row.get(key) != null && l(row, key) == value) return row;
        }
        return null;
    }

    /** Locks the state, as each request's handling does, so that a test's read meets no change half made. */
    public synchronized List<Map<String, Object>> select(String table, Predicate<Map<String, Object>> p) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> row : table(table)) {
            if (p.test(row)) out.add(row);
        }
        return out;
    }

    public int count(String table, Predicate<Map<String, Object>> p) {
        return select(table, p).size();
    }

    /** Adds a row with the next free id under key. */
    public Map<String, Object> insert(String table, String key, Map<String, Object> row) {
        long max = 0;
        for (Map<String, Object> r : table(table)) max = Math.max(max, l(r, key));
        row.put(key, max + 1);
        table(table).add(row);
        return row;
    }

    public Map<String, Object> user(long uid) {
        return uid <= 0 ? null : find("users", "uid", uid);
    }

    public Map<String, Object> userByMobile(String mobile) {
        for (Map<String, Object> u : table("users")) {
            if (mobile.length() > 0 && mobile.equals(s(u, "mobile"))) return u;
        }
        return null;
    }

    /** A new random SMS code for (mobile, type), kept until used. */
    public String newCaptcha(String mobile, int type) {
        String code = String.format("%06d", random.nextInt(1000000));
        captchas.put(mobile + ":" + type, code);
        return code;
    }

    /** The code last sent to mobile for type (1 register, 3 bind mobile, 5 reset password), or null. */
    public String captcha(String mobile, int type) {
        return captchas.get(mobile + ":" + type);
    }

    public String randomHex(int len) {
        StringBuilder sb = new StringBuilder();
        while (sb.length() < len) sb.append(Integer.toHexString(random.nextInt(16)));
        return sb.toString();
    }

    // ---- balances: coins come from the server's rules (check-in, tasks, rewards), cash only from tests ----

    /** Adds n coins (negative: spends) to uid, logged so that day_coin counts today's gains. */
    public void addCoin(long uid, long n, String why) {
        Map<String, Object> u = user(uid);
        if (u == null) return;
        u.put("coin", l(u, "coin") + n);
        table("coin_log").add(map("uid", uid, "coin", n, "why", why, "addtime", now()));
    }

    /** Coins uid gained today. */
    public long dayCoin(long uid) {
        long sum = 0;
        for (Map<String, Object> c : table("coin_log")) {
            if (l(c, "uid") == uid && l(c, "coin") > 0 && today(l(c, "addtime"))) sum += l(c, "coin");
        }
        return sum;
    }

    /** A test's own setting of a user's cash balance (yuan); balances start at 0. */
    public void setCash(long uid, double cash) {
        user(uid).put("cash", cash);
    }

    /** A test's own setting of a user's coins. */
    public void setCoin(long uid, long coin) {
        user(uid).put("coin", coin);
    }

    /** A test's own setting of a user's live coins (魔晶). */
    public void setLiveCoin(long uid, long liveCoin) {
        user(uid).put("live_coin", liveCoin);
    }

    /** The lottery codes uid holds in round id. */
    public List<String> lotteryCodes(long uid, long id) {
        List<String> out = new ArrayList<String>();
        for (Map<String, Object> g : table("lottery_logs")) {
            if (l(g, "uid") == uid && l(g, "lottery_id") == id) out.add(s(g, "code"));
        }
        return out;
    }

    // ---- values ----

    static long l(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).longValue();
        try {
            return v == null ? 0 : (long) Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static int i(Map<String, Object> m, String k) {
        return (int) l(m, k);
    }

    static double d(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Number) return ((Number) v).doubleValue();
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String s(Map<String, Object> m, String k) {
        Object v = m.get(k);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? "" : v.toString();
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(Map<String, Object> m, String k) {
        Object v = m.get(k);
        return v instanceof List ? (List<Object>) v : new ArrayList<Object>();
    }

    /** map("a", 1, "b", "x") */
    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static String money(double v) {
        return String.format(java.util.Locale.US, "%.2f", v);
    }

    /** Seed pictures are server paths ("/static/..."); answers carry full URLs. */
    public String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    List<Object> urls(List<Object> paths) {
        List<Object> out = new ArrayList<Object>();
        for (Object p : paths) out.add(url(p.toString()));
        return out;
    }

    public long now() {
        return System.currentTimeMillis() / 1000;
    }

    static String day(long t) {
        return new SimpleDateFormat("MM月dd日").format(new Date(t * 1000));
    }

    static String date(long t) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(t * 1000));
    }

    boolean today(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
        return f.format(new Date(t * 1000)).equals(f.format(new Date()));
    }

    /** Great-circle distance in km. */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** Page pagenum (1-based) of size per. */
    static <T> List<T> page(List<T> all, int pagenum, int per) {
        int from = Math.max(0, (Math.max(1, pagenum) - 1) * per);
        if (from >= all.size()) return Collections.emptyList();
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + per)));
    }

    static String cityOf(String city) {
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** Text of a post without markup and {img:URL} markers. */
    static String plain(String msg) {
        return msg.replaceAll("\\{img:[^}]*\\}", "").replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim();
    }

    // ---- views: rows as the app reads them ----

    int followType(long viewer, long uid) {
        boolean a = isFollowing(viewer, uid), b = isFollowing(uid, viewer);
        return a && b ? 2 : a ? 1 : 0;
    }

    boolean isFollowing(long uid, long fuid) {
        for (Map<String, Object> f : table("follows")) {
            if (l(f, "uid") == uid && l(f, "fuid") == fuid) return true;
        }
        return false;
    }

    /** The user as others see them, with follow state from viewer. */
    public Map<String, Object> publicUser(Map<String, Object> u, long viewer) {
        final long uid = l(u, "uid");
        return map("uid", uid, "nickname", s(u, "nickname"), "level", i(u, "level"), "avatar", url(s(u, "avatar")),
                "post_num", count("threads", t -> l(t, "uid") == uid),
                "funs_num", count("follows", f -> l(f, "fuid") == uid),
                "follow_num", count("follows", f -> l(f, "uid") == uid),
                "sex", u.containsKey("sex") ? s(u, "sex") : "0", "province", s(u, "province"), "city", s(u, "city"), "district", s(u, "district"),
                "fishing_way", s(u, "fishing_way"), "fishing_age", s(u, "fishing_age"),
                "is_follow", followType(viewer, uid));
    }

    /** The user's own complete record (login, user/getMessageNum). */
    public Map<String, Object> fullUser(Map<String, Object> u) {
        Map<String, Object> m = publicUser(u, 0);
        m.remove("is_follow");
        m.put("coin", String.valueOf(l(u, "coin")));
        m.put("scores", String.valueOf(l(u, "scores")));
        m.put("day_coin", String.valueOf(dayCoin(l(u, "uid"))));
        m.put("telphone", s(u, "mobile"));
        m.put("re_uid", l(u, "re_uid"));
        m.put("encrypt_code", s(u, "encrypt_code"));
        m.put("bind_qq", l(u, "bind_qq") > 0 ? "1" : "0");
        m.put("bind_wx", l(u, "bind_wx") > 0 ? "1" : "0");
        m.put("verify_status", l(u, "verify_status"));
        for (String k : new String[]{"live_coin", "income_coin", "income_coin_total", "expend_coin", "buid"}) m.put(k, l(u, k));
        m.put("cash", money(d(u, "cash")));
        return m;
    }

    /** Notice counts of uid. */
    public Map<String, Object> noticeCounts(final long uid) {
        Map<String, Object> u = user(uid);
        return map("message_num", count("messages", m -> l(m, "to_uid") == uid && l(m, "read") == 0),
                "replay_num", count("notices", n -> l(n, "uid") == uid && "reply".equals(s(n, "kind")) && l(n, "read") == 0),
                "like_num", count("notices", n -> l(n, "uid") == uid && "like".equals(s(n, "kind")) && l(n, "read") == 0),
                "new_fans", u == null ? 0 : l(u, "new_fans"));
    }

    boolean liked(long uid, long type, long id, long replyid) {
        for (Map<String, Object> k : table("likes")) {
            if (l(k, "uid") == uid && l(k, "type") == type && l(k, "id") == id && l(k, "replyid") == replyid) return true;
        }
        return false;
    }

    int likes(final long type, final long id, final long replyid) {
        return count("likes", k -> l(k, "type") == type && l(k, "id") == id && l(k, "replyid") == replyid);
    }

    List<Map<String, Object>> repliesOf(final long type, final long id) {
        return select("replies", r -> l(r, "type") == type && l(r, "target") == id);
    }

    Map<String, Object> cate(long id) {
        return find("categories", "id", id);
    }

    boolean moderates(long uid, Map<String, Object> cate) {
        for (Object o : list(cate, "moderators")) if (((Number) o).longValue() == uid && uid > 0) return true;
        return false;
    }

    public Map<String, Object> threadView(Map<String, Object> t, long viewer) {
        long tid = l(t, "id");
        Map<String, Object> u = user(l(t, "uid"));
        Map<String, Object> c = cate(l(t, "catid"));
        List<Object> pics = urls(list(t, "pictures"));
        Map<String, Object> m = map("id", tid, "uid", l(t, "uid"), "title", s(t, "title"),
                "nickname", u == null ? "" : s(u, "nickname"), "avatar", u == null ? "" : url(s(u, "avatar")),
                "level", u == null ? 1 : Math.max(1, i(u, "level")),
                "content", plain(s(t, "msg")), "time", day(l(t, "addtime")), "catid", l(t, "catid"),
                "cat_name", c == null ? "" : s(c, "title"), "post_num", repliesOf(1, tid).size(),
                "goodusernum", likes(1, tid, 0), "click_num", l(t, "click_num"), "city", s(t, "city"),
                "is_cream", l(t, "is_cream"), "pictures_num", pics.size(), "pictures", pics,
                "recommended", liked(viewer, 1, tid, 0) ? 1 : 0, "video", s(t, "video"),
                "post_del", viewer > 0 && viewer == l(t, "uid") && l(t, "del_request") == 0 ? 1 : 0,
                "is_banzhu", c != null && moderates(viewer, c) ? 1 : 0);
        return m;
    }

    public Map<String, Object> replyView(Map<String, Object> r) {
        Map<String, Object> u = user(l(r, "uid"));
        String text = s(r, "msg");
        return map("id", l(r, "id"), "time", day(l(r, "addtime")), "userid", l(r, "uid"),
                "nickname", u == null ? "" : s(u, "nickname"), "avatar", u == null ? "" : url(s(u, "avatar")),
                "level", u == null ? 1 : Math.max(1, i(u, "level")), "replymsg", text, "msg", text,
                "score", l(r, "score"), "type", l(r, "type"), "fid", l(r, "target"), "postid", l(r, "id"),
                "pictures", urls(list(r, "pictures")));
    }

    public Map<String, Object> cateView(final Map<String, Object> c) {
        final long id = l(c, "id");
        return map("id", id, "title", s(c, "title"), "desc", s(c, "desc"), "icon", url(s(c, "icon")),
                "day_num", String.valueOf(count("threads", t -> l(t, "catid") == id && today(l(t, "addtime")))));
    }

    /** A fishing spot (table diaodian, type 2) or a tackle store (table stores, type 6). */
    public Map<String, Object> pondView(Map<String, Object> p, int type, long viewer, double lat, double lng) {
        long id = l(p, "id");
        List<Map<String, Object>> reviews = repliesOf(type, id);
        int score = i(p, "score_fish"), n = 0, sum = 0;
        for (Map<String, Object> r : reviews) if (l(r, "score") > 0) { sum += i(r, "score"); n++; }
        if (n > 0) score = Math.round((float) sum / n);
        Map<String, Object> m = map("id", id, "name", s(p, "name"), "address", s(p, "address"),
                "contents", s(p, "contents"), "telephone", s(p, "telephone"), "score_fish", score,
                "fisrtpic", url(s(p, "pic")), "longt", s(p, "longt"), "lat", s(p, "lat"),
                "replynum", reviews.size(), "state", p.containsKey("state") ? l(p, "state") : 2,
                "is_follow", faved(viewer, type, id) ? 1 : 0, "recommended", liked(viewer, type, id, 0) ? 1 : 0);
        if (type == 2) m.put("paytypename", s(p, "paytypename"));
        if (lat != 0 || lng != 0) m.put("distance", money(km(lat, lng, d(p, "lat"), d(p, "longt"))));
        return m;
    }

    /** A spot or store that passed review (state 0 pending, -1 rejected). */
    static boolean approved(Map<String, Object> p) {
        return !p.containsKey("state") || l(p, "state") > 0;
    }

    boolean faved(long uid, long type, long id) {
        for (Map<String, Object> f : table("favorites")) {
            if (l(f, "uid") == uid && l(f, "type") == type && l(f, "id") == id) return true;
        }
        return false;
    }

    /** The product with its first SKU's prices; withSku adds pd_id/model of it, full adds pics and SKUs. */
    public Map<String, Object> productView(Map<String, Object> p, boolean withSku, boolean full) {
        List<Object> skus = list(p, "skus");
        Map<String, Object> sku = skus.isEmpty() ? map() : asMap(skus.get(0));
        final long pid = l(p, "pid");
        Map<String, Object> m = map("pid", pid, "name", s(p, "name"), "first_pic", url(s(p, "first_pic")),
                "post_num", count("replies", r -> l(r, "type") == 5 && l(r, "pid") == pid),
                "cateid", l(p, "cateid"), "ori_price", money(d(sku, "ori_price")), "sell_price", money(d(sku, "sell_price")),
                "sell_month", l(p, "sell_month"));
        if (withSku) {
            m.put("pd_id", l(sku, "pd_id"));
            m.put("model", s(sku, "model"));
            m.put("pic", url(s(sku, "pic")));
        }
        if (full) {
            m.put("pics", urls(list(p, "pics")));
            List<Object> out = new ArrayList<Object>();
            for (Object o : skus) out.add(skuView(asMap(o)));
            m.put("list", out);
        }
        return m;
    }

    Map<String, Object> skuView(Map<String, Object> k) {
        return map("pd_id", l(k, "pd_id"), "model", s(k, "model"), "ori_price", money(d(k, "ori_price")),
                "sell_price", money(d(k, "sell_price")), "pic", url(s(k, "pic")));
    }

    /** The product and SKU of a pd_id, or null. */
    Map<String, Object>[] sku(long pdId) {
        for (Map<String, Object> p : table("products")) {
            for (Object o : list(p, "skus")) {
                if (l(asMap(o), "pd_id") == pdId) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object>[] pair = new Map[]{p, asMap(o)};
                    return pair;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> asMap(Object o) {
        return (Map<String, Object>) o;
    }

    static Map<String, Object> ok(Object... kv) {
        Map<String, Object> m = map(kv);
        m.put("retisok", 1);
        return m;
    }

    /** A business error: HTTP 200, retisok 0 and the message under every key the callers read. */
    static Map<String, Object> fail(String msg) {
        return map("retisok", 0, "message", msg, "retmessage", msg, "msg", msg, "error", msg);
    }
}
