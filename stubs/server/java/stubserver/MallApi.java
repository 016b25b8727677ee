package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static stubserver.State.fail;
import static stubserver.State.l;
import static stubserver.State.list;
import static stubserver.State.map;
import static stubserver.State.ok;
import static stubserver.State.s;

/** Stand-in backend (stubs/server): the mall's products, categories, carts, coupons and flash sale. */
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
        s.route("mall/product", this::product);
        s.route("mall/addCart", r -> changeCart(r, Math.max(1, r.num("num", 1))));
        s.route("mall/incCart", r -> changeCart(r, 1));
        s.route("mall/subCart", r -> changeCart(r, -1));
        s.route("mall/delCart", this::delCart);
        s.route("mall/coupon", this::coupons);
        s.route("mall/receiveCoupon", this::receiveCoupon);
        s.route("mall/userCoupon", r -> userCoupons(r, Double.MAX_VALUE));
        s.route("mall/canUseCoupon", r -> userCoupons(r, r.dbl("fee", 0)));
        s.route("mall/buyLimit", this::buyLimit);
    }

    /** Most of one SKU in a cart. */
    static final int MAX_NUM = 10;

    /** id (pid), uid: the product with pictures and SKUs, and its reviews. */
    Object product(StubServer.Req r) {
        final Map<String, Object> p = st.find("products", "pid", r.num("id", 0));
        if (p == null) return fail("商品不存在");
        List<Map<String, Object>> reps = st.select("replies", x -> l(x, "type") == 5 && l(x, "pid") == l(p, "pid"));
        reps.sort(Comparator.comparingLong((Map<String, Object> x) -> l(x, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : reps) out.add(st.replyView(x));
        return ok("product", st.productView(p, true, true), "replay_list", out);
    }

    /** uid, pd_id (+ num): adds to (or, by -1, takes from) the cart line of that SKU, within 1..MAX_NUM. */
    Object changeCart(StubServer.Req r, int by) {
        final long uid = r.num("uid", 0), pdId = r.num("pd_id", 0);
        if (st.user(uid) == null) return fail("请先登录");
        if (st.sku(pdId) == null) return fail("商品不存在");
        List<Map<String, Object>> lines = st.select("carts", c -> l(c, "uid") == uid && l(c, "pd_id") == pdId);
        Map<String, Object> line = lines.isEmpty() ? null : lines.get(0);
        long num = (line == null ? 0 : l(line, "num")) + by;
        if (line == null && by < 0) return fail("购物车中没有该商品");
        if (num < 1) return fail("数量不能少于1");
        if (num > MAX_NUM) return fail("每件商品最多购买" + MAX_NUM + "件");
        if (line == null) line = st.insert("carts", "id", map("uid", uid, "pd_id", pdId));
        line.put("num", num);
        return ok("message", by > 1 || lines.isEmpty() ? "已加入购物车" : "数量已修改", "num", num, "id", line.get("id"));
    }

    /** uid, pd_id ("12|15"): removes those SKUs' lines. */
    Object delCart(StubServer.Req r) {
        final long uid = r.num("uid", 0);
        final List<String> ids = java.util.Arrays.asList(r.str("pd_id").split("\\|"));
        if (!st.table("carts").removeIf(c -> l(c, "uid") == uid && ids.contains(String.valueOf(l(c, "pd_id"))))) return fail("购物车中没有这些商品");
        return ok("message", "已删除");
    }

    int claimed(final long coid) {
        return st.count("user_coupons", c -> l(c, "coid") == coid);
    }

    /** uid: the coupons, with have = uid holds one. */
    Object coupons(StubServer.Req r) {
        final long uid = r.num("uid", 0);
        List<Object> out = new ArrayList<Object>();
        for (final Map<String, Object> c : st.table("coupons")) {
            out.add(map("coid", l(c, "coid"), "name", s(c, "name"), "tag", s(c, "tag"), "desc", s(c, "desc"),
                    "min_fee", State.money(State.d(c, "min_fee")), "fee", State.money(State.d(c, "fee")),
                    "total_num", l(c, "total_num"), "num", claimed(l(c, "coid")),
                    "have", st.count("user_coupons", x -> l(x, "uid") == uid && l(x, "coid") == l(c, "coid")) > 0));
        }
        return map("list", out);
    }

    /** uid, id (coid): one of each coupon per user while any are left. */
    Object receiveCoupon(StubServer.Req r) {
        final long uid = r.num("uid", 0);
        final Map<String, Object> c = st.find("coupons", "coid", r.num("id", 0));
        if (st.user(uid) == null) return fail("请先登录");
        if (c == null) return fail("优惠券不存在");
        if (st.count("user_coupons", x -> l(x, "uid") == uid && l(x, "coid") == l(c, "coid")) > 0) return fail("已经领取过了");
        if (claimed(l(c, "coid")) >= l(c, "total_num")) return fail("优惠券已领完");
        st.insert("user_coupons", "id", map("uid", uid, "coid", l(c, "coid"), "addtime", st.now(), "used", 0));
        return ok("message", "领取成功");
    }

    /** uid (+ fee): the user's unused, unexpired coupons (those usable at fee). */
    Object userCoupons(StubServer.Req r, double fee) {
        long uid = r.num("uid", 0);
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> x : st.table("user_coupons")) {
            Map<String, Object> c = st.find("coupons", "coid", l(x, "coid"));
            long until = l(x, "addtime") + 86400 * l(c, "days");
            if (l(x, "uid") != uid || l(x, "used") > 0 || until < st.now() || State.d(c, "min_fee") > fee) continue;
            out.add(map("id", l(x, "id"), "coid", l(c, "coid"), "name", s(c, "name"), "tag", s(c, "tag"),
                    "time", "有效期至" + State.date(until), "desc", s(c, "desc"),
                    "min_fee", State.money(State.d(c, "min_fee")), "fee", State.money(State.d(c, "fee"))));
        }
        return map("list", out);
    }

    /** Four flash-sale days: yesterday (-1 ended), today (1 running), tomorrow and the day after (0 not started). */
    Object buyLimit(StubServer.Req r) {
        java.util.Calendar cal = java.util.Calendar.getInstance();
        cal.set(java.util.Calendar.HOUR_OF_DAY, 0);
        cal.set(java.util.Calendar.MINUTE, 0);
        cal.set(java.util.Calendar.SECOND, 0);
        long midnight = cal.getTimeInMillis() / 1000;
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> days = st.table("buylimit");
        for (int k = 0; k < days.size() && k < 4; k++) {
            Map<String, Object> b = days.get(k);
            long start = midnight + (k - 1) * 86400L;
            int status = k == 0 ? -1 : k == 1 ? 1 : 0;
            long left = status == 1 ? start + 86400 - st.now() : status == 0 ? start - st.now() : 0;
            List<Object> products = new ArrayList<Object>();
            for (Object pid : list(b, "pids")) {
                Map<String, Object> p = st.find("products", "pid", ((Number) pid).longValue());
                if (p != null) products.add(st.productView(p, true, false));
            }
            out.add(map("name", State.day(start), "title", s(b, "title"), "status", status, "limitime", left, "list", products));
        }
        return map("list", out);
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
