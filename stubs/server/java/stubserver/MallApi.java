package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.State.l;
import static stubserver.State.list;
import static stubserver.State.map;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): the mall's products, categories and carts. */
class MallApi {
    static final int PER_PAGE = 10;
    private final State st;

    MallApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("mall/index", this::index);
        s.route("mall/category", this::category);
        s.route("mall/productList", this::productList);
        s.route("mall/cart", this::cart);
    }

    /** Mall ads and recommendation blocks with their products. */
    Object index(StubServer.Req r) {
        List<Object> ads = new ArrayList<Object>(), blocks = new ArrayList<Object>();
        ForumApi forum = new ForumApi(st);
        ads.addAll(forum.ads("mall"));
        for (Map<String, Object> b : st.table("mall_blocks")) {
            List<Object> products = new ArrayList<Object>();
            for (Object pid : list(b, "pids")) {
                Map<String, Object> p = st.find("products", "pid", ((Number) pid).longValue());
                if (p != null) products.add(st.productView(p, false, false));
            }
            blocks.add(map("id", l(b, "id"), "title", s(b, "title"), "pic", st.url(s(b, "pic")), "list", products));
        }
        return map("ad_list", ads, "list", blocks);
    }

    Object category(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> c : st.table("product_categories")) out.add(map("cateid", l(c, "cateid"), "name", s(c, "name")));
        return map("list", out);
    }

    /** One selector: cate_id, sub_cate_id (a block), is_host (hot), is_new, is_recommend or name; pagenum. */
    Object productList(StubServer.Req r) {
        Predicate<Map<String, Object>> p;
        Comparator<Map<String, Object>> order = Comparator.comparingLong((Map<String, Object> x) -> l(x, "sell_month")).reversed();
        if (r.has("cate_id")) {
            final long c = r.num("cate_id", 0);
            p = x -> l(x, "cateid") == c;
        } else if (r.has("sub_cate_id")) {
            Map<String, Object> b = st.find("mall_blocks", "id", r.num("sub_cate_id", 0));
            final List<Object> pids = b == null ? new ArrayList<Object>() : list(b, "pids");
            p = x -> pids.contains(x.get("pid"));
        } else if (r.num("is_host", 0) > 0) {
            p = x -> l(x, "is_hot") > 0;
        } else if (r.num("is_new", 0) > 0) {
            p = x -> l(x, "is_new") > 0;
            order = Comparator.comparingLong((Map<String, Object> x) -> l(x, "addtime")).reversed();
        } else if (r.num("is_recommend", 0) > 0) {
            p = x -> l(x, "is_recommend") > 0;
        } else {
            final String name = r.str("name");
            p = x -> s(x, "name").contains(name);
        }
        List<Map<String, Object>> all = st.select("products", p);
        all.sort(order);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : State.page(all, r.num("pagenum", 1), PER_PAGE)) out.add(st.productView(x, false, false));
        return map("list", out);
    }

    /** uid: the cart's lines with the product and SKU they hold. */
    Object cart(StubServer.Req r) {
        long uid = r.num("uid", 0);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> line : st.table("carts")) {
            if (l(line, "uid") != uid) continue;
            Map<String, Object>[] ps = st.sku(l(line, "pd_id"));
            if (ps == null) continue;
            Map<String, Object> sku = st.skuView(ps[1]);
            out.add(map("id", l(line, "id"), "pd_id", l(line, "pd_id"), "num", l(line, "num"),
                    "first_pic", st.url(s(ps[0], "first_pic")), "name", s(ps[0], "name"), "model", sku.get("model"),
                    "ori_price", sku.get("ori_price"), "sell_price", sku.get("sell_price")));
        }
        return map("list", out);
    }
}
