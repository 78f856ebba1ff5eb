// Stand-in for the backend's trade side: each merchant's orders and transactions (collections by the
// code the merchant shows or by the customer's code it scans, and the ones other areas record), their
// totals, records, details and status, and the collection tabs' settings. The customer's wallet is
// the stand-in's own: a run pays an open order by the code it shows (payScanned) and gets a payment
// code to show the merchant's scanner (issuePaymentCode); a payer's app reads what a code it shows is
// for (queryScanCode).
package standin.server;

import static standin.server.Reply.obj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The home page, transaction record and collection paths; orders are kept per merchantNo. */
public final class TradePaths implements StandInServer.Area {
    /** Order status (QueryTransStatus.orderStatus): open, paid, declined by the customer's wallet. */
    private static final String OPEN = "0", PAID = "2", FAILED = "5";
    /** The fee the merchant pays on each collection; payments (1219) pay none. */
    private static final BigDecimal FEE_RATE = new BigDecimal("0.0038");
    /** CountTransInfo field prefix of each transType: POS, quick pay, payment code (消费), NFC; the rest are QR collections. */
    private static final String[][] CATEGORIES = {{"1000", "postotal"}, {"1500", "quicktotal"},
            {"1219", "qrcodeConsumeTotal"}, {"1223", "nfcConsumeTotal"}};
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    /** One order; a paid one is a transaction of the merchant. */
    static final class Order {
        final String orderNo = now("yyyyMMddHHmmss") + String.format("%06d", SEQUENCE.incrementAndGet() % 1000000);
        final String merchantNo, merchNm, merchGroupCode, transType, amount, cardNo, bankShortNm;
        final Date created = new Date();
        String qrCode;
        volatile String status = OPEN, respMsg = "等待付款";
        volatile Date paid;

        Order(State.Merchant m, String transType, String amount, String cardNo, String bankShortNm) {
            this.merchantNo = m.merchantNo;
            this.merchNm = m.fields.getOrDefault("companyName", m.fields.getOrDefault("realName", m.mobile));
            this.merchGroupCode = LifePaths.groupCode(m);
            this.transType = transType;
            this.amount = amount;
            this.cardNo = cardNo;
            this.bankShortNm = bankShortNm;
        }

        String fee() {
            return "1219".equals(transType) ? "0.00" : yuan(new BigDecimal(amount).multiply(FEE_RATE));
        }
    }

