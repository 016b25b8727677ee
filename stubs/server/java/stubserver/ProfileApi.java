package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static stubserver.State.fail;
import static stubserver.State.i;
import static stubserver.State.l;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): shipping addresses, daily check-in, tasks and the coin rank. */
class ProfileApi {
    private final State st;

    ProfileApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("user/address", this::address);
        s.route("user/addAddress", r -> saveAddress(r, false));
        s.route("user/updateAddress", r -> saveAddress(r, true));
        s.route("user/delAddress", this::delAddress);
        s.route("qiandao/getStatus", this::signStatus);
        s.route("qiandao", this::sign);
        s.route("user/taskList", this::taskList);
        s.route("user/finishTask", this::finishTask);
        s.route("index/userRank", this::userRank);
    }

    static Map<String, Object> addressView(Map<String, Object> a) {
        return map("id", l(a, "id"), "consignee", s(a, "consignee"), "mobile", s(a, "mobile"), "province", s(a, "province"),
                "city", s(a, "city"), "district", s(a, "district"), "address", s(a, "address"), "zipcode", s(a, "zipcode"),
                "status", "1".equals(s(a, "status")) ? "1" : "0");
    }

    /** uid: the addresses, the default first. */
    Object address(StubServer.Req r) {
        final long uid = r.num("uid", 0);
        List<Map<String, Object>> all = st.select("addresses", a -> l(a, "uid") == uid);
        all.sort(Comparator.comparing((Map<String, Object> a) -> "1".equals(s(a, "status")) ? 0 : 1));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : all) out.add(addressView(a));
        return map("list", out);
    }

    /** uid, (id), nickname (the consignee), mobile, province, city, district, address, status ("1" default). */
    Object saveAddress(StubServer.Req r, boolean update) {
        final long uid = r.num("uid", 0);
        if (st.user(uid) == null) return fail("请先登录");
        Map<String, Object> a;
        if (update) {
            a = st.find("addresses", "id", r.num("id", 0));
            if (a == null || l(a, "uid") != uid) return fail("地址不存在");
        } else {
            a = map("uid", uid);
        }
        if (r.str("nickname").isEmpty() || r.str("mobile").isEmpty() || r.str("province").isEmpty()
                || r.str("city").isEmpty() || r.str("address").isEmpty()) return fail("请填写完整的收货信息");
        a.put("consignee", r.str("nickname"));
        for (String k : new String[]{"mobile", "province", "city", "district", "address"}) a.put(k, r.str(k));
        a.put("status", "1".equals(r.str("status")) ? "1" : "0");
        if ("1".equals(s(a, "status"))) {
            for (Map<String, Object> o : st.table("addresses")) if (l(o, "uid") == uid && o != a) o.put("status", "0");
        }
        if (!update) st.insert("addresses", "id", a);
        return ok("message", update ? "地址已修改" : "地址已添加", "address", addressView(a));
    }

    Object delAddress(StubServer.Req r) {
        Map<String, Object> a = st.find("addresses", "id", r.num("id", 0));
        if (a == null || l(a, "uid") != r.num("uid", 0)) return fail("地址不存在");
        st.table("addresses").remove(a);
        return ok("message", "地址已删除");
    }

    static String ymd(long t) {
        return new SimpleDateFormat("yyyyMMdd").format(new Date(t * 1000));
    }

    /** uid's last check-in, or null. */
    Map<String, Object> lastSign(long uid) {
        Map<String, Object> last = null;
        for (Map<String, Object> g : st.table("signs")) if (l(g, "uid") == uid) last = g;
        return last;
    }

    /** Streak days still running (last check-in today or yesterday). */
    int streak(Map<String, Object> last) {
        if (last == null) return 0;
        String day = ymd(l(last, "addtime"));
        return day.equals(ymd(st.now())) || day.equals(ymd(st.now() - 86400)) ? i(last, "streak") : 0;
    }

    /** uid: num (streak), status (1 signed today), coin (today's check-in coins). */
    Object signStatus(StubServer.Req r) {
        Map<String, Object> last = lastSign(r.num("uid", 0));
        boolean today = last != null && st.today(l(last, "addtime"));
        return ok("num", streak(last), "status", today ? 1 : 0, "coin", today ? l(last, "coin") : 0);
    }

    /** uid: one check-in a day; coins = coin + step per streak day before, at most max. */
    Object sign(StubServer.Req r) {
        long uid = r.num("uid", 0);
        if (st.user(uid) == null) return fail("请先登录");
        Map<String, Object> last = lastSign(uid);
        if (last != null && st.today(l(last, "addtime"))) {
            Map<String, Object> m = fail("今天已经签到过了");
            m.put("coin", 0);
            m.put("num", streak(last));
            return m;
        }
        int days = streak(last) + 1;
        Map<String, Object> rule = st.setting("sign");
        long coin = Math.min(l(rule, "coin") + l(rule, "step") * (days - 1), l(rule, "max"));
        st.table("signs").add(map("uid", uid, "addtime", st.now(), "streak", days, "coin", coin));
        st.addCoin(uid, coin, "sign");
        return ok("coin", coin, "num", days, "msg", "签到成功，获得" + coin + "金币");
    }

    /** Progress of task t for uid, from the server's state. */
    int progress(final long uid, Map<String, Object> t) {
        final boolean daily = l(t, "daily") > 0;
        int flag = i(t, "flag");
        switch (flag) {
            case 1004:
                return st.count("users", u -> l(u, "re_uid") == uid);
            case 1005:
                return st.count("diaodian", p -> l(p, "uid") == uid);
            case 1006:
            case 2002:
                return st.count("follows", f -> {
                    Map<String, Object> u = st.user(l(f, "fuid"));
                    return l(f, "uid") == uid && u != null && l(u, "star") > 0;
                });
            case 2001: {
                Map<String, Object> u = st.user(uid);
                return u != null && !s(u, "city").isEmpty() && !s(u, "fishing_age").isEmpty() && !s(u, "fishing_way").isEmpty() ? 1 : 0;
            }
            default:
                return st.count("threads", x -> l(x, "uid") == uid && l(x, "catid") == 11 && (!daily || st.today(l(x, "addtime"))));
        }
    }

    boolean claimed(long uid, Map<String, Object> t) {
        for (Map<String, Object> c : st.table("task_claims")) {
            if (l(c, "uid") == uid && l(c, "flag") == l(t, "flag") && (l(t, "daily") == 0 || st.today(l(c, "addtime")))) return true;
        }
        return false;
    }

    /** uid: {day_list, normal_list} with progress and claimed state. */
    Object taskList(StubServer.Req r) {
        long uid = r.num("uid", 0);
        List<Object> day = new ArrayList<Object>(), normal = new ArrayList<Object>();
        for (Map<String, Object> t : st.table("tasks")) {
            (l(t, "daily") > 0 ? day : normal).add(map("flag", l(t, "flag"), "title", s(t, "title"),
                    "describe", s(t, "describe") + "，奖励" + l(t, "coin") + "金币", "total_num", l(t, "total_num"),
                    "curr_num", Math.min(progress(uid, t), i(t, "total_num")), "state", claimed(uid, t) ? 1 : 0, "coin", l(t, "coin")));
        }
        return map("day_list", day, "normal_list", normal);
    }

    /** uid, flag: the task's coins, once (daily tasks once a day), when it is done. */
    Object finishTask(StubServer.Req r) {
        long uid = r.num("uid", 0);
        Map<String, Object> t = st.find("tasks", "flag", r.num("flag", 0));
        String why = st.user(uid) == null ? "请先登录" : t == null ? "任务不存在" : claimed(uid, t) ? "奖励已经领取过了"
                : progress(uid, t) < l(t, "total_num") ? "任务还没有完成" : null;
        if (why != null) {
            Map<String, Object> m = fail(why);
            m.put("coin", 0);
            return m;
        }
        st.table("task_claims").add(map("uid", uid, "flag", l(t, "flag"), "addtime", st.now()));
        st.addCoin(uid, l(t, "coin"), "task " + l(t, "flag"));
        return ok("coin", l(t, "coin"), "msg", "领取成功，获得" + l(t, "coin") + "金币");
    }

    /** The coin rank: users by coins. */
    Object userRank(StubServer.Req r) {
        List<Map<String, Object>> all = st.select("users", u -> l(u, "uid") > 0 && !s(u, "password").isEmpty());
        all.sort(Comparator.comparingLong((Map<String, Object> u) -> l(u, "coin")).reversed());
        List<Object> out = new ArrayList<Object>();
        int n = 0;
        for (Map<String, Object> u : State.page(all, 1, 20)) {
            out.add(map("uid", l(u, "uid"), "nickname", s(u, "nickname"), "avatar", st.url(s(u, "avatar")),
                    "num", ++n, "coin", l(u, "coin")));
        }
        return map("list", out);
    }
}
