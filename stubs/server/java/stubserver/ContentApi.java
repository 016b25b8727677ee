/*
 * Serves article, video and search routes from the shared State tables; register binds them on
 * StubServer and also stores a generated zip in st.files under the version setting's down_url.
 * Articles and videos are selected from State tables, sorted by addtime newest first, cut into
 * pages by State.page and turned into response maps by articleView and videoView. videosOf matches
 * a category and its direct sub-categories (by parent), narrowed to one flag unless the flag is
 * empty. changeList keeps a counter per category in batches, so repeated calls step through groups
 * of four videos and wrap round.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static stubserver.State.fail;
import static stubserver.State.l;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): articles, videos, the community search and the app update's download. */
class ContentApi {
    static final int PER_PAGE = 10;
    /** The article list tabs: 230 is every article, newest first; the others one category each. */
    static final int[] ARTICLE_TABS = {230, 233, 244, 245};
    private final State st;
    private final Map<Long, Integer> batches = new LinkedHashMap<Long, Integer>();

    ContentApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("article", this::articles);
        s.route("article/alist", this::articleList);
        s.route("video/videoIndex", this::videoIndex);
        s.route("video/index", this::videoList);
        s.route("video/category", this::videoCategory);
        s.route("video/categoryList", this::videoCategoryList);
        s.route("video/changeList", this::changeList);
        s.route("index/search", this::search);
        st.files.put(s(st.setting("version"), "down_url"), apk());
    }

    /** The update's download: a placeholder package (a zip naming the version), not an installable app. */
    byte[] apk() {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bos)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(s(st.setting("version"), "version_name").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    Map<String, Object> articleView(Map<String, Object> a) {
        return map("id", l(a, "id"), "cateid", l(a, "cateid"), "title", s(a, "title"), "pic", st.url(s(a, "pic")),
                "fulltime", State.date(l(a, "addtime")), "click_num", s(a, "click_num"));
    }

    List<Object> articlePage(Predicate<Map<String, Object>> p, int page) {
        List<Map<String, Object>> all = st.select("articles", p);
        all.sort(Comparator.comparingLong((Map<String, Object> a) -> l(a, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> a : State.page(all, page, PER_PAGE)) out.add(articleView(a));
        return out;
    }

    /** pagenum: one page of each tab, under list230, list233, list244, list245. */
    Object articles(StubServer.Req r) {
        Map<String, Object> out = new LinkedHashMap<String, Object>();
        for (final int cate : ARTICLE_TABS) {
            out.put("list" + cate, map("list", articlePage(a -> cate == 230 || l(a, "cateid") == cate, r.num("pagenum", 1))));
        }
        return out;
    }

    Object articleList(StubServer.Req r) {
        final long cate = r.num("cate", 0);
        return map("list", articlePage(a -> l(a, "cateid") == cate, r.num("pagenum", 1)));
    }

    Map<String, Object> videoView(Map<String, Object> v) {
        final long id = l(v, "id");
        return map("id", id, "cateid", l(v, "cateid"), "title", s(v, "title"), "pic", st.url(s(v, "pic")),
                "content", s(v, "content"), "time", State.date(l(v, "addtime")), "click_num", l(v, "click_num"),
                "replynum", st.repliesOf(8, id).size(), "goodusernum", st.likes(8, id, 0) + st.likes(1, id, 0));
    }

    Map<String, Object> cateView(Map<String, Object> c) {
        return map("id", l(c, "id"), "title", s(c, "title"), "pic", st.url(s(c, "pic")), "pic_big", st.url(s(c, "pic_big")),
                "flag", s(c, "flag"));
    }

    /** The videos of category cate and its sub-categories, newest first. */
    List<Map<String, Object>> videosOf(final long cate, final String flag) {
        List<Map<String, Object>> all = st.select("videos", v -> {
            Map<String, Object> c = st.find("video_categories", "id", l(v, "cateid"));
            return (l(v, "cateid") == cate || c != null && l(c, "parent") == cate) && (flag.isEmpty() || flag.equals(s(v, "flag")));
        });
        all.sort(Comparator.comparingLong((Map<String, Object> v) -> l(v, "addtime")).reversed());
        return all;
    }

    List<Object> videoViews(List<Map<String, Object>> vs) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> v : vs) out.add(videoView(v));
        return out;
    }

    /** Video ads, the top categories as menu, and each top category with its first videos. */
    Object videoIndex(StubServer.Req r) {
        List<Object> menu = new ArrayList<Object>(), sections = new ArrayList<Object>();
        for (Map<String, Object> c : st.table("video_categories")) {
            if (l(c, "parent") != 0) continue;
            menu.add(cateView(c));
            Map<String, Object> sec = cateView(c);
            sec.put("list", videoViews(State.page(videosOf(l(c, "id"), ""), 1, 4)));
            sections.add(sec);
        }
        return map("ad_list", new ForumApi(st).ads("video"), "menu_list", menu, "video_list", sections);
    }

    /** type (category), flag ("" all), pagenum, perpage. */
    Object videoList(StubServer.Req r) {
        return map("list", videoViews(State.page(videosOf(r.num("type", 0), r.str("flag")), r.num("pagenum", 1),
                Math.max(1, r.num("perpage", PER_PAGE)))));
    }

    Object videoCategory(StubServer.Req r) {
        Map<String, Object> c = st.find("video_categories", "id", r.num("type", 0));
        return c == null ? fail("分类不存在") : ok("cate", cateView(c));
    }

    /** id (parent, 0 = the top ones), pagenum: the category and its sub-categories. */
    Object videoCategoryList(StubServer.Req r) {
        final long parent = r.num("id", 0);
        Map<String, Object> c = st.find("video_categories", "id", parent);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : State.page(st.select("video_categories", v -> l(v, "parent") == parent),
                r.num("pagenum", 1), Math.max(1, r.num("perpage", PER_PAGE)))) {
            out.add(cateView(x));
        }
        return map("category", c == null ? map("id", 0, "title", "全部分类", "pic", "", "flag", "") : cateView(c), "list", out);
    }

    /** type: the next batch of 4 of the category's videos, round the list. */
    Object changeList(StubServer.Req r) {
        long cate = r.num("type", 0);
        List<Map<String, Object>> all = videosOf(cate, "");
        int batch = batches.getOrDefault(cate, 0) + 1;
        int pages = Math.max(1, (all.size() + 3) / 4);
        batches.put(cate, batch % pages);
        return map("list", videoViews(State.page(all, batch % pages + 1, 4)));
    }

    /** type (1 threads, 2 spots, 3 articles, 6 stores, 8 videos, 10 users), title (the words), pagenum, uid. */
    Object search(StubServer.Req r) {
        final String q = r.str("title");
        final long uid = r.num("uid", 0);
        int type = r.num("type", 1), page = r.num("pagenum", 1);
        List<Object> out = new ArrayList<Object>();
        if (q.isEmpty()) return map("list", out);
        if (type == 1) {
            List<Map<String, Object>> all = st.select("threads", t -> ForumApi.visible(t) && (s(t, "title").contains(q) || State.plain(s(t, "msg")).contains(q)));
            all.sort(Comparator.comparingLong((Map<String, Object> t) -> l(t, "addtime")).reversed());
            for (Map<String, Object> t : State.page(all, page, PER_PAGE)) out.add(st.threadView(t, uid));
        } else if (type == 2 || type == 6) {
            for (Map<String, Object> p : State.page(st.select(type == 2 ? "diaodian" : "stores", x -> State.approved(x)
                    && (s(x, "name").contains(q) || s(x, "address").contains(q))), page, PER_PAGE)) {
                out.add(st.pondView(p, type, uid, 0, 0));
            }
        } else if (type == 3) {
            out = articlePage(a -> s(a, "title").contains(q), page);
        } else if (type == 8) {
            List<Map<String, Object>> all = st.select("videos", v -> s(v, "title").contains(q) || s(v, "content").contains(q));
            out = videoViews(State.page(all, page, PER_PAGE));
        } else if (type == 10) {
            for (Map<String, Object> u : State.page(st.select("users", u -> l(u, "uid") > 0 && s(u, "nickname").contains(q)), page, PER_PAGE)) {
                Map<String, Object> m = st.publicUser(u, uid);
                m.put("follow_type", m.get("is_follow"));
                out.add(m);
            }
        }
        return map("list", out);
    }
}
