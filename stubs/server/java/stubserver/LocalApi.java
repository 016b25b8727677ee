/*
 * Spots and stores share one set of handlers, picked by a type number: 2 uses the diaodian table
 * and 6 uses stores. ponds keeps approved rows within the radius that match the type, pay and
 * verification filters. It sorts them by distance unless price, addtime or hot is asked for, then
 * pages them through State.pondView. add stores a new row with state 0, which detail shows only to
 * its submitter until it is approved. The remaining routes read favourites, reviews, reports, kept
 * weather days and users with a known position.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.State.d;
import static stubserver.State.fail;
import static stubserver.State.l;
import static stubserver.State.list;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): fishing spots (diaodian), tackle stores, weather pages, nearby anglers, favourite places. */
class LocalApi {
    static final int PER_PAGE = 10;
    private final State st;

    LocalApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("diaodian", r -> ponds(r, 2));
        s.route("store", r -> ponds(r, 6));
        s.route("diaodian/detail", r -> detail(r, 2));
        s.route("store/detail", r -> detail(r, 6));
        s.route("diaodian/add", r -> add(r, 2));
        s.route("store/add", r -> add(r, 6));
        s.route("diaodian/replylist", this::replyList);
        s.route("feedback/add", this::feedback);
        s.route("fav/my", this::favMy);
        s.route("weather/getday", this::weatherDays);
        s.route("weather/getPic", this::weatherPic);
        s.route("friend/getFriendSide", this::nearbyAnglers);
    }

    static String table(int type) {
        return type == 2 ? "diaodian" : "stores";
    }

    /** A spot's price for sorting: "免费" 0, else the first number of its pay type. */
    static double price(Map<String, Object> p) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\d+(\\.\\d+)?").matcher(s(p, "paytypename"));
        return m.find() ? Double.parseDouble(m.group()) : 0;
    }

    /**
     * List form: uid, longt, lat, length (radius km), sort (length | price | addtime | hot), type (one of a spot's
     * space-separated types), pay_type
     * (spots; "收费": any but free), isrenzhen (stores), pagenum. Nearby form: long or longt, lat, perpage, filter_id (left out).
     */
    Object ponds(StubServer.Req r, final int type) {
        final double lat = r.dbl("lat", 0), lng = r.has("longt") ? r.dbl("longt", 0) : r.dbl("long", 0);
        final double radius = r.dbl("length", 0);
        final long skip = r.num("filter_id", 0);
        final String kind = r.str("type"), pay = r.str("pay_type"), verified = r.str("isrenzhen");
        List<Map<String, Object>> all = st.select(table(type), p -> State.approved(p) && l(p, "id") != skip
                && (radius <= 0 || State.km(lat, lng, d(p, "lat"), d(p, "longt")) <= radius)
                && (type != 2 || kind.isEmpty() || java.util.Arrays.asList(s(p, "typename").split(" ")).contains(kind))
                && (type != 2 || pay.isEmpty() || pay.equals(s(p, "paytypename")) || "收费".equals(pay) && price(p) > 0)
                && (type != 6 || verified.isEmpty() || verified.equals(String.valueOf(l(p, "isrenzhen")))));
        String sort = r.str("sort");
        Comparator<Map<String, Object>> by = "price".equals(sort) ? Comparator.comparingDouble(LocalApi::price)
                : "addtime".equals(sort) ? Comparator.comparingLong((Map<String, Object> p) -> -l(p, "addtime"))
                : "hot".equals(sort) ? Comparator.comparingInt((Map<String, Object> p) -> -(st.repliesOf(type, l(p, "id")).size() + st.likes(type, l(p, "id"), 0)))
                : Comparator.comparingDouble((Map<String, Object> p) -> State.km(lat, lng, d(p, "lat"), d(p, "longt")));
        all.sort(by);
        int per = r.has("perpage") ? Math.max(1, r.num("perpage", PER_PAGE)) : PER_PAGE;
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : State.page(all, r.num("pagenum", 1), per)) out.add(st.pondView(p, type, r.num("uid", 0), lat, lng));
        return map("pondslist", out);
    }

    static String stateDesc(Map<String, Object> p) {
        long state = p.containsKey("state") ? l(p, "state") : 2;
        return state == 0 ? "等待审核" : state < 0 ? "审核未通过" : "已审核";
    }

    /** uid, id: the place at top level with pictures, latest reviews and phone numbers; pending ones only for their submitter. */
    Object detail(StubServer.Req r, int type) {
        Map<String, Object> p = st.find(table(type), "id", r.num("id", 0));
        long uid = r.num("uid", 0);
        if (p == null || !State.approved(p) && l(p, "uid") != uid) return fail("不存在或还在审核中");
        Map<String, Object> v = st.pondView(p, type, uid, 0, 0);
        v.put("state_desc", stateDesc(p));
        v.put("piclist", st.urls(list(p, "piclist")));
        List<Map<String, Object>> reps = st.repliesOf(type, l(p, "id"));
        reps.sort(Comparator.comparingLong((Map<String, Object> x) -> l(x, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : State.page(reps, 1, 3)) out.add(st.replyView(x));
        v.put("replylist", out);
        List<Object> phones = new ArrayList<Object>();
        for (String t : s(p, "telephone").split("[,，/ ]+")) if (!t.isEmpty()) phones.add(t);
        v.put("telephone_list", phones);
        if (type == 2) {
            v.put("typename", s(p, "typename"));
            v.put("fishes", s(p, "fishes"));
        }
        return v;
    }

    /** uid, name, content, province, city, district, address, longt, lat, contacter, telphone, (typename, paytypename, fishes), pic, tmp_tid, role: waits for review. */
    Object add(StubServer.Req r, int type) {
        long uid = r.num("uid", 0);
        if (st.user(uid) == null) return fail("请先登录");
        if (r.str("name").isEmpty() || r.str("address").isEmpty()) return fail("名称和地址不能为空");
        if (!r.has("lat") || !r.has("longt")) return fail("请在地图上选择位置");
        List<Object> pics = new ArrayList<Object>();
        long tmp = r.num("tmp_tid", 0);
        for (Map<String, Object> u : st.table("uploads")) {
            if (tmp > 0 && l(u, "uid") == uid && l(u, "tid") == tmp) pics.add(s(u, "path"));
        }
        String pic = r.str("pic").startsWith(st.base) ? r.str("pic").substring(st.base.length()) : r.str("pic");
        if (pic.isEmpty() && !pics.isEmpty()) pic = pics.get(0).toString();
        if (!pic.isEmpty() && !pics.contains(pic)) pics.add(0, pic);
        Map<String, Object> p = map("uid", uid, "name", r.str("name"), "contents", r.str("content"), "province", r.str("province"),
                "city", State.cityOf(r.str("city")), "district", r.str("district"), "address", r.str("address"),
                "longt", r.str("longt"), "lat", r.str("lat"), "contacter", r.str("contacter"), "telephone", r.str("telphone"),
                "pic", pic, "piclist", pics, "score_fish", 0, "state", 0, "role", (long) r.num("role", 0), "addtime", st.now());
        if (type == 2) {
            p.put("typename", r.str("typename"));
            p.put("paytypename", r.str("paytypename"));
            p.put("fishes", r.str("fishes"));
        } else {
            p.put("isrenzhen", 0);
        }
        st.insert(table(type), "id", p);
        return ok("message", "提交成功，等待审核", "id", p.get("id"));
    }

    /** uid, id, type (2 | 6), page, perpage: the reviews, newest first. */
    Object replyList(StubServer.Req r) {
        List<Map<String, Object>> reps = st.repliesOf(r.num("type", 2), r.num("id", 0));
        reps.sort(Comparator.comparingLong((Map<String, Object> x) -> l(x, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : State.page(reps, r.num("page", 1), Math.max(1, r.num("perpage", PER_PAGE)))) out.add(st.replyView(x));
        return map("replylist", out);
    }

    /** uid, tid (the spot or store), type, msg: an error report. */
    Object feedback(StubServer.Req r) {
        long uid = r.num("uid", 0);
        int type = r.num("type", 2);
        if (st.user(uid) == null) return fail("请先登录");
        if (st.find(table(type), "id", r.num("tid", 0)) == null) return fail("内容不存在");
        if (r.str("msg").isEmpty()) return fail("请选择反馈内容");
        st.table("reports").add(map("uid", uid, "type", type == 2 ? "diaodian" : "store", "id", (long) r.num("tid", 0),
                "msg", r.str("msg"), "addtime", st.now()));
        return ok("retmessage", "感谢反馈，我们会尽快核实");
    }

    /** uid, type (2 | 6), page, longt, lat: the favourite spots or stores with their distance. */
    Object favMy(StubServer.Req r) {
        long uid = r.num("uid", 0);
        int type = r.num("type", 2);
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : st.table("favorites")) {
            Map<String, Object> p = l(f, "uid") == uid && l(f, "type") == type ? st.find(table(type), "id", l(f, "id")) : null;
            if (p != null) all.add(0, p);
        }
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : State.page(all, r.num("page", 1), PER_PAGE)) {
            out.add(st.pondView(p, type, uid, r.dbl("lat", 0), r.dbl("longt", 0)));
        }
        return map("list", out);
    }

    /** city: the kept days of the city's weather, dated from today. */
    Object weatherDays(StubServer.Req r) {
        Map<String, Object> w = new UserApi(st).weatherOf(r.str("city"));
        List<Object> out = new ArrayList<Object>();
        if (w == null) return map("list", out);
        long t = st.now();
        for (Object o : list(w, "days")) {
            Map<String, Object> day = new java.util.LinkedHashMap<String, Object>(State.asMap(o));
            day.put("day", new SimpleDateFormat("yyyy-MM-dd").format(new Date(t * 1000)));
            out.add(day);
            t += 86400;
        }
        return map("list", out);
    }

    /** code: the background picture of a weather condition. */
    Object weatherPic(StubServer.Req r) {
        String code = r.str("code").replaceAll("[^0-9]", "");
        return map("code", 200, "pic", st.url("/static/weather" + (code.isEmpty() ? "100" : code) + ".png"));
    }

    static String distance(double km) {
        return km < 1 ? Math.round(km * 1000) + "米" : State.money(km).replaceAll("\\.?0+$", "") + "公里";
    }

    /** uid, longt, lat, length (page size), pagenum: anglers with a known position, nearest first. */
    Object nearbyAnglers(StubServer.Req r) {
        final long uid = r.num("uid", 0);
        final double lat = r.dbl("lat", 0), lng = r.dbl("longt", 0);
        List<Map<String, Object>> all = st.select("users", u -> l(u, "uid") > 0 && l(u, "uid") != uid
                && !s(u, "lat").isEmpty() && !s(u, "longt").isEmpty());
        all.sort(Comparator.comparingDouble((Map<String, Object> u) -> State.km(lat, lng, d(u, "lat"), d(u, "longt"))));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> u : State.page(all, r.num("pagenum", 1), Math.max(1, r.num("length", PER_PAGE)))) {
            Map<String, Object> m = st.publicUser(u, uid);
            m.put("distance", distance(State.km(lat, lng, d(u, "lat"), d(u, "longt"))));
            m.put("follow_type", m.get("is_follow"));
            out.add(m);
        }
        return map("list", out);
    }
}
