package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stubserver.State.asMap;
import static stubserver.State.d;
import static stubserver.State.fail;
import static stubserver.State.i;
import static stubserver.State.l;
import static stubserver.State.list;
import static stubserver.State.map;
import static stubserver.State.money;
import static stubserver.State.ok;
import static stubserver.State.s;

/**
 * Stand-in backend (stubs/server): mall orders, payment, the lottery (duobao) and live-coin packages.
 * A cash balance pays at once (retisok 200). WeChat and Alipay are outside services: their payments
 * stay pending until the payment service's paid notice, which only a test gives ({@link StubServer#paid}).
 */
class OrderApi {
    static final int PER_PAGE = 10;
    /** Order line ids start here, apart from order ids (a type-5 review names either). */
    static final long FIRST_LINE_ID = 1001;
    static final int GOODS_RECHARGE = 1, GOODS_LOTTERY = 2, GOODS_MALL = 20;
    private final State st;

    OrderApi(State st) {
        this.st = st;
    }

    void register(StubServer s) {
        s.route("goods/createGoodOrder", this::createGoodOrder);
        s.route("goods/createOrder", this::createOrder);
        s.route("goods/checkOrder", this::checkOrder);
        s.route("goods/rechargeList", this::rechargeList);
        s.route("mall/orderList", this::orderList);
        s.route("mall/order", this::order);
        s.route("mall/cancelGoodOrder", r -> setStatus(r, -1, new int[]{0}, "订单已取消"));
        s.route("mall/recieverGood", r -> setStatus(r, 10, new int[]{4, 8}, "已确认收货"));
        s.route("mall/applyRefund", r -> setStatus(r, 12, new int[]{1, 2, 4, 8, 10}, "退款申请已提交"));
        s.route("business/lottery", this::lotteries);
        s.route("business/lotteryDetail", this::lotteryDetail);
    }

    // ---- mall orders ----

