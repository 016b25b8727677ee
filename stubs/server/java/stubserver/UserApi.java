package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stubserver.State.d;
import static stubserver.State.fail;
import static stubserver.State.l;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): users, sign-in, notices counts, position and weather. */
class UserApi {
    /** Radius of "near me" counts, km. */
    static final double NEAR_KM = 20;
    private final State st;

    UserApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("login", this::login);
        s.route("captcha/send", this::captchaSend);
        s.route("reg", this::reg);
        s.route("user/updatePwd", this::updatePwd);
        s.route("user/getMessageNum", this::getMessageNum);
        s.route("stats/Positions", this::positions);
        s.route("stats/local", this::local);
        s.route("weather/index", this::weather);
        s.route("user/bindTel", this::bindTel);
        s.route("user/setUserInfo", this::setUserInfo);
        s.route("user/getUserInfo", this::getUserInfo);
    }

    static String mobileOf(StubServer.Req r) {
        return r.has("mobile") ? r.str("mobile") : r.str("moblie");
    }

    /** mobile (or moblie) + password: {retisok, user}. */
    Object login(StubServer.Req r) {
        Map<String, Object> u = st.userByMobile(mobileOf(r));
        if (u == null || !s(u, "password").equals(r.str("password"))) return fail("手机号或密码错误");
        return ok("user", st.fullUser(u));
    }

    /** mobile, type: a new code, logged as the SMS. */
    Object captchaSend(StubServer.Req r) {
        String mobile = mobileOf(r);
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        String code = st.newCaptcha(mobile, r.num("type", 1));
        System.out.println("stub server: SMS to " + mobile + " (type " + r.num("type", 1) + "): code " + code);
        return ok("message", "验证码已发送");
    }

    private boolean useCaptcha(String mobile, int type, String code) {
        String sent = st.captcha(mobile, type);
        if (sent == null || !sent.equals(code)) return false;
        st.captchas.remove(mobile + ":" + type);
        return true;
    }

    /** moblie, password, captcha (type 1): a new user {retisok, uid, nickname}. */
    Object reg(StubServer.Req r) {
        String mobile = mobileOf(r);
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        if (st.userByMobile(mobile) != null) return fail("该手机号已注册");
        if (r.str("password").length() < 6) return fail("密码至少6位");
        if (!useCaptcha(mobile, 1, r.str("captcha"))) return fail("验证码错误");
        Map<String, Object> u = st.insert("users", "uid", map("mobile", mobile, "password", r.str("password"),
                "avatar", "/static/noavatar.png", "level", 1, "addtime", st.now(), "encrypt_code", st.randomHex(32)));
        u.put("nickname", "钓友" + u.get("uid"));
        return ok("uid", u.get("uid"), "nickname", u.get("nickname"));
    }

    /** mobile, captcha (type 5), password: sets the password of the user owning mobile. */
    Object updatePwd(StubServer.Req r) {
        Map<String, Object> u = st.userByMobile(r.str("mobile"));
        if (u == null) return fail("该手机号未注册");
        if (r.str("password").length() < 6) return fail("密码至少6位");
        if (!useCaptcha(r.str("mobile"), 5, r.str("captcha"))) return fail("验证码错误");
        u.put("password", r.str("password"));
        return ok("message", "密码已修改");
    }

    /** uid, moblie, captcha (type 3), is_force: binds the mobile; 403 asks to take it from another account. */
    Object bindTel(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0));
        String mobile = mobileOf(r);
        if (u == null) return fail("请先登录");
        if (!mobile.matches("1\\d{10}")) return fail("手机号格式不正确");
        String sent = st.captcha(mobile, 3);
        if (sent == null || !sent.equals(r.str("captcha"))) return fail("验证码错误");
        Map<String, Object> other = st.userByMobile(mobile);
        if (other != null && other != u && r.num("is_force", 0) != 1) {
            Map<String, Object> m = fail("该手机号已绑定其他账号，确定要改绑到当前账号吗？");
            m.put("retisok", 403);
            return m;
        }
        st.captchas.remove(mobile + ":3");
        if (other != null && other != u) other.put("mobile", "");
        u.put("mobile", mobile);
        return ok("message", "绑定成功");
    }

    /** uid + nickname | qq | fishing_age | fishing_way | recommend_uid | province, city, district. */
    Object setUserInfo(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0));
        if (u == null) return fail("请先登录");
        if (r.params.containsKey("nickname")) {
            String name = r.str("nickname");
            if (name.isEmpty() || name.length() > 16) return fail("昵称须为1到16个字");
            for (Map<String, Object> o : st.table("users")) {
                if (o != u && name.equals(s(o, "nickname"))) return fail("该昵称已被使用");
            }
            u.put("nickname", name);
        }
        if (r.params.containsKey("recommend_uid")) {
            Map<String, Object> re = st.user(r.num("recommend_uid", 0));
            if (re == null) return fail("推荐人不存在");
            if (re == u) return fail("不能推荐自己");
            if (l(u, "re_uid") > 0) return fail("已经填写过推荐人");
            u.put("re_uid", l(re, "uid"));
        }
        for (String k : new String[]{"qq", "fishing_age", "fishing_way", "sex"}) {
            if (r.params.containsKey(k)) u.put(k, r.str(k));
        }
        if (r.has("province") || r.has("city")) {
            u.put("province", r.str("province"));
            u.put("city", State.cityOf(r.str("city")));
            u.put("district", r.str("district"));
        }
        return ok("message", "修改成功", "user", st.fullUser(u));
    }

    /** user_id (profile owner), uid (viewer): {uinfo}. */
    Object getUserInfo(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("user_id", 0));
        if (u == null) return fail("用户不存在");
        return ok("uinfo", st.publicUser(u, r.num("uid", 0)));
    }

    /** uid: the user's full record and notice counts. */
    Object getMessageNum(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0));
        if (u == null) {
            Map<String, Object> m = fail("用户不存在");
            m.put("sta", st.noticeCounts(0));
            return m;
        }
        return ok("user", st.fullUser(u), "sta", st.noticeCounts(l(u, "uid")));
    }

    /** uid, longt, lat, city, district: the user's last position. */
    Object positions(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0));
        if (u == null) return fail("用户不存在");
        u.put("longt", r.str("longt"));
        u.put("lat", r.str("lat"));
        if (r.has("city")) u.put("pos_city", State.cityOf(r.str("city")));
        if (r.has("district")) u.put("pos_district", r.str("district"));
        u.put("pos_time", st.now());
        return ok();
    }

    /** uid, longt, lat: anglers, spots and stores within NEAR_KM. */
    Object local(StubServer.Req r) {
        final double lat = r.dbl("lat", 0), lng = r.dbl("longt", 0);
        final long uid = r.num("uid", 0);
        return ok("near_friend", st.count("users", u -> l(u, "uid") != uid && near(u, lat, lng)),
                "near_diaodian", st.count("diaodian", p -> near(p, lat, lng) && State.approved(p)),
                "near_store", st.count("stores", p -> near(p, lat, lng) && State.approved(p)));
    }

    static boolean near(Map<String, Object> row, double lat, double lng) {
        if (s(row, "lat").isEmpty() || s(row, "longt").isEmpty()) return false;
        return State.km(lat, lng, d(row, "lat"), d(row, "longt")) <= NEAR_KM;
    }

    /** uid, city: today's weather of the city ({weather:[{now:{cond:{code,txt},tmp}}]}); none for unknown cities. */
    Object weather(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        Map<String, Object> w = weatherOf(r.str("city"));
        if (w != null && !State.list(w, "days").isEmpty()) {
            Map<String, Object> today = State.asMap(State.list(w, "days").get(0));
            out.add(map("basic", map("city", s(w, "city")), "now", map("cond",
                    map("code", s(today, "cond_code"), "txt", s(today, "cond_txt")), "tmp", s(today, "tmp"))));
        }
        return map("weather", out);
    }

    Map<String, Object> weatherOf(String city) {
        String c = State.cityOf(city);
        for (Map<String, Object> w : st.table("weather")) {
            if (!c.isEmpty() && s(w, "city").equals(c)) return w;
        }
        return null;
    }
}