    /** merchantNo → its orders, oldest first. */
    private static final Map<String, List<Order>> orders = new ConcurrentHashMap<>();
    /** Payment codes the customer's wallet shows, each good for one payment. */
    private static final Set<String> customerCodes = ConcurrentHashMap.newKeySet();
    private static State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/mainSweepConsume", req -> showCode(req, "1217"));
        server.on("/v5/dxy/wxPayMainSweepConsume", req -> showCode(req, "1205"));
        server.on("/v5/dxy/aliPayMainSweepConsume", req -> showCode(req, "1202"));
        server.on("/v5/dxy/passiveSweepConsume", req -> scanCode(req, "1218"));
        server.on("/v5/dxy/unionPassiveSweepConsume", req -> scanCode(req, "1602"));
        server.on("/v5/dxy/wxPayPassiveSweepConsume", req -> scanCode(req, "1206"));
        server.on("/v5/dxy/aliPayPassiveSweepConsume", req -> scanCode(req, "1203"));
        server.on("/v5/dxy/queryScanCode", this::scanned);
        server.on("/v5/dxy/queryTransStatus", this::status);
        server.on("/v5/dxy/queryTransInfo", this::info);
        server.on("/v5/dxy/queryTransRecord", this::records);
        server.on("/v5/dxy/countTransInfo", this::totals);
        server.on("/v5/dxy/queryIsSuggestAroundMerch", req -> Reply.ok(obj("isSuggestAroundMerch",
                Integer.parseInt(req.merchant().fields.getOrDefault("isSuggestAroundMerch", "1")))));
        server.on("/v5/dxy/isInsertUpperLimit", req -> {
            Map<String, Object> limits = obj();
            for (String key : new String[]{"alipayLimitStatus", "wxLimitStatus", "posLimitStatus",
                    "unionWxLimitStatus", "unionAlipayLimitStatus", "unionPayLimitStatus"}) {
                limits.put(key, Integer.parseInt(req.merchant().fields.getOrDefault(key, "0")));
            }
            return Reply.ok(limits);
        });
        // Registers the merchant with UnionPay's QR channel at the located city.
        server.on("/v5/dxy/nfc/addCupMer", req -> {
            if (req.get("cityName").isEmpty()) {
                return Reply.fail("定位失败，请重新定位");
            }
            req.merchant().fields.put("unionpayQrcodeChnMerStatus", "2");
            return Reply.ok("报备成功", null);
        });
    }

    /**
     * Records a transaction another area made (a card payment, quick pay, a payment by code...) for
     * the merchant: paid now, listed in the records and totals. Returns its order number.
     */
    public static String addTransaction(String merchantNo, String transType, String amount, String cardNo,
                                        String bankShortNm) {
        for (State.Merchant m : state.merchants.values()) {
            if (m.merchantNo.equals(merchantNo)) {
                Order order = add(new Order(m, transType, yuan(new BigDecimal(amount)), cardNo, bankShortNm));
                pay(order);
                return order.orderNo;
            }
        }
        throw new IllegalArgumentException("no merchant " + merchantNo);
    }

    /**
     * The customer's wallet scans the code a merchant shows and pays its order; the merchant's QR
     * wallet gets the amount. Returns the order number, or null when no open order shows that code.
     */
    public static String payScanned(String qrCode) {
        Order order = openOrder(qrCode);
        if (order == null) {
            return null;
        }
        pay(order);
        WalletPaths.collected(order.merchantNo, "200", order.amount);
        return order.orderNo;
    }

    /** The customer's wallet refuses to pay the code it scanned, for the reason given. */
    public static String declineScanned(String qrCode, String reason) {
        Order order = openOrder(qrCode);
        if (order == null) {
            return null;
        }
        order.respMsg = reason;
        order.status = FAILED;
        return order.orderNo;
    }

    /**
     * A payment code the customer's wallet shows, good for one payment: 18 digits after the wallet's
     * prefix (62 云闪付, 10-15 微信, 25-30 支付宝).
     */
    public static String issuePaymentCode(String prefix) {
        String code = prefix + String.format("%016d", Long.parseLong(State.randomHex(7), 16) % 10000000000000000L);
        customerCodes.add(code);
        return code;
    }

    /** An order whose code the customer scans (main sweep); qrCode and orderNo go back. */
    private Reply showCode(Req req, String transType) {
        Order order = add(new Order(req.merchant(), transType, amount(req), "", ""));
        order.qrCode = "https://qr.stand-in.test/" + order.orderNo;
        return Reply.ok(obj("qrCode", order.qrCode, "orderNo", order.orderNo));
    }

    /**
     * The merchant scanned the customer's code trxQrNo (passive sweep): a code this stand-in's
     * wallet issued, or a payment code of another merchant (WalletPaths), pays at once.
     */
    private Reply scanCode(Req req, String transType) {
        State.Merchant m = req.merchant();
        String amount = amount(req), code = req.get("trxQrNo");
        boolean ours = customerCodes.remove(code);
        if (!ours && WalletPaths.payByCode(code, m.merchantNo, amount) == null) {
            return Reply.fail("付款码无效，请顾客刷新付款码");
        }
        Order order = add(new Order(m, transType, amount, "", ""));
        pay(order);
        if (ours) {
            WalletPaths.collected(m.merchantNo, "200", amount);
        }
        return Reply.ok(obj("orderNo", order.orderNo));
    }

    /** A payer's app read the code a merchant shows (trxQrNo): the open order's payee and amount. */
    private Reply scanned(Req req) {
        Order order = openOrder(req.get("trxQrNo"));
        if (order == null) {
            return Reply.fail("无法识别的收款码");
        }
        return Reply.ok(obj("payMethod", order.transType, "transMerchGroupCode", order.merchGroupCode,
                "transMerchId", order.merchantNo, "amount", order.amount, "merchNm", order.merchNm));
    }

    private Reply status(Req req) {
        Order order = find(req.merchant(), req.get("orderNo"));
        if (order == null) {
            // the wallet's own orders (payments, member purchases) are kept by WalletPaths
            return WalletPaths.status(req);
        }
        return Reply.ok(obj("orderStatus", order.status, "orderAmount", order.amount, "respMsg", order.respMsg));
    }

    private Reply info(Req req) {
        Order o = find(req.merchant(), req.get("orderNo"));
        if (o == null) {
            return Reply.fail("订单不存在");
        }
        Date paid = o.paid == null ? o.created : o.paid;
        return Reply.ok(obj("orderNo", o.orderNo, "merchId", o.merchantNo, "merchNm", o.merchNm, "nfcShopName", "",
                "transType", o.transType, "transStatus", o.status, "amount", o.amount, "fee", o.fee(),
                "factAmount", yuan(new BigDecimal(o.amount).subtract(new BigDecimal(o.fee()))), "cardNo", o.cardNo,
                "bankShortNm", o.bankShortNm, "transDate", format(o.created, "yyyy-MM-dd"),
                "transTime", format(o.created, "HH:mm:ss"), "payDate", format(paid, "yyyy-MM-dd"),
                "payTime", format(paid, "HH:mm:ss")));
    }

    /** One page of the transactions of the date range and transType ("" all), newest first. */
    private Reply records(Req req) {
        List<Object> list = new ArrayList<>();
        for (Order o : transactions(req)) {
            if (req.get("transType").isEmpty() || req.get("transType").equals(o.transType)) {
                list.add(0, obj("orderNo", o.orderNo, "transType", o.transType, "amount", o.amount,
                        "transDate", format(o.paid, "yyyy-MM-dd HH:mm:ss"), "cardNo", o.cardNo,
                        "bankShortNm", o.bankShortNm, "nfcShopName", ""));
            }
        }
        int size = LifePaths.number(req.get("pageSize"), 20);
        int from = Math.min(list.size(), (LifePaths.number(req.get("pageNo"), 1) - 1) * size);
        return Reply.ok(obj("pages", String.valueOf((list.size() + size - 1) / size),
                "transList", new ArrayList<>(list.subList(from, Math.min(list.size(), from + size)))));
    }

    /** Counts and amounts of the date range's transactions, in all and by kind. */
    private Reply totals(Req req) {
        Map<String, Object> totals = obj("totalCount", "0", "totalAmount", "0.00", "qrcodetotalCount", "0",
                "qrcodetotalAmount", "0.00");
        for (String[] c : CATEGORIES) {
            totals.put(c[1] + "Count", "0");
            totals.put(c[1] + "Amount", "0.00");
        }
        for (Order o : transactions(req)) {
            String kind = "qrcodetotal";
            for (String[] c : CATEGORIES) {
                if (c[0].equals(o.transType)) {
                    kind = c[1];
                }
            }
            for (String key : new String[]{"total", kind}) {
                totals.put(key + "Count", String.valueOf(Long.parseLong((String) totals.get(key + "Count")) + 1));
                totals.put(key + "Amount", yuan(new BigDecimal((String) totals.get(key + "Amount")).add(new BigDecimal(o.amount))));
            }
        }
        return Reply.ok(totals);
    }

    /** The merchant's transactions paid from transDateStart to transDateEnd ("yyyy-MM-dd", both included). */
    private static List<Order> transactions(Req req) {
        String start = req.get("transDateStart"), end = req.get("transDateEnd");
        List<Order> list = new ArrayList<>();
        for (Order o : orders.getOrDefault(req.merchant().merchantNo, new ArrayList<>())) {
            String day = o.paid == null ? null : format(o.paid, "yyyy-MM-dd");
            if (PAID.equals(o.status) && day.compareTo(start) >= 0 && day.compareTo(end) <= 0) {
                list.add(o);
            }
        }
        return list;
    }

    private static Order add(Order order) {
        orders.computeIfAbsent(order.merchantNo, k -> new CopyOnWriteArrayList<>()).add(order);
        return order;
    }

    private static void pay(Order order) {
        order.paid = new Date();
        order.respMsg = "支付成功";
        order.status = PAID;
    }

    private static Order find(State.Merchant m, String orderNo) {
        for (Order o : orders.getOrDefault(m.merchantNo, new ArrayList<>())) {
            if (o.orderNo.equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    private static Order openOrder(String qrCode) {
        for (List<Order> list : orders.values()) {
            for (Order o : list) {
                if (qrCode.equals(o.qrCode) && OPEN.equals(o.status)) {
                    return o;
                }
            }
        }
        return null;
    }

    /** txnAmt in yuan, which must be above zero. */
    private static String amount(Req req) {
        try {
            BigDecimal amount = new BigDecimal(req.get("txnAmt").trim());
            if (amount.signum() > 0) {
                return yuan(amount);
            }
        } catch (NumberFormatException e) {
            // refused below
        }
        throw new Reply.Refused(Reply.fail("请输入正确的收款金额"));
    }

    private static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    private static String now(String pattern) {
        return format(new Date(), pattern);
    }
}