    List<Map<String, Object>> lines(Map<String, Object> o) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Object x : list(o, "lines")) out.add(asMap(x));
        return out;
    }

    /** The order lines a type-5 review of id means: one line, or every line of an order. */
    static List<Map<String, Object>> reviewLines(State st, long id) {
        List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> o : st.table("orders")) {
            for (Object x : list(o, "lines")) {
                if (l(o, "order_id") == id && id < FIRST_LINE_ID || l(asMap(x), "id") == id) out.add(asMap(x));
            }
        }
        return out;
    }

    /** Lines may be reviewed by the buyer once the order was received; a fully reviewed order completes. */
    static boolean canReview(State st, long uid, List<Map<String, Object>> lines) {
        for (Map<String, Object> o : st.table("orders")) {
            if (!list(o, "lines").contains(lines.get(0))) continue;
            if (l(o, "uid") != uid || (l(o, "status") != 10 && l(o, "status") != 20)) return false;
            boolean all = true;
            for (Object x : list(o, "lines")) all &= lines.contains(x) || l(asMap(x), "is_discuss") > 0;
            if (all) o.put("status", 20);
            return true;
        }
        return false;
    }

    Map<String, Object> orderView(Map<String, Object> o) {
        List<Object> ls = new ArrayList<Object>();
        for (Map<String, Object> x : lines(o)) {
            ls.add(map("id", l(x, "id"), "pid", l(x, "pid"), "name", s(x, "name"), "first_pic", st.url(s(x, "first_pic")),
                    "model", s(x, "model"), "ori_price", money(d(x, "ori_price")), "price", money(d(x, "price")),
                    "num", l(x, "num"), "is_discuss", l(x, "is_discuss")));
        }
        List<Object> express = null;
        if (o.get("express_content") instanceof List) {
            express = new ArrayList<Object>();
            for (Object x : list(o, "express_content")) {
                long t = l(asMap(x), "time");
                express.add(map("context", s(asMap(x), "context"), "time", State.date(t <= 0 ? l(o, "addtime") - t : t)));
            }
        }
        return map("order_id", l(o, "order_id"), "order_number", s(o, "order_number"), "status", l(o, "status"),
                "time", State.date(l(o, "addtime")), "c_nickname", s(o, "c_nickname"), "c_mobile", s(o, "c_mobile"),
                "c_address", s(o, "c_address"), "total_cash", money(d(o, "total_cash")), "discount_cash", money(d(o, "discount_cash")),
                "express_cash", money(d(o, "express_cash")), "express_company", s(o, "express_company"),
                "express_number", s(o, "express_number"), "express_status", s(o, "express_status"),
                "express_content", express, "list", ls);
    }

    /** uid, de_ids (cart line ids, "1|2"), address (id), use_comb: an unpaid order from those cart lines. */
    Object createGoodOrder(StubServer.Req r) {
        long uid = r.num("uid", 0);
        if (st.user(uid) == null) return fail("请先登录");
        Map<String, Object> a = st.find("addresses", "id", r.num("address", 0));
        if (a == null || l(a, "uid") != uid) return fail("请选择收货地址");
        List<Map<String, Object>> cart = new ArrayList<Map<String, Object>>();
        for (String id : r.str("de_ids").split("\\|")) {
            Map<String, Object> c = id.matches("\\d+") ? st.find("carts", "id", Long.parseLong(id)) : null;
            if (c == null || l(c, "uid") != uid) return fail("购物车商品不存在");
            cart.add(c);
        }
        long lineId = FIRST_LINE_ID - 1;
        for (Map<String, Object> o : st.table("orders")) for (Map<String, Object> x : lines(o)) lineId = Math.max(lineId, l(x, "id"));
        List<Object> ls = new ArrayList<Object>();
        double total = 0;
        for (Map<String, Object> c : cart) {
            Map<String, Object>[] ps = st.sku(l(c, "pd_id"));
            if (ps == null) return fail("商品已下架");
            total += d(ps[1], "sell_price") * l(c, "num");
            ls.add(map("id", ++lineId, "pid", l(ps[0], "pid"), "pd_id", l(c, "pd_id"), "name", s(ps[0], "name"),
                    "first_pic", s(ps[0], "first_pic"), "model", s(ps[1], "model"), "ori_price", d(ps[1], "ori_price"),
                    "price", d(ps[1], "sell_price"), "num", l(c, "num"), "is_discuss", 0));
        }
        st.table("carts").removeAll(cart);
        Map<String, Object> o = st.insert("orders", "order_id", map("uid", uid, "status", 0, "addtime", st.now(),
                "c_nickname", s(a, "consignee"), "c_mobile", s(a, "mobile"),
                "c_address", String.join(" ", Arrays.asList(s(a, "province"), s(a, "city"), s(a, "district"), s(a, "address"))),
                "total_cash", total, "discount_cash", 0, "express_cash", 0, "express_company", "", "express_number", "",
                "express_status", "", "express_content", null, "lines", ls, "use_comb", (long) r.num("use_comb", 0)));
        o.put("order_number", String.format("%tY%<tm%<td%06d", new java.util.Date(), l(o, "order_id")));
        return ok("message", "订单已生成", "order_id", o.get("order_id"));
    }

    Object orderList(StubServer.Req r) {
        final long uid = r.num("uid", 0);
        final int status = r.has("status") ? r.num("status", 200) : 200;
        List<Map<String, Object>> all = st.select("orders", o -> l(o, "uid") == uid && (status == 200 || l(o, "status") == status
                || status == 1 && (l(o, "status") == 2 || l(o, "status") == 3) || status == 4 && l(o, "status") == 8));
        all.sort(Comparator.comparingLong((Map<String, Object> o) -> l(o, "addtime")).reversed());
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> o : State.page(all, r.num("pagenum", 1), PER_PAGE)) out.add(orderView(o));
        return map("list", out);
    }

    Map<String, Object> own(StubServer.Req r) {
        Map<String, Object> o = st.find("orders", "order_id", r.num("order_id", 0));
        return o != null && l(o, "uid") == r.num("uid", 0) ? o : null;
    }

    Object order(StubServer.Req r) {
        Map<String, Object> o = own(r);
        return o == null ? fail("订单不存在") : ok("message", "", "order", orderView(o));
    }

    /** Moves uid's order order_id to status when it is in one of from. */
    Object setStatus(StubServer.Req r, int status, int[] from, String done) {
        Map<String, Object> o = own(r);
        if (o == null) return fail("订单不存在");
        if (Arrays.stream(from).noneMatch(x -> x == l(o, "status"))) return fail("订单当前状态不能这样操作");
        o.put("status", status);
        if (status == 12) {
            final long id = l(o, "order_id");
            o.put("refund_pictures", st.select("uploads", u -> l(u, "tid") == id && l(u, "type") == 51).size());
        }
        return ok("message", done);
    }

    // ---- payment ----

    /**
     * uid, type (cash | wx | alipay | "" coins), goods_type (1 recharge: pid = package, 2 lottery: pid, num,
     * address, 20 mall: pid = order id, use_comb): pays from the balance (200), spends coins, or opens a payment.
     */
    Object createOrder(StubServer.Req r) {
        long uid = r.num("uid", 0);
        Map<String, Object> u = st.user(uid);
        if (u == null) return fail("请先登录");
        int goods = r.num("goods_type", 0), num = Math.max(1, r.num("num", 1));
        long pid = r.num("pid", 0);
        double amount;
        String subject;
        if (goods == GOODS_RECHARGE) {
            Map<String, Object> pkg = st.find("recharges", "reid", pid);
            if (pkg == null) return fail("充值套餐不存在");
            amount = d(pkg, "cash");
            subject = l(pkg, "live_coin") + "魔晶";
        } else if (goods == GOODS_LOTTERY) {
            Map<String, Object> lot = st.find("lotteries", "id", pid);
            if (lot == null) return fail("夺宝不存在");
            if (status(lot) != 1) return fail("本期夺宝不在进行中");
            if (num > l(lot, "total_num") - playNum(lot)) return fail("剩余份数不足");
            amount = d(lot, "cash") * num;
            subject = s(lot, "title");
            if (l(lot, "fund_type") == 2) {
                if (l(u, "coin") < amount) return fail("金币不足");
                st.addCoin(uid, -(long) amount, "lottery " + pid);
                enter(lot, uid, num, r.str("address"));
                return ok("msg", "夺宝成功", "coin", l(u, "coin"));
            }
        } else if (goods == GOODS_MALL) {
            Map<String, Object> o = st.find("orders", "order_id", pid);
            if (o == null || l(o, "uid") != uid) return fail("订单不存在");
            if (l(o, "status") != 0) return fail("订单不是待付款状态");
            amount = d(o, "total_cash") - d(o, "discount_cash") + d(o, "express_cash");
            subject = "订单" + s(o, "order_number");
        } else {
            return fail("商品类型不正确");
        }
        String type = r.str("type");
        boolean comb = goods == GOODS_MALL && r.num("use_comb", 0) == 1;
        Map<String, Object> pay = map("uid", uid, "goods_type", goods, "pid", pid, "num", num, "amount", amount,
                "cash_part", comb || "cash".equals(type) ? Math.min(amount, d(u, "cash")) : 0.0, "type", type,
                "address", r.str("address"), "status", 0, "addtime", st.now());
        if ("cash".equals(type) || comb && d(u, "cash") >= amount) {
            if (d(u, "cash") < amount) return fail("余额不足");
            st.insert("payments", "id", pay).put("trade_no", "T" + pay.get("id"));
            settle(pay);
            Map<String, Object> m = ok("msg", "支付成功", "cash", money(d(u, "cash")), "order_id", goods == GOODS_MALL ? pid : l(pay, "id"));
            m.put("retisok", 200);
            return m;
        }
        if (!"wx".equals(type) && !"alipay".equals(type)) return fail("请选择支付方式");
        st.insert("payments", "id", pay).put("trade_no", "T" + pay.get("id"));
        String due = money(amount - d(pay, "cash_part"));
        // The Alipay string holds only the trade number, amount and subject, with no app id,
        // method or sign, and the WeChat map has the fixed appid and partnerid "stub" and a random
        // sign, so neither can be handed to the Alipay or WeChat Pay app SDK, which both need a
        // payment request signed by the merchant.
        Object order = "alipay".equals(type)
                ? "out_trade_no=" + s(pay, "trade_no") + "&total_amount=" + due + "&subject=" + subject
                : map("appid", "stub", "partnerid", "stub", "prepayid", s(pay, "trade_no"), "noncestr", st.randomHex(16),
                "timestamp", String.valueOf(st.now()), "package", "Sign=WXPay", "sign", st.randomHex(32));
        return ok("msg", "请完成支付", "order", order, "trade_no", s(pay, "trade_no"), "order_id", goods == GOODS_MALL ? pid : l(pay, "id"));
    }

    /** The payment service's paid notice for trade_no (tests only): applies the payment once. */
    boolean paid(String tradeNo) {
        for (Map<String, Object> p : st.table("payments")) {
            if (s(p, "trade_no").equals(tradeNo) && l(p, "status") == 0) {
                Map<String, Object> u = st.user(l(p, "uid"));
                if (d(p, "cash_part") > d(u, "cash")) return false;
                if (l(p, "goods_type") == GOODS_LOTTERY) {
                    Map<String, Object> lot = st.find("lotteries", "id", l(p, "pid"));
                    if (status(lot) != 1 || l(p, "num") > l(lot, "total_num") - playNum(lot)) return false;
                }
                settle(p);
                return true;
            }
        }
        return false;
    }

    void settle(Map<String, Object> p) {
        Map<String, Object> u = st.user(l(p, "uid"));
        u.put("cash", d(u, "cash") - d(p, "cash_part"));
        p.put("status", 1);
        long pid = l(p, "pid");
        if (l(p, "goods_type") == GOODS_RECHARGE) {
            u.put("live_coin", l(u, "live_coin") + l(st.find("recharges", "reid", pid), "live_coin"));
        } else if (l(p, "goods_type") == GOODS_LOTTERY) {
            enter(st.find("lotteries", "id", pid), l(u, "uid"), i(p, "num"), s(p, "address"));
        } else {
            st.find("orders", "order_id", pid).put("status", 1);
        }
    }

    /** uid, order_id, goods_type: {status: "success"} once paid. */
    Object checkOrder(StubServer.Req r) {
        long id = r.num("order_id", 0), uid = r.num("uid", 0);
        int goods = r.num("goods_type", GOODS_MALL);
        boolean done;
        if (goods == GOODS_MALL) {
            Map<String, Object> o = st.find("orders", "order_id", id);
            done = o != null && l(o, "uid") == uid && l(o, "status") > 0;
        } else {
            Map<String, Object> p = st.find("payments", "id", id);
            done = p != null && l(p, "uid") == uid && l(p, "status") == 1;
        }
        return map("status", done ? "success" : "pending");
    }

    Object rechargeList(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> p : st.table("recharges")) out.add(map("reid", l(p, "reid"), "cash", money(d(p, "cash")), "live_coin", l(p, "live_coin")));
        return map("list", out);
    }

    // ---- lottery ----

    int playNum(Map<String, Object> lot) {
        final long id = l(lot, "id");
        return st.count("lottery_logs", g -> l(g, "lottery_id") == id);
    }

    /** 0 not started, 1 running, 3 sold out and waiting for the draw, 2 drawn; draws when due. */
    int status(Map<String, Object> lot) {
        if (lot.containsKey("win_code")) return 2;
        if (l(lot, "addtime") > st.now()) return 0;
        if (playNum(lot) < l(lot, "total_num")) return 1;
        final long id = l(lot, "id");
        List<Map<String, Object>> logs = st.select("lottery_logs", g -> l(g, "lottery_id") == id);
        long soldOut = 0;
        for (Map<String, Object> g : logs) soldOut = Math.max(soldOut, l(g, "addtime"));
        if (st.now() < soldOut + l(st.setting("lottery"), "draw_delay")) return 3;
        draw(lot, logs);
        return 2;
    }

    /** The rule: the seconds-of-day of the last 50 entries, summed, modulo the entries, picks the code 10000001 + n. */
    void draw(Map<String, Object> lot, List<Map<String, Object>> logs) {
        logs.sort(Comparator.comparingLong((Map<String, Object> g) -> l(g, "addtime")).thenComparingLong(g -> l(g, "id")));
        long sum = 0;
        for (Map<String, Object> g : logs.subList(Math.max(0, logs.size() - 50), logs.size())) sum += l(g, "addtime") % 86400;
        String code = String.valueOf(10000001 + sum % l(lot, "total_num"));
        for (Map<String, Object> g : logs) {
            if (s(g, "code").equals(code)) {
                lot.put("win_uid", l(g, "uid"));
                g.put("status", 1);
            }
        }
        lot.put("win_code", code);
        lot.put("win_time", st.now());
    }

    /** num new codes of round lot for uid. */
    void enter(Map<String, Object> lot, long uid, int num, String address) {
        for (int k = 0; k < num; k++) {
            st.insert("lottery_logs", "id", map("lottery_id", l(lot, "id"), "uid", uid,
                    "code", String.valueOf(10000001 + playNum(lot)), "num", 1, "address", address, "addtime", st.now()));
        }
        status(lot);
    }

    Map<String, Object> logView(Map<String, Object> g, long viewer) {
        Map<String, Object> u = st.user(l(g, "uid"));
        return map("code", s(g, "code"), "time", State.date(l(g, "addtime")), "num", l(g, "num"), "status", l(g, "status"),
                "user", u == null ? null : st.publicUser(u, viewer));
    }

    List<Object> logs(final long id, final long uid, long viewer) {
        List<Object> out = new ArrayList<Object>();
        for (Map<String, Object> g : st.select("lottery_logs", g -> l(g, "lottery_id") == id && (uid == 0 || l(g, "uid") == uid))) {
            out.add(0, logView(g, viewer));
        }
        return out;
    }

    Map<String, Object> lotteryView(Map<String, Object> lot, long viewer) {
        int status = status(lot);
        Map<String, Object> m = map("id", l(lot, "id"), "index", s(lot, "index"), "title", s(lot, "title"),
                "content", s(lot, "content"), "fund_type", l(lot, "fund_type"), "cash", money(d(lot, "cash")),
                "total_num", l(lot, "total_num"), "play_num", playNum(lot), "status", status,
                "first_pic", st.url(s(lot, "first_pic")), "startime", State.date(l(lot, "addtime")),
                "pictures", st.urls(list(lot, "pictures")));
        if (status == 2) {
            Map<String, Object> w = st.user(l(lot, "win_uid"));
            m.put("win_user", w == null ? map("uid", 0, "nickname", "", "avatar", "") : st.publicUser(w, viewer));
            m.put("win_time", State.date(l(lot, "win_time")));
            m.put("q_user_code", s(lot, "win_code"));
            m.put("win_user_logs", logs(l(lot, "id"), l(lot, "win_uid"), viewer));
        }
        return m;
    }

    Object lotteries(StubServer.Req r) {
        List<Object> out = new ArrayList<Object>();
        List<Map<String, Object>> all = new ArrayList<Map<String, Object>>(st.table("lotteries"));
        all.sort(Comparator.comparingLong((Map<String, Object> x) -> l(x, "id")).reversed());
        for (Map<String, Object> lot : State.page(all, r.num("pagenum", 1), PER_PAGE)) out.add(lotteryView(lot, r.num("uid", 0)));
        return map("list", out);
    }

    /** uid, id, pagenum: the round, its entries (20 a page, newest first) and uid's own codes. */
    Object lotteryDetail(StubServer.Req r) {
        Map<String, Object> lot = st.find("lotteries", "id", r.num("id", 0));
        if (lot == null) return fail("夺宝不存在");
        long uid = r.num("uid", 0), id = l(lot, "id");
        return ok("duobao", lotteryView(lot, uid), "logs", State.page(logs(id, 0, uid), r.num("pagenum", 1), 20),
                "user_logs", uid > 0 ? logs(id, uid, uid) : new ArrayList<Object>());
    }
}
