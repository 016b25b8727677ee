/*
 * Keeps no data of its own: each route reads and changes the tables of the shared State. liveView
 * shapes a live record for the reply, adding the push URL only for its anchor and the replay
 * fields once status is 2. Rooms are polled: join adds a watcher row and an "entered" chat line,
 * and tick returns rows with ids above the caller's last seen ones, capping chat at the latest 20.
 * exit and close mark watchers as left, and sendGift moves live_coin from the sender to the
 * anchor's income.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.State.fail;
import static stubserver.State.i;
import static stubserver.State.l;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/**
 * Stand-in backend (stubs/server): live rooms, their chat, viewers and gifts, live coins and the rank.
 * Streaming itself is an outside service: the push and play URLs name this machine and carry the live id.
 * Status: 0 live, 1 not started, 2 ended. Users with verify_status 1 may stream.
 */
class LiveApi {
    static final int PER_PAGE = 10;
    private final State st;

    LiveApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("index/liveIndex", this::liveIndex);
        s.route("index/liveList", this::liveList);
        s.route("index/liveDetail", this::liveDetail);
        s.route("index/getDoingLive", this::join);
        s.route("index/liveTick", this::tick);
        s.route("index/exitLiveRoom", this::exit);
        s.route("index/sendLiveChat", this::chat);
        s.route("index/giftList", this::gifts);
        s.route("index/sendGift", this::sendGift);
        s.route("index/liveRank", this::rank);
        s.route("index/userLive", this::userLive);
        s.route("index/createLive", this::create);
        s.route("index/closeLive", this::close);
        s.route("index/getPastLive", this::past);
    }

    String host() {
        return st.base.replaceFirst("^https?://", "").replaceFirst(":\\d+$", "");
    }

    Map<String, Object> liveView(Map<String, Object> v, long viewer) {
        long id = l(v, "id");
        Map<String, Object> u = st.user(l(v, "uid"));
        Map<String, Object> user = u == null ? map("uid", 0, "avatar", "") : st.publicUser(u, viewer);
        if (u != null) {
            user.put("follow_type", user.get("is_follow"));
            user.put("income_coin_total", l(u, "income_coin_total"));
        }
        Map<String, Object> m = map("id", id, "uid", l(v, "uid"), "title", s(v, "title"), "pic", st.url(s(v, "pic")),
                "time", State.date(l(v, "addtime")), "click_num", l(v, "click_num"), "screen_type", l(v, "screen_type"),
                "status", l(v, "status"), "play_url", st.base + "/live/" + id + ".m3u8", "user", user,
                "share", map("pic", st.url(s(v, "pic")), "title", s(v, "title"), "url", st.base + "/live/" + id + ".html",
                        "desc", (u == null ? "" : s(u, "nickname")) + "的钓鱼直播"));
        if (viewer == l(v, "uid") && viewer > 0) m.put("stream_url", "rtmp://" + host() + "/live/" + id + "?key=" + s(v, "key"));
        if (l(v, "status") == 2) {
            long secs = Math.max(0, l(v, "endtime") - l(v, "addtime"));
            m.put("past_play_url", st.base + "/live/" + id + ".mp4");
            m.put("duratime", String.format("%02d:%02d:%02d", secs / 3600, secs / 60 % 60, secs % 60));
        }
        return m;
    }

    List<Object> views(List<Map<String, Object>> lives, long viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> v : lives) out.add(liveView(v, viewer));
        return out;
    }

    /** Live now by viewers, those of anchors the viewer follows, or ended ones newest first. */
    List<Map<String, Object>> lives(final int kind, final long viewer) {
        List<Map<String, Object>> all = st.select("lives", v -> kind == 3 ? l(v, "status") == 2
                : l(v, "status") == 0 && (kind != 1 || st.isFollowing(viewer, l(v, "uid"))));
        all.sort(kind == 3 ? Comparator.comparingLong((Map<String, Object> v) -> -l(v, "endtime"))
                : Comparator.comparingLong((Map<String, Object> v) -> -l(v, "click_num")));
        return all;
    }

    Object liveIndex(StubServer.Req r) {
        long uid = r.num("uid", 0);
        List<Object> sections = new ArrayList<Object>();
        sections.add(map("title", "正在直播", "type", 1, "list", views(lives(2, uid), uid)));
        sections.add(map("title", "我关注的", "type", 3, "list", views(lives(1, uid), uid)));
        sections.add(map("title", "往期直播", "type", 2, "list", views(State.page(lives(3, uid), 1, 4), uid)));
        return map("ad_list", new ForumApi(st).ads("live"), "list", sections);
    }

    /** uid, type (1 followed, 2 hot, 3 past; none = all three), perpage, pagenum. */
    Object liveList(StubServer.Req r) {
        long uid = r.num("uid", 0);
        int type = r.num("type", 0), page = r.num("pagenum", 1), per = Math.max(1, r.num("perpage", PER_PAGE));
        List<Object> none = new ArrayList<Object>();
        return map("list", map("like_live", type == 0 || type == 1 ? views(State.page(lives(1, uid), page, per), uid) : none,
                "hot_live", type == 0 || type == 2 ? views(State.page(lives(2, uid), page, per), uid) : none,
                "past_live", type == 0 || type == 3 ? views(State.page(lives(3, uid), page, per), uid) : none));
    }

    /** uid, id: 403 once the live ended. */
    Object liveDetail(StubServer.Req r) {
        Map<String, Object> v = st.find("lives", "id", r.num("id", 0));
        if (v == null) return fail("直播不存在");
        Map<String, Object> m = ok("message", "", "result", liveView(v, r.num("uid", 0)));
        if (l(v, "status") == 2) {
            m.put("retisok", 403);
            m.put("message", "直播已结束");
        }
        return m;
    }

    Map<String, Object> withUser(Map<String, Object> m, long uid) {
        Map<String, Object> u = st.user(uid);
        m.put("uid", uid);
        m.put("nickname", u == null ? "游客" : s(u, "nickname"));
        m.put("level", u == null ? 1 : Math.max(1, i(u, "level")));
        m.put("avatar", u == null ? st.url("/static/noavatar.png") : st.url(s(u, "avatar")));
        return m;
    }

    void line(long live, long uid, int type, String msg) {
        st.insert("live_chat", "id", map("live_id", live, "uid", uid, "type", type, "msg", msg, "addtime", st.now()));
    }

    /** uid, id: joins the room of a running live (403 once ended): a viewer, a read and an "entered" line. */
    Object join(StubServer.Req r) {
        Map<String, Object> v = st.find("lives", "id", r.num("id", 0));
        if (v == null) return fail("直播不存在");
        long uid = r.num("uid", 0);
        if (l(v, "status") != 0) {
            Map<String, Object> m = fail("直播已结束");
            m.put("retisok", 403);
            return m;
        }
        v.put("click_num", l(v, "click_num") + 1);
        if (uid > 0 && uid != l(v, "uid")) {
            st.insert("live_watch", "id", map("live_id", l(v, "id"), "uid", uid, "addtime", st.now(), "left", 0));
            line(l(v, "id"), uid, 2, "进入了直播间");
        }
        return ok("result", liveView(v, uid));
    }

    /** uid, id, last_chat, last_watch, last_gift: what is new in the room; retisok 0 once it ended. */
    Object tick(StubServer.Req r) {
        final Map<String, Object> v = st.find("lives", "id", r.num("id", 0));
        if (v == null) return fail("直播不存在");
        final long id = l(v, "id"), uid = r.num("uid", 0);
        final long lastChat = r.num("last_chat", 0), lastWatch = r.num("last_watch", 0), lastGift = r.num("last_gift", 0);
        List<Object> watch = new ArrayList<Object>(), chat = new ArrayList<Object>(), gifts = new ArrayList<Object>();
        for (Map<String, Object> w : st.select("live_watch", w -> l(w, "live_id") == id && l(w, "left") == 0 && l(w, "id") > lastWatch)) {
            watch.add(withUser(map("id", l(w, "id")), l(w, "uid")));
        }
        List<Map<String, Object>> lines = st.select("live_chat", c -> l(c, "live_id") == id && l(c, "id") > lastChat);
        for (Map<String, Object> c : lines.subList(Math.max(0, lines.size() - 20), lines.size())) {
            chat.add(withUser(map("id", l(c, "id"), "type", l(c, "type"), "msg", s(c, "msg"), "time", State.date(l(c, "addtime"))), l(c, "uid")));
        }
        for (Map<String, Object> g : st.select("live_gifts", g -> l(g, "live_id") == id && l(g, "id") > lastGift)) {
            Map<String, Object> gift = st.find("gifts", "id", l(g, "gift_id"));
            gifts.add(withUser(map("id", l(g, "id"), "pic", st.url(s(gift, "pic")), "gift_name", s(gift, "name")), l(g, "uid")));
        }
        Map<String, Object> m = ok("message", "", "result", map("watch_users", watch, "chat_list", chat, "send_gift", gifts,
                "live_room", liveView(v, uid)));
        if (l(v, "status") != 0) {
            m.put("retisok", 0);
            m.put("message", "直播已结束");
        }
        return m;
    }

    Object exit(StubServer.Req r) {
        final long id = r.num("id", 0), uid = r.num("uid", 0);
        for (Map<String, Object> w : st.select("live_watch", w -> l(w, "live_id") == id && l(w, "uid") == uid)) w.put("left", 1);
        return ok();
    }

    /** uid, id, msg: a chat line (type 6 from the anchor, 1 from a viewer). */
    Object chat(StubServer.Req r) {
        Map<String, Object> v = st.find("lives", "id", r.num("id", 0));
        long uid = r.num("uid", 0);
        if (st.user(uid) == null) return fail("请先登录");
        if (v == null || l(v, "status") != 0) return fail("直播已结束");
        if (r.str("msg").isEmpty()) return fail("内容不能为空");
        line(l(v, "id"), uid, uid == l(v, "uid") ? 6 : 1, r.str("msg"));
        return ok();
    }

    Object gifts(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> g : st.table("gifts")) out.add(map("id", l(g, "id"), "name", s(g, "name"), "pic", st.url(s(g, "pic")), "coin", l(g, "coin")));
        return map("list", out);
    }

    /** uid, gift_id, id: the gift's live coins go from the sender to the anchor's income. */
    Object sendGift(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0)), v = st.find("lives", "id", r.num("id", 0));
        Map<String, Object> g = st.find("gifts", "id", r.num("gift_id", 0));
        if (u == null) return fail("请先登录");
        if (v == null || l(v, "status") != 0) return fail("直播已结束");
        if (g == null) return fail("礼物不存在");
        if (l(u, "uid") == l(v, "uid")) return fail("不能给自己送礼物");
        long coin = l(g, "coin");
        if (l(u, "live_coin") < coin) return fail("魔晶不足，请充值");
        Map<String, Object> anchor = st.user(l(v, "uid"));
        u.put("live_coin", l(u, "live_coin") - coin);
        u.put("expend_coin", l(u, "expend_coin") + coin);
        anchor.put("income_coin", l(anchor, "income_coin") + coin);
        anchor.put("income_coin_total", l(anchor, "income_coin_total") + coin);
        st.insert("live_gifts", "id", map("live_id", l(v, "id"), "uid", l(u, "uid"), "gift_id", l(g, "id"), "addtime", st.now()));
        line(l(v, "id"), l(u, "uid"), 3, "送出了" + s(g, "name"));
        return ok("message", "赠送成功", "live_coin", l(u, "live_coin"));
    }

    /** Users by live coins spent on gifts. */
    Object rank(StubServer.Req r) {
        List<Map<String, Object>> all = st.select("users", u -> l(u, "expend_coin") > 0);
        all.sort(Comparator.comparingLong((Map<String, Object> u) -> -l(u, "expend_coin")));
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> u : State.page(all, 1, 20)) {
            Map<String, Object> m = st.publicUser(u, r.num("uid", 0));
            m.put("expend_coin", l(u, "expend_coin"));
            out.add(m);
        }
        return map("list", out);
    }

    Map<String, Object> running(final long uid) {
        List<Map<String, Object>> mine = st.select("lives", v -> l(v, "uid") == uid && l(v, "status") == 0);
        return mine.isEmpty() ? null : mine.get(0);
    }

    /** uid: 403 not allowed to stream, 304 + result a live is running, 1 may create one. */
    Object userLive(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0));
        if (u == null) return fail("请先登录");
        Map<String, Object> m;
        if (l(u, "verify_status") != 1) {
            m = fail("您还没有通过主播认证");
            m.put("retisok", 403);
        } else if (running(l(u, "uid")) != null) {
            m = ok("message", "您有正在进行的直播", "result", liveView(running(l(u, "uid")), l(u, "uid")));
            m.put("retisok", 304);
        } else {
            m = ok("message", "");
        }
        return m;
    }

    /** uid, title, pic, screen_type: a new live (retisok 2 when refused). */
    Object create(StubServer.Req r) {
        Map<String, Object> u = st.user(r.num("uid", 0));
        String why = u == null ? "请先登录" : l(u, "verify_status") != 1 ? "您还没有通过主播认证"
                : running(l(u, "uid")) != null ? "您有正在进行的直播" : r.str("title").isEmpty() ? "请填写直播标题" : null;
        if (why != null) {
            Map<String, Object> m = fail(why);
            m.put("retisok", 2);
            return m;
        }
        String pic = r.str("pic").startsWith(st.base) ? r.str("pic").substring(st.base.length()) : r.str("pic");
        Map<String, Object> v = st.insert("lives", "id", map("uid", l(u, "uid"), "title", r.str("title"),
                "pic", pic.isEmpty() ? s(u, "avatar") : pic, "screen_type", r.num("screen_type", 0) == 1 ? 1 : 0,
                "status", 0, "click_num", 0, "addtime", st.now(), "key", st.randomHex(16)));
        return ok("message", "直播已创建", "result", liveView(v, l(u, "uid")));
    }

    /** uid: ends the user's running live; it becomes a replay. */
    Object close(StubServer.Req r) {
        Map<String, Object> v = running(r.num("uid", 0));
        if (v == null) return fail("没有正在进行的直播");
        v.put("status", 2);
        v.put("endtime", st.now());
        for (Map<String, Object> w : st.table("live_watch")) if (l(w, "live_id") == l(v, "id")) w.put("left", 1);
        return ok("message", "直播已结束", "result", liveView(v, r.num("uid", 0)));
    }

    Object past(StubServer.Req r) {
        Map<String, Object> v = st.find("lives", "id", r.num("id", 0));
        if (v == null || l(v, "status") != 2) return fail("回放不存在");
        return ok("message", "", "result", liveView(v, r.num("uid", 0)));
    }
}
