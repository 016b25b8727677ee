/*
 * Serves the forum routes (ads, boards, home and city feeds, thread detail, likes, favourites,
 * replies, uploads, new threads, moderation, rewards and reports) against the shared State tables,
 * bound on StubServer by register. A thread counts as visible only when it exists, is outside the
 * trash board and is not pending; feed lists, search and notify filter with that rule. target
 * resolves the item a like, reply, reward or favourite points at, or one reply under it, and
 * returns its row, owner uid and text, or null; callers fail with "内容不存在" or a similar message on
 * null. notice records a notice for that owner unless the owner is the actor or not positive.
 * Moderation goes through moderated, which yields the thread only when the caller moderates its
 * board; deleting moves the thread into board 63 instead of removing it.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stubserver.State.fail;
import static stubserver.State.i;
import static stubserver.State.l;
import static stubserver.State.list;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): start-up data, home, forum threads, replies, likes, favourites, uploads. */
class ForumApi {
    static final int PER_PAGE = 10;
    /** Pseudo-categories of spot and store reviews in city lists, and the trash board. */
    static final int CATE_DIAODIAN = 60, CATE_STORE = 61, CATE_TRASH = 63;
    private final State st;

    ForumApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("ad", this::ad);
        s.route("feed/category", this::category);
        s.route("index/notify", this::notify);
        s.route("index", this::index);
        s.route("stats/indexIcon", this::indexIcon);
        s.route("stats/version", this::version);
        s.route("index/piazza", this::piazza);
        s.route("feed", this::feed);
        s.route("feed/detail", this::detail);
        s.route("feed/addLike", this::addLike);
        s.route("fav/add", this::favAdd);
        s.route("feed/reply", this::reply);
        s.route("upload", this::upload);
        s.route("feed/add", this::add);
        s.route("feed/toggleFavThread", this::toggleFav);
        s.route("feed/applyDelPost", this::applyDel);
        s.route("feed/setScream", this::setScream);
        s.route("feed/setDelete", r -> moderate(r, "delete"));
        s.route("feed/moveCate", r -> moderate(r, "move"));
        s.route("auction/reward", this::reward);
        s.route("index/report", this::report);
        s.route("index/uploadToken", this::uploadToken);
    }

    Map<String, Object> adView(Map<String, Object> a) {
        return map("title", s(a, "title"), "pic", st.url(s(a, "pic")), "url", st.url(s(a, "url")),
                "tid", l(a, "tid"), "type", a.containsKey("type") ? s(a, "type") : "1");
    }

    List<Object> ads(String place) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : st.table("ads")) if (place.equals(s(a, "place"))) out.add(adView(a));
        return out;
    }

    Object ad(StubServer.Req r) {
        return map("adlist", ads("index"));
    }

    /** Boards: list (ordinary) and spe_list (special boards, no posting). */
    Object category(StubServer.Req r) {
        List<Object> list = new ArrayList<Object>(), spe = new ArrayList<Object>();
        for (Map<String, Object> c : st.table("categories")) {
            if (l(c, "id") == CATE_TRASH) continue;
            (l(c, "spe") > 0 ? spe : list).add(st.cateView(c));
        }
        return map("list", list, "spe_list", spe);
    }

    Object notify(StubServer.Req r) {
        Map<String, Object> n = st.setting("notify");
        List<Object> out = new ArrayList<Object>();
        for (Object id : list(n, "tids")) {
            Map<String, Object> t = st.find("threads", "id", ((Number) id).longValue());
            if (visible(t)) out.add(map("id", l(t, "id"), "uid", l(t, "uid"), "title", s(t, "title")));
        }
        return map("list", out, "invite_title", s(n, "invite_title"));
    }

    static boolean visible(Map<String, Object> t) {
        return t != null && l(t, "catid") != CATE_TRASH && l(t, "pending") == 0;
    }

    List<Object> views(List<Map<String, Object>> threads, long viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> t : threads) out.add(st.threadView(t, viewer));
        return out;
    }

    /** pagenum, uid: the home feed, newest first. */
    Object index(StubServer.Req r) {
        List<Map<String, Object>> all = st.select("threads", ForumApi::visible);
        all.sort(Comparator.comparingLong((Map<String, Object> t) -> l(t, "addtime")).reversed());
        return map("postlist", views(State.page(all, r.num("pagenum", 1), PER_PAGE), r.num("uid", 0)));
    }

    Object indexIcon(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : st.table("index_icons")) {
            out.add(map("id", l(c, "id"), "title", s(c, "title"), "pic", st.url(s(c, "pic")), "type", l(c, "type"),
                    "tid", l(c, "tid"), "url", s(c, "url"), "tag", s(c, "tag")));
        }
        return map("list", out);
    }

    Object version(StubServer.Req r) {
        Map<String, Object> v = st.setting("version");
        return map("version_code", l(v, "version_code"), "version_name", s(v, "version_name"),
                "version_desc", s(v, "version_desc"), "down_url", st.url(s(v, "down_url")));
    }

    /** uid, city, pagenum: the city's threads and spot/store reviews (as board 60/61 items), newest first. */
    Object piazza(StubServer.Req r) {
        final String city = State.cityOf(r.str("city"));
        final long viewer = r.num("uid", 0);
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> t : st.table("threads")) {
            if (visible(t) && s(t, "city").equals(city)) {
                Map<String, Object> v = st.threadView(t, viewer);
                v.put("addtime", l(t, "addtime"));
                items.add(v);
            }
        }
        for (Map<String, Object> rep : st.table("replies")) {
            int type = i(rep, "type");
            if (type != 2 && type != 6) continue;
            Map<String, Object> pond = st.find(type == 2 ? "diaodian" : "stores", "id", l(rep, "target"));
            if (pond == null || !s(pond, "city").equals(city)) continue;
            Map<String, Object> u = st.user(l(rep, "uid"));
            items.add(map("id", l(rep, "id"), "uid", l(rep, "uid"), "title", s(pond, "name"),
                    "nickname", u == null ? "" : s(u, "nickname"), "avatar", u == null ? "" : st.url(s(u, "avatar")),
                    "content", State.plain(s(rep, "msg")), "time", State.day(l(rep, "addtime")),
                    "catid", type == 2 ? CATE_DIAODIAN : CATE_STORE, "pond_id", l(pond, "id"), "score", l(rep, "score"),
                    "city", city, "pictures", st.urls(list(rep, "pictures")), "addtime", l(rep, "addtime")));
        }
        items.sort(Comparator.comparingLong((Map<String, Object> t) -> l(t, "addtime")).reversed());
        List<Map<String, Object>> page = State.page(items, r.num("pagenum", 1), PER_PAGE);
        for (Map<String, Object> m : page) m.remove("addtime");
        return map("threadlist", page);
    }

    long lastPost(Map<String, Object> t) {
        long last = l(t, "addtime");
        for (Map<String, Object> rep : st.repliesOf(1, l(t, "id"))) last = Math.max(last, l(rep, "addtime"));
        return last;
    }

    /** cate_id, pagenum, order_by (1 last reply, 2 newest, 3 most read, 4 elite only), uid. */
    Object feed(StubServer.Req r) {
        final long cateId = r.num("cate_id", 0), viewer = r.num("uid", 0);
        final int order = r.num("order_by", 1);
        Map<String, Object> c = st.cate(cateId);
        if (c == null) return fail("版块不存在");
        List<Map<String, Object>> top = st.select("threads", t -> visible(t) && l(t, "catid") == cateId && l(t, "top") > 0);
        List<Map<String, Object>> all = st.select("threads", t -> visible(t) && l(t, "catid") == cateId
                && l(t, "top") == 0 && (order != 4 || l(t, "is_cream") > 0));
        Comparator<Map<String, Object>> by = order == 1 ? Comparator.comparingLong(this::lastPost)
                : order == 3 ? Comparator.comparingLong((Map<String, Object> t) -> l(t, "click_num"))
                : Comparator.comparingLong((Map<String, Object> t) -> l(t, "addtime"));
        all.sort(by.reversed());
        Map<String, Object> cate = st.cateView(c);
        cate.put("total_num", String.valueOf(st.count("threads", t -> visible(t) && l(t, "catid") == cateId)));
        return map("postlist", views(State.page(all, r.num("pagenum", 1), PER_PAGE), viewer),
                "toplist", views(top, viewer), "category", cate);
    }

    /** uid, id: the thread itself at top level; counts a read. */
    Object detail(StubServer.Req r) {
        Map<String, Object> t = st.find("threads", "id", r.num("id", 0));
        if (t == null || l(t, "catid") == CATE_TRASH) return fail("帖子不存在");
        t.put("click_num", l(t, "click_num") + 1);
        long viewer = r.num("uid", 0);
        Map<String, Object> v = st.threadView(t, viewer);
        List<Object> likers = new ArrayList<Object>();
        for (Map<String, Object> k : st.table("likes")) {
            Map<String, Object> u = st.user(l(k, "uid"));
            if (u != null && l(k, "type") == 1 && l(k, "id") == l(t, "id") && l(k, "replyid") == 0) likers.add(st.publicUser(u, viewer));
        }
        v.put("like_list", likers);
        return v;
    }

    /** The liked or replied-to item: [row, owner uid, text]; null when it does not exist. */
    Object[] target(int type, long id, long replyid) {
        Map<String, Object> row;
        String text;
        if (type == 1) {
            row = st.find("threads", "id", id);
            text = row == null ? "" : s(row, "title");
        } else if (type == 2 || type == 6) {
            row = st.find(type == 2 ? "diaodian" : "stores", "id", id);
            text = row == null ? "" : s(row, "name");
        } else if (type == 8) {
            row = st.find("videos", "id", id);
            text = row == null ? "" : s(row, "title");
        } else if (type == 5) {
            List<Map<String, Object>> lines = OrderApi.reviewLines(st, id);
            if (lines.isEmpty()) return null;
            return new Object[]{lines, 0L, s(lines.get(0), "name")};
        } else {
            return null;
        }
        if (row == null) return null;
        if (replyid > 0) {
            Map<String, Object> rep = st.find("replies", "id", replyid);
            if (rep == null || l(rep, "type") != type || l(rep, "target") != id) return null;
            return new Object[]{rep, l(rep, "uid"), State.plain(s(rep, "msg"))};
        }
        return new Object[]{row, l(row, "uid"), text};
    }

    void notice(long to, String kind, long from, int type, long fid, long postid, String msg, String pContent) {
        if (to <= 0 || to == from) return;
        st.insert("notices", "id", map("uid", to, "kind", kind, "fuid", from, "type", type, "fid", fid,
                "postid", postid, "msg", msg, "p_content", pContent, "addtime", st.now(), "read", 0));
    }

    /** uid, type (1 thread, 2 spot, 6 store), id, replyid (0 = the item): one like each. */
    Object addLike(StubServer.Req r) {
        long uid = r.num("uid", 0), id = r.num("id", 0), replyid = r.num("replyid", 0);
        int type = r.num("type", 1);
        if (st.user(uid) == null) return fail("请先登录");
        Object[] t = target(type, id, replyid);
        if (t == null) return fail("内容不存在");
        if (st.liked(uid, type, id, replyid)) return fail("已经赞过了");
        st.table("likes").add(map("uid", uid, "type", type, "id", id, "replyid", replyid, "addtime", st.now()));
        notice((Long) t[1], "like", uid, type, id, replyid, "赞了你", (String) t[2]);
        return ok("retmessage", "点赞成功", "message", "点赞成功", "goodusernum", st.likes(type, id, replyid));
    }

    /** uid, type (1 thread, 2 spot, 6 store), id, title: one favourite each. */
    Object favAdd(StubServer.Req r) {
        long uid = r.num("uid", 0), id = r.num("id", 0);
        int type = r.num("type", 1);
        if (st.user(uid) == null) return fail("请先登录");
        if (type == 8 || target(type, id, 0) == null) return fail("内容不存在");
        if (st.faved(uid, type, id)) return fail("已经收藏过了");
        st.table("favorites").add(map("uid", uid, "type", type, "id", id, "title", r.str("title"), "addtime", st.now()));
        return ok("message", "收藏成功", "retmessage", "收藏成功");
    }

    private static final Pattern IMG = Pattern.compile("\\{img:([^}]*)\\}");

    /** Pictures uploaded by uid under tmp_tid, and the {img:URL} markers of msg. */
    List<Object> pictures(long uid, long tmpTid, String msg) {
        List<Object> pics = new ArrayList<Object>();
        if (tmpTid > 0) {
            for (Map<String, Object> u : st.table("uploads")) {
                if (l(u, "uid") == uid && l(u, "tid") == tmpTid) pics.add(s(u, "path"));
            }
        }
        Matcher m = IMG.matcher(msg);
        while (m.find()) {
            String url = m.group(1).startsWith(st.base) ? m.group(1).substring(st.base.length()) : m.group(1);
            if (!pics.contains(url)) pics.add(url);
        }
        return pics;
    }

    /** uid, id, msg, type (1 thread, 2 spot, 6 store, 8 video), replyid, tmp_tid, score. */
    Object reply(StubServer.Req r) {
        long uid = r.num("uid", 0), id = r.num("id", 0), replyid = r.num("replyid", 0);
        int type = r.num("type", 1);
        Map<String, Object> u = st.user(uid);
        if (u == null) return fail("请先登录");
        Object[] t = target(type, id, replyid);
        if (t == null) return fail("内容不存在");
        List<Object> pics = pictures(uid, r.num("tmp_tid", 0), r.str("msg"));
        if (r.str("msg").isEmpty() && pics.isEmpty()) return fail("回复内容不能为空");
        Map<String, Object> rep = st.insert("replies", "id", map("type", type, "target", id, "uid", uid,
                "replyid", replyid, "msg", r.str("msg"), "pictures", pics, "addtime", st.now(),
                "score", (type == 2 || type == 6) ? Math.max(0, Math.min(5, r.num("score", 0))) : 0,
                "city", r.has("city") ? r.str("city") : s(u, "city")));
        if (type == 5) {
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> lines = (List<Map<String, Object>>) t[0];
            if (!OrderApi.canReview(st, uid, lines)) {
                st.table("replies").remove(rep);
                return fail("只能评价自己已收货的商品");
            }
            rep.put("pid", l(lines.get(0), "pid"));
            for (Map<String, Object> line : lines) {
                line.put("is_discuss", 1);
                if (line != lines.get(0)) {
                    Map<String, Object> more = new java.util.LinkedHashMap<String, Object>(rep);
                    more.put("pid", l(line, "pid"));
                    st.insert("replies", "id", more);
                }
            }
        }
        notice((Long) t[1], "reply", uid, type, id, l(rep, "id"), State.plain(r.str("msg")), (String) t[2]);
        Map<String, Object> parent = st.user((Long) t[1]);
        return ok("retmessage", "回复成功", "indexid", l(rep, "id"), "p_uid", t[1], "p_content", t[2],
                "p_nickname", parent == null ? "" : s(parent, "nickname"));
    }

    /** Multipart: uid, id (tmp_tid or order id), type, file: stores the file and serves it back. */
    Object upload(StubServer.Req r) {
        byte[] data = r.files.get("file");
        if (data == null && !r.files.isEmpty()) data = r.files.values().iterator().next();
        if (data == null || data.length == 0) return fail("没有文件");
        String name = r.fileNames.containsKey("file") ? r.fileNames.get("file") : "";
        String ext = name.contains(".") ? name.substring(name.lastIndexOf('.')).toLowerCase() : ".jpg";
        Map<String, Object> up = st.insert("uploads", "id", map("uid", (long) r.num("uid", 0),
                "tid", (long) r.num("id", 0), "type", r.num("type", 1), "addtime", st.now()));
        String path = "/upload/" + up.get("id") + (ext.matches("\\.[a-z0-9]{1,5}") ? ext : ".jpg");
        up.put("path", path);
        st.files.put(path, data);
        List<Object> urls = new ArrayList<Object>();
        urls.add(st.url(path));
        return ok("img_list", urls);
    }

    /** uid, title, msg, catid, tmp_tid, tag, pondid, is_show, video: a new thread (video threads wait for review). */
    Object add(StubServer.Req r) {
        long uid = r.num("uid", 0);
        Map<String, Object> u = st.user(uid);
        if (u == null) return fail("请先登录");
        Map<String, Object> c = st.cate(r.num("catid", 0));
        if (c == null || l(c, "spe") > 0 || l(c, "id") == CATE_TRASH) return fail("请选择版块");
        String title = l(c, "id") == 12 && r.str("title").isEmpty() ? s(c, "title") : r.str("title");
        if (title.isEmpty()) return fail("标题不能为空");
        List<Object> pics = pictures(uid, r.num("tmp_tid", 0), r.str("msg"));
        if (State.plain(r.str("msg")).isEmpty() && pics.isEmpty() && !r.has("video")) return fail("内容不能为空");
        Map<String, Object> t = st.insert("threads", "id", map("catid", l(c, "id"), "uid", uid, "title", title,
                "msg", r.str("msg"), "pictures", pics, "tag", r.str("tag"), "video", r.str("video"),
                "pondid", (long) r.num("pondid", 0), "is_show", r.str("is_show"), "addtime", st.now(), "click_num", 0,
                "city", u.containsKey("pos_city") ? s(u, "pos_city") : s(u, "city"), "pending", r.has("video") ? 1 : 0));
        return ok("indexid", t.get("id"), "message", r.has("video") ? "发布成功，等待审核" : "发布成功");
    }

    /** uid, type 1, id: a thread's favourite on or off. */
    Object toggleFav(StubServer.Req r) {
        final long uid = r.num("uid", 0), id = r.num("id", 0);
        if (st.user(uid) == null) return fail("请先登录");
        if (st.table("favorites").removeIf(f -> l(f, "uid") == uid && l(f, "type") == 1 && l(f, "id") == id)) return ok("message", "已取消收藏", "is_fav", 0);
        Map<String, Object> t = st.find("threads", "id", id);
        if (!visible(t)) return fail("帖子不存在");
        st.table("favorites").add(map("uid", uid, "type", 1, "id", id, "title", s(t, "title"), "addtime", st.now()));
        return ok("message", "收藏成功", "is_fav", 1);
    }

    /** uid (= curr_uid), id: the author asks for the thread's deletion, once. */
    Object applyDel(StubServer.Req r) {
        Map<String, Object> t = st.find("threads", "id", r.num("id", 0));
        if (t == null || l(t, "uid") != r.num("uid", 0) || l(t, "uid") <= 0) return fail("只能删除自己的帖子");
        if (l(t, "del_request") > 0) return fail("已经申请过删除");
        t.put("del_request", 1);
        st.table("reports").add(map("uid", l(t, "uid"), "type", "delete", "id", l(t, "id"), "addtime", st.now()));
        return ok("message", "已提交删除申请，等待审核");
    }

    /** The thread tid when uid moderates its board, else null. */
    Map<String, Object> moderated(StubServer.Req r) {
        Map<String, Object> t = st.find("threads", "id", r.num("tid", 0));
        Map<String, Object> c = t == null ? null : st.cate(l(t, "catid"));
        return c != null && st.moderates(r.num("uid", 0), c) ? t : null;
    }

    /** uid, tid, elite_level (0-3), reason: moderators set the elite level. */
    Object setScream(StubServer.Req r) {
        Map<String, Object> t = moderated(r);
        if (t == null) return fail("只有版主可以操作");
        int level = r.num("elite_level", -1);
        if (level < 0 || level > 3) return fail("精华等级不正确");
        t.put("is_cream", level);
        t.put("mod_reason", r.str("reason"));
        return ok("msg", level == 0 ? "已取消精华" : "已设为精华");
    }

    /** uid, tid, reason (+ cate for a move): moderators move a thread to a board, delete puts it in the trash board. */
    Object moderate(StubServer.Req r, String what) {
        Map<String, Object> t = moderated(r);
        if (t == null) return fail("只有版主可以操作");
        long to = "delete".equals(what) ? CATE_TRASH : r.num("cate", 0);
        if (st.cate(to) == null) return fail("版块不存在");
        if (to == l(t, "catid")) return fail("帖子已在该版块");
        t.put("catid", to);
        t.put("mod_reason", r.str("reason"));
        return ok("msg", to == CATE_TRASH ? "帖子已删除" : "帖子已移动");
    }

    static final int[] REWARDS = {1, 2, 4, 6, 8, 10};

    /** uid, tid, pid (reply, 0 = the thread), coin: coins go from uid to the author; not more than uid has. */
    Object reward(StubServer.Req r) {
        long uid = r.num("uid", 0), coin = r.num("coin", 2);
        Map<String, Object> u = st.user(uid);
        if (u == null) return fail("请先登录");
        if (java.util.Arrays.stream(REWARDS).noneMatch(x -> x == coin)) return fail("打赏金币数不正确");
        Object[] t = target(1, r.num("tid", 0), r.num("pid", 0));
        if (t == null) return fail("帖子不存在");
        if ((Long) t[1] == uid) return fail("不能打赏自己");
        if (l(u, "coin") < coin) return fail("金币不足");
        st.addCoin(uid, -coin, "reward");
        st.addCoin((Long) t[1], coin, "rewarded");
        return ok("msg", "打赏成功");
    }

    /** uid, id, type 1: a report of a thread, once per user. */
    Object report(StubServer.Req r) {
        final long uid = r.num("uid", 0), id = r.num("id", 0);
        if (st.user(uid) == null) return map("code", 0, "msg", "请先登录");
        if (target(1, id, 0) == null) return map("code", 0, "msg", "帖子不存在");
        if (st.count("reports", x -> l(x, "uid") == uid && l(x, "id") == id && "thread".equals(s(x, "type"))) > 0) {
            return map("code", 1, "msg", "已经举报过了，我们会尽快处理");
        }
        st.table("reports").add(map("uid", uid, "type", "thread", "id", id, "addtime", st.now()));
        return map("code", 1, "msg", "举报成功，我们会尽快处理");
    }

    /** An upload token for the video storage stand-in, kept by the server. */
    Object uploadToken(StubServer.Req r) {
        return map("code", 1, "token", QiniuApi.token(st, r.num("md5uid", 0)));
    }
}
