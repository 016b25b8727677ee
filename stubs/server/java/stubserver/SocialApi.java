package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static stubserver.State.fail;
import static stubserver.State.l;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): following, fans, star anglers, users' posts, the anglers' circle, notices and chat. */
class SocialApi {
    static final int PER_PAGE = 10;
    /** Chat partners with no account of their own: system messages (read-only) and the mall's service. */
    static final long SYSTEM = -4, MALL_SERVICE = -5;
    private final State st;

    SocialApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("follow/add", this::followAdd);
        s.route("follow/del", this::followDel);
        s.route("follow/getFriendList", this::friendList);
        s.route("user/starUser", this::starUser);
        s.route("feed/userfeed", this::userfeed);
        s.route("feed/friendIndex", this::friendIndex);
        s.route("user/messageList", this::messageList);
        s.route("notice/readNotice", this::readNotice);
        s.route("message/add", this::messageAdd);
        s.route("message/getLimitMessage", r -> chat(r, false));
        s.route("message/getMessage", r -> chat(r, true));
    }

    /** The asking user: uid, else the md5uid every request carries. */
    static long viewer(StubServer.Req r) {
        return r.has("uid") ? r.num("uid", 0) : r.num("md5uid", 0);
    }

    /** uid follows fuid; lid (a live room) adds a line to its chat. */
    Object followAdd(StubServer.Req r) {
        long uid = r.num("uid", 0), fuid = r.num("fuid", 0);
        Map<String, Object> f = st.user(fuid);
        if (st.user(uid) == null) return fail("请先登录");
        if (f == null) return fail("用户不存在");
        if (uid == fuid) return fail("不能关注自己");
        if (st.isFollowing(uid, fuid)) return fail("已经关注了");
        st.table("follows").add(map("uid", uid, "fuid", fuid, "addtime", st.now()));
        f.put("new_fans", l(f, "new_fans") + 1);
        if (r.num("lid", 0) > 0 && st.find("lives", "id", r.num("lid", 0)) != null) {
            st.insert("live_chat", "id", map("live_id", (long) r.num("lid", 0), "uid", uid, "type", 5, "msg", "关注了主播", "addtime", st.now()));
        }
        return ok("message", "关注成功", "follow_type", st.followType(uid, fuid));
    }

    Object followDel(StubServer.Req r) {
        final long uid = r.num("uid", 0), fuid = r.num("fuid", 0);
        if (!st.table("follows").removeIf(f -> l(f, "uid") == uid && l(f, "fuid") == fuid)) return fail("还没有关注");
        return ok("message", "已取消关注");
    }

    /** uid (viewer), curr_uid, page: {fans, follow (with fuid)}; the owner's new-fans count clears. */
    Object friendList(StubServer.Req r) {
        long viewer = r.num("uid", 0), owner = r.num("curr_uid", 0);
        int page = r.num("page", 1);
        List<Object> fans = new ArrayList<Object>(), follow = new ArrayList<Object>();
        List<Map<String, Object>> edges = new ArrayList<Map<String, Object>>(st.table("follows"));
        edges.sort(Comparator.comparingLong((Map<String, Object> f) -> l(f, "addtime")).reversed());
        List<Map<String, Object>> in = new ArrayList<Map<String, Object>>(), out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : edges) {
            if (l(f, "fuid") == owner && st.user(l(f, "uid")) != null) in.add(st.user(l(f, "uid")));
            if (l(f, "uid") == owner && st.user(l(f, "fuid")) != null) out.add(st.user(l(f, "fuid")));
        }
        for (Map<String, Object> u : State.page(in, page, 20)) fans.add(st.publicUser(u, viewer));
        for (Map<String, Object> u : State.page(out, page, 20)) {
            Map<String, Object> m = st.publicUser(u, viewer);
            m.put("fuid", l(u, "uid"));
            follow.add(m);
        }
        Map<String, Object> me = st.user(owner);
        if (me != null && viewer == owner) me.put("new_fans", 0);
        return map("fans", fans, "follow", follow);
    }

    /** uid: star anglers by kind (2 达人, 3 能手, 4 明星). */
    Object starUser(StubServer.Req r) {
        long viewer = r.num("uid", 0);
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (int kind = 2; kind <= 4; kind++) {
            List<Object> users = new ArrayList<Object>();
            for (Map<String, Object> u : st.table("users")) if (l(u, "uid") > 0 && l(u, "star") == kind) users.add(st.publicUser(u, viewer));
            out.put("list" + kind, map("users", users));
        }
        return out;
    }

    List<Object> threads(List<Map<String, Object>> all, long viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : all) out.add(st.threadView(t, viewer));
        return out;
    }

    /** curr_uid, pagenum: the user's threads, the threads they replied to (with their replies), their favourite threads. */
    Object userfeed(StubServer.Req r) {
        final long owner = r.num("curr_uid", 0), viewer = viewer(r);
        final int page = r.num("pagenum", 1);
        Comparator<Map<String, Object>> newest = Comparator.comparingLong((Map<String, Object> t) -> l(t, "addtime")).reversed();
        List<Map<String, Object>> posts = st.select("threads", t -> l(t, "uid") == owner && l(t, "catid") != ForumApi.CATE_TRASH);
        posts.sort(newest);
        List<Map<String, Object>> mine = st.select("replies", x -> l(x, "uid") == owner && l(x, "type") == 1);
        mine.sort(newest);
        List<Map<String, Object>> replied = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> x : mine) {
            Map<String, Object> t = st.find("threads", "id", l(x, "target"));
            if (ForumApi.visible(t) && !replied.contains(t)) replied.add(t);
        }
        List<Object> replyList = new ArrayList<Object>();
        for (Map<String, Object> t : State.page(replied, page, PER_PAGE)) {
            Map<String, Object> v = st.threadView(t, viewer);
            List<Object> reps = new ArrayList<Object>();
            for (Map<String, Object> x : mine) if (l(x, "target") == l(t, "id")) reps.add(st.replyView(x));
            v.put("reply_list", reps);
            replyList.add(v);
        }
        List<Map<String, Object>> favs = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> f : st.table("favorites")) {
            Map<String, Object> t = l(f, "uid") == owner && l(f, "type") == 1 ? st.find("threads", "id", l(f, "id")) : null;
            if (ForumApi.visible(t)) favs.add(0, t);
        }
        return map("postlist", threads(State.page(posts, page, PER_PAGE), viewer), "replylist", replyList,
                "favoritelist", threads(State.page(favs, page, PER_PAGE), viewer));
    }

    /** uid, pagenum, type (1 all circle posts, 2 those of the users uid follows): with likes, replies, follow state. */
    Object friendIndex(StubServer.Req r) {
        final long viewer = r.num("uid", 0);
        final boolean friends = r.num("type", 1) == 2;
        List<Map<String, Object>> all = st.select("threads", t -> ForumApi.visible(t) && l(t, "catid") == 12
                && (!friends || st.isFollowing(viewer, l(t, "uid"))));
        all.sort(Comparator.comparingLong((Map<String, Object> t) -> l(t, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : State.page(all, r.num("pagenum", 1), PER_PAGE)) {
            Map<String, Object> v = st.threadView(t, viewer);
            List<Object> likers = new ArrayList<Object>(), reps = new ArrayList<Object>();
            for (Map<String, Object> k : st.table("likes")) {
                Map<String, Object> u = st.user(l(k, "uid"));
                if (u != null && l(k, "type") == 1 && l(k, "id") == l(t, "id") && l(k, "replyid") == 0) likers.add(st.publicUser(u, viewer));
            }
            for (Map<String, Object> x : st.repliesOf(1, l(t, "id"))) reps.add(st.replyView(x));
            v.put("like_list", likers);
            v.put("reply_list", reps);
            v.put("is_follow", st.followType(viewer, l(t, "uid")));
            out.add(v);
        }
        return map("postlist", out);
    }

    /** A user, or one of the accountless chat partners. */
    Map<String, Object> anyUser(long uid) {
        return st.find("users", "uid", uid);
    }

    Map<String, Object> noticeView(Map<String, Object> n) {
        Map<String, Object> f = anyUser(l(n, "fuid"));
        String nick = f == null ? "" : s(f, "nickname"), avatar = f == null ? "" : st.url(s(f, "avatar"));
        return map("id", l(n, "id"), "fuid", l(n, "fuid"), "fnickname", nick, "userid", l(n, "fuid"), "nickname", nick,
                "avatar", avatar, "time", State.date(l(n, "addtime")), "msg", s(n, "msg"), "replymsg", s(n, "msg"),
                "p_content", s(n, "p_content"), "type", l(n, "type"), "fid", l(n, "fid"), "postid", l(n, "postid"));
    }

    List<Object> notices(final long uid, final String kind, int page, int per) {
        List<Map<String, Object>> all = st.select("notices", n -> l(n, "uid") == uid && kind.equals(s(n, "kind")));
        all.sort(Comparator.comparingLong((Map<String, Object> n) -> l(n, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> n : State.page(all, page, per)) out.add(noticeView(n));
        return out;
    }

    /** uid, perpage, pagenum: conversations (latest first), reply and like notices, counts. */
    Object messageList(StubServer.Req r) {
        long uid = r.num("uid", 0);
        int page = r.num("pagenum", 1), per = Math.max(1, r.num("perpage", PER_PAGE));
        Map<Long, Map<String, Object>> last = new LinkedHashMap<Long, Map<String, Object>>();
        Map<Long, Integer> unread = new LinkedHashMap<Long, Integer>();
        for (Map<String, Object> m : st.table("messages")) {
            long partner = l(m, "from_uid") == uid ? l(m, "to_uid") : l(m, "to_uid") == uid ? l(m, "from_uid") : 0;
            if (partner == 0 || anyUser(partner) == null) continue;
            Map<String, Object> prev = last.get(partner);
            if (prev == null || l(m, "addtime") >= l(prev, "addtime")) last.put(partner, m);
            if (l(m, "to_uid") == uid && l(m, "read") == 0) unread.put(partner, unread.getOrDefault(partner, 0) + 1);
        }
        List<Map<String, Object>> convs = new ArrayList<Map<String, Object>>();
        for (Map.Entry<Long, Map<String, Object>> e : last.entrySet()) {
            Map<String, Object> p = anyUser(e.getKey()), m = e.getValue();
            convs.add(map("id", l(m, "id"), "uid", e.getKey(), "avatar", st.url(s(p, "avatar")), "nickname", s(p, "nickname"),
                    "time", State.date(l(m, "addtime")), "msg", s(m, "content"), "to_fuid", e.getKey(),
                    "unreadnum", unread.getOrDefault(e.getKey(), 0), "addtime", l(m, "addtime")));
        }
        convs.sort(Comparator.comparingLong((Map<String, Object> c) -> l(c, "addtime")).reversed());
        for (Map<String, Object> c : convs) c.remove("addtime");
        return map("message", State.page(convs, page, per), "post_notices", notices(uid, "reply", page, per),
                "like_notices", notices(uid, "like", page, per), "sta", st.noticeCounts(uid));
    }

    /** uid, type (2 replies, 1 likes): marks those notices read. */
    Object readNotice(StubServer.Req r) {
        long uid = r.num("uid", 0);
        String kind = r.num("type", 2) == 1 ? "like" : "reply";
        for (Map<String, Object> n : st.table("notices")) if (l(n, "uid") == uid && kind.equals(s(n, "kind"))) n.put("read", 1);
        return ok("sta", st.noticeCounts(uid));
    }

    /** from_user_id, to_user_id, contents: a private message, unread for the receiver. */
    Object messageAdd(StubServer.Req r) {
        long from = r.num("from_user_id", 0), to = r.num("to_user_id", 0);
        if (st.user(from) == null) return fail("请先登录");
        if (to == SYSTEM) return fail("系统消息不能回复");
        if (anyUser(to) == null || to == from) return fail("用户不存在");
        if (r.str("contents").isEmpty()) return fail("内容不能为空");
        Map<String, Object> m = st.insert("messages", "id", map("from_uid", from, "to_uid", to, "content", r.str("contents"),
                "addtime", st.now(), "read", 0));
        return ok("id", m.get("id"));
    }

    Map<String, Object> chatView(Map<String, Object> m, long me) {
        Map<String, Object> u = anyUser(l(m, "from_uid"));
        return map("id", l(m, "id"), "content", s(m, "content"), "sender", l(m, "from_uid") == me ? "self" : "other",
                "tonickname", u == null ? "" : s(u, "nickname"), "avatersmall", u == null ? "" : st.url(s(u, "avatar")),
                "time", State.date(l(m, "addtime")));
    }

    /** from_user_id (me), to_user_id: the latest 20 lines oldest first, or (onlyNew) the partner's unread ones; both mark those read. */
    Object chat(StubServer.Req r, boolean onlyNew) {
        final long me = r.num("from_user_id", 0), partner = r.num("to_user_id", 0);
        List<Map<String, Object>> lines = st.select("messages", m -> (l(m, "from_uid") == me && l(m, "to_uid") == partner)
                || (l(m, "from_uid") == partner && l(m, "to_uid") == me && (!onlyNew || l(m, "read") == 0)));
        if (onlyNew) lines.removeIf(m -> l(m, "from_uid") == me);
        lines.sort(Comparator.comparingLong((Map<String, Object> m) -> l(m, "addtime")).thenComparingLong(m -> l(m, "id")));
        if (lines.size() > 20) lines = lines.subList(lines.size() - 20, lines.size());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> m : lines) {
            if (l(m, "to_uid") == me) m.put("read", 1);
            out.add(chatView(m, me));
        }
        return map("list", out);
    }
}
