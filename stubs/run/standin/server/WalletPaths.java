// Stand-in for the backend's wallet and cards: the merchant's quick-pay cards (card BIN, signing by
// SMS, re-signing, unbinding), payments with them checked against the pay password (payment code,
// protocol pay, member cards), the settlement card and its changes, the wallet balance, withdrawals
// and their flows. The bank side answers at once: a signed card is usable, a withdrawal is remitted.
// Payments by code and protocol pay are also transactions of the merchant (TradePaths).
package standin.server;

import static standin.server.Reply.obj;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/** The paths of the pay, wallet, card and membership screens; the state is kept per merchantNo. */
public final class WalletPaths implements StandInServer.Area {
    /** Card BINs the stand-in's bank network knows: BIN, bank, card type (1 debit, 2 credit, 3 semi-credit). */
    private static final String[][] BINS = {{"622202", "中国工商银行", "1"}, {"621700", "中国建设银行", "1"},
            {"622848", "中国农业银行", "1"}, {"622575", "招商银行", "2"}, {"625907", "中国银行", "3"}};
    /** Member cards: withdrawcardType, list price, offer price, days. */
    private static final String[][] MEMBER_CARDS = {{"1", "30.00", "19.90", "30"}, {"2", "360.00", "199.00", "365"}};
    /** walletType codes of WithdrawDeposit and the QueryAccountWallet field of each. */
    private static final String[][] WALLETS = {{"200", "qrCodeD0"}, {"202", "qrCodeT1"}, {"100", "posD0"},
            {"102", "posT1"}, {"400", "quickD0"}, {"402", "quickT1"}};
    /** Withdrawal rules: least and most per withdrawal, most per day; fee: a fixed part (members don't
     * pay it) plus a rate on same-day (D0) withdrawals. */
    private static final BigDecimal MIN_WITHDRAW = new BigDecimal("10.00"), MAX_WITHDRAW = new BigDecimal("5000.00"),
            DAILY_LIMIT = new BigDecimal("8000.00"), FEE = new BigDecimal("2.00"), D0_RATE = new BigDecimal("0.005");
    /** Payment code orders wait to be scanned: status "0" open, "2" paid. */
    private static final String OPEN = "0", PAID = "2";

    /** A quick-pay card signed by a merchant. */
    static final class Card {
        final String uuid = State.randomHex(16);
        final String accountNo, bankName, mobile;
        final int cardType;
        /** The merchant's own card, or another person's (non-self). */
        final boolean self;
        volatile boolean needReSign;

        Card(String accountNo, String[] bin, String mobile, boolean self) {
            this.accountNo = accountNo;
            this.bankName = bin[1];
            this.cardType = Integer.parseInt(bin[2]);
            this.mobile = mobile;
            this.self = self;
        }

        Map<String, Object> pack() {
            return obj("bankName", bankName, "bankCardUuid", uuid, "isNeedReSigning", needReSign ? "1" : "0",
                    "bankAccountNoMask", accountNo.substring(0, 4) + " **** **** " + last4(accountNo),
                    "mobileMask", mobile.substring(0, 3) + "****" + mobile.substring(7));
        }
    }

    /** A payment: by payment code, protocol pay or member card. */
    static final class Order {
        final String orderNo = now("yyyyMMddHHmmss") + State.randomHex(4);
        final String merchantNo, createTime = now("yyyy-MM-dd HH:mm:ss");
        final Card card;
        String qrCode, withdrawcardType;
        volatile String status = OPEN, amount = "0.00";

        Order(String merchantNo, Card card) {
            this.merchantNo = merchantNo;
            this.card = card;
        }

        Map<String, Object> reply() {
            return obj("orderStatus", status, "orderAmount", amount, "respMsg", PAID.equals(status) ? "支付成功" : "等待付款");
        }
    }

    /** One merchant's cards, wallet and records. */
    static final class Wallet {
        final List<Card> cards = new CopyOnWriteArrayList<>();
        /** walletType → balance in yuan. */
        final Map<String, BigDecimal> balances = new ConcurrentHashMap<>();
        /** QueryWalletFlowList fields, newest first: the withdrawals, and the flows to the card (less the fee). */
        final List<Map<String, Object>> withdrawals = new CopyOnWriteArrayList<>();
        final List<Map<String, Object>> flows = new CopyOnWriteArrayList<>();
        /** BankCardRecord fields; newest first. */
        final List<Map<String, Object>> cardChanges = new CopyOnWriteArrayList<>();
        final List<Order> purchases = new CopyOnWriteArrayList<>();
        volatile long memberUntil;
    }

    private static final Map<String, Wallet> wallets = new ConcurrentHashMap<>();
    /** The payment codes and member card purchases by orderNo (QueryTransStatus / OrderStatusQuery). */
    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** merchantNo + orderNo of a sign SMS → the card it signs (or re-signs) when the code comes back. */
    private static final Map<String, Card> signing = new ConcurrentHashMap<>();
    private static State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/queryCardBinInfo", req -> {
            String[] bin = bin(req.get("bankAccountNo"));
            return Reply.ok(obj("cardType", Integer.parseInt(bin[2]), "bankName", bin[1]));
        });
        server.on("/v5/dxy/merchantSignSms", req -> signSms(req, true));
        server.on("/v5/dxy/merchantNonSelfSignSms", req -> signSms(req, false));
        server.on("/v5/dxy/merchantSign", this::sign);
        server.on("/v5/dxy/merchantNonSelfSign", this::sign);
        server.on("/v5/dxy/listQkUserBankCard", req -> cards(req, true));
        server.on("/v5/dxy/listQkUserNonSelfBankCard", req -> cards(req, false));
        server.on("/v5/dxy/merchantUnSignCard", req -> {
            wallet(req).cards.remove(card(req, req.get("bankCardUuid")));
            return Reply.ok("解绑成功", null);
        });
        server.on("/v5/dxy/merchantReSignSms", req -> {
            Card card = card(req, req.get("bankCardUuid"));
            return Reply.ok("验证码已发送", obj("orderNo", sendSignSms(req, card)));
        });
        server.on("/v5/dxy/merchantReSign", req -> {
            Card card = card(req, req.get("bankCardUuid"));
            String key = req.merchant().merchantNo + req.get("orderNo");
            if (signing.get(key) != card || !state.checkSms(card.mobile, req.get("orderNo"), req.get("smsCode"))) {
                return Reply.fail("短信验证码错误");
            }
            signing.remove(key);
            card.needReSign = false;
            return Reply.ok("重新签约成功", null);
        });
        server.on("/v5/dxy/queryPayPwdStatus", req -> Reply.ok(obj("isSetPayPwd",
                req.merchant().fields.containsKey("payPwd") ? 1 : 0)));
        server.on("/v5/dxy/getPassiveSweepCode", req -> {
            Order order = new Order(req.merchant().merchantNo, payCard(req));
            order.qrCode = "62" + String.format("%017d", Long.parseLong(State.randomHex(7), 16) % 100000000000000000L);
            orders.put(order.orderNo, order);
            return Reply.ok(obj("qrCode", order.qrCode, "orderNo", order.orderNo));
        });
        server.on("/v5/dxy/quickConsume", this::protocolPay);
        server.on("/v5/dxy/withdrawMember/memberCardTypeQuery", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : MEMBER_CARDS) {
                list.add(obj("withdrawcardType", c[0], "withdrawcardAmount", c[1], "withdrawcardOfferAmount", c[2]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/withdrawMember/withdrawMemberBuy", this::memberBuy);
        server.on("/v5/dxy/withdrawMember/memberStatusQuery", req -> Reply.ok(obj("withdrawMemberStatus",
                wallet(req).memberUntil > System.currentTimeMillis() ? 1 : 0)));
        server.on("/v5/dxy/withdrawMember/orderStatusQuery", req -> Reply.ok(order(req).reply()));
        server.on("/v5/dxy/withdrawMember/buyRecordQuery", req -> {
            List<Object> all = new ArrayList<>();
            for (Order o : wallet(req).purchases) {
                all.add(obj("orderNo", o.orderNo, "orderStatus", Integer.parseInt(o.status), "transAmount", o.amount,
                        "withdrawcardType", Integer.parseInt(o.withdrawcardType), "createTime", o.createTime));
            }
            return Reply.ok(obj("pages", pages(all.size(), req.get("pageSize")),
                    "buyRecordList", page(all, req.get("pageNo"), req.get("pageSize"))));
        });
        server.on("/v5/dxy/merchantSettlementCardEdit", this::settlementCardEdit);
        server.on("/v5/dxy/queryAccountSettlePublicCardRecord", req -> {
            List<Object> list = new ArrayList<>();
            for (Map<String, Object> r : wallet(req).cardChanges) {
                if (req.get("checkStatus").isEmpty() || req.get("checkStatus").equals(r.get("checkStatus"))) {
                    list.add(r);
                }
            }
            return Reply.ok(obj("pageCount", String.valueOf(pages(list.size(), req.get("pageSize"))),
                    "recordList", page(list, req.get("pageNo"), req.get("pageSize"))));
        });
        server.on("/v5/dxy/queryAccountWallet", req -> {
            Wallet w = wallet(req);
            Map<String, Object> reply = obj();
            BigDecimal total = BigDecimal.ZERO;
            for (String[] type : WALLETS) {
                BigDecimal balance = w.balances.getOrDefault(type[0], BigDecimal.ZERO);
                reply.put(type[1] + "WalletWithdrawBalance", yuan(balance));
                total = total.add(balance);
            }
            reply.put("walletTotalAmount", yuan(total));
            reply.put("walletTotalWithdrawBalance", yuan(total));
            return Reply.ok(reply);
        });
        server.on("/v5/dxy/queryWithdrawDepositLimit", req -> Reply.ok(obj("availableAmount", yuan(available(wallet(req))),
                "maxWithdrawDepositAmount", yuan(MAX_WITHDRAW), "minWithdrawDepositAmount", yuan(MIN_WITHDRAW))));
        server.on("/v5/dxy/withdrawalFeeCalculation", req -> {
            BigDecimal amount = amount(req.get("amount"));
            return Reply.ok(obj("amount", yuan(amount), "feeAmount", yuan(fee(wallet(req), req.get("walletType"), amount))));
        });
        server.on("/v5/dxy/withdrawDeposit", this::withdraw);
        server.on("/v5/dxy/queryWithdrawDepositRecord", req -> records(req, wallet(req).withdrawals));
        server.on("/v5/dxy/queryWalletFlow", req -> records(req, wallet(req).flows));
    }

    /**
     * A shop's scanner reads a merchant's payment code and collects amount into the QR wallet of
     * payeeMerchantNo; the payer's card pays it, a transaction ("1219") of the payer. Returns the
     * paid order's number, or null when no open order shows that code.
     */
    public static String payByCode(String code, String payeeMerchantNo, String amount) {
        for (Order order : orders.values()) {
            if (code.equals(order.qrCode) && OPEN.equals(order.status)) {
                order.amount = yuan(amount(amount));
                order.status = PAID;
                collected(payeeMerchantNo, "200", order.amount);
                TradePaths.addTransaction(order.merchantNo, "1219", order.amount, order.card.accountNo, order.card.bankName);
                return order.orderNo;
            }
        }
        return null;
    }

    /** Adds what a merchant collected to its wallet of walletType ("200" QR code D0 ... "402" quick T1). */
    public static void collected(String merchantNo, String walletType, String amount) {
        wallets.computeIfAbsent(merchantNo, k -> new Wallet()).balances.merge(walletType, amount(amount), BigDecimal::add);
    }

    private Reply signSms(Req req, boolean self) {
        String mobile = req.get("mobile"), accountNo = req.get("bankAccountNo");
        String[] bin = bin(accountNo);
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("请输入正确的手机号码");
        }
        for (Card c : wallet(req).cards) {
            if (c.accountNo.equals(accountNo)) {
                return Reply.fail("该银行卡已绑定");
            }
        }
        // another person's card names its holder
        if (!self && req.get("bankAccountName").trim().isEmpty()) {
            return Reply.fail("请输入持卡人姓名");
        } else if (!self && !req.get("idCardNo").matches("\\d{17}[0-9Xx]")) {
            return Reply.fail("请输入正确的身份证号");
        }
        return Reply.ok("验证码已发送", obj("orderNo", sendSignSms(req, new Card(accountNo, bin, mobile, self))));
    }

    /** The bank texts an SMS code to the card's mobile for a new order; the code is checked under that order. */
    private String sendSignSms(Req req, Card card) {
        String orderNo = now("yyyyMMddHHmmss") + State.randomHex(4);
        signing.put(req.merchant().merchantNo + orderNo, card);
        state.sendSms(card.mobile, orderNo);
        return orderNo;
    }

    /**
     * Signs the card of the SMS order: the code must match; a credit card needs an expiry that has not
     * passed, and one signed without its CVN2 must be re-signed by SMS before it pays.
     */
    private Reply sign(Req req) {
        Wallet w = wallet(req);
        String orderNo = req.get("orderNo"), key = req.merchant().merchantNo + orderNo, expired = req.get("expired");
        Card card = signing.get(key);
        if (card == null || w.cards.contains(card) || !card.accountNo.equals(req.get("bankAccountNo"))) {
            return Reply.fail("请重新获取短信！");
        } else if (card.cardType != 1 && !expired.matches("\\d{4}")) {
            return Reply.fail("请选择信用卡有效期");
        } else if (!state.checkSms(card.mobile, orderNo, req.get("smsCode"))) {
            return Reply.fail("短信验证码错误");
        }
        signing.remove(key);
        if (card.cardType != 1 && expired.compareTo(now("yyMM")) < 0) {
            return Reply.ok(obj("orderNo", orderNo, "signStatus", "3", "respMsg", "卡片已过期"));
        }
        card.needReSign = card.cardType != 1 && req.get("cvn2").isEmpty();
        w.cards.add(card);
        return Reply.ok("签约成功", obj("orderNo", orderNo, "signStatus", "2", "respMsg", "签约成功"));
    }

    private Reply cards(Req req, boolean self) {
        List<Object> list = new ArrayList<>();
        for (Card c : wallet(req).cards) {
            if (c.self == self) {
                list.add(c.pack());
            }
        }
        return Reply.ok(obj("list", page(list, req.get("pageNo"), req.get("pageSize"))));
    }

    /**
     * Protocol pay: the merchant collects txnAmt from its own quick-pay card (under the life-circle
     * merchant transMerchId); the amount goes to its quick wallet and its transactions ("1500").
     */
    private Reply protocolPay(Req req) {
        Card card = payCard(req);
        BigDecimal amount = amount(req.get("txnAmt"));
        if (amount.signum() <= 0) {
            return Reply.fail("请输入正确的金额");
        }
        checkPayPwd(req);
        String merchantNo = req.merchant().merchantNo;
        collected(merchantNo, "400", yuan(amount));
        return Reply.ok(obj("orderNo", TradePaths.addTransaction(merchantNo, "1500", yuan(amount), card.accountNo, card.bankName)));
    }

    /** Buys a member card of withdrawcardType at its offer price; membership runs on from its end. */
    private Reply memberBuy(Req req) {
        String[] type = null;
        for (String[] c : MEMBER_CARDS) {
            if (c[0].equals(req.get("withdrawCardType"))) {
                type = c;
            }
        }
        if (type == null) {
            return Reply.fail("请选择会员套餐");
        }
        Card card = payCard(req);
        checkPayPwd(req);
        Wallet w = wallet(req);
        Order order = new Order(req.merchant().merchantNo, card);
        order.withdrawcardType = type[0];
        order.amount = type[2];
        order.status = PAID;
        orders.put(order.orderNo, order);
        w.purchases.add(0, order);
        w.memberUntil = Math.max(w.memberUntil, System.currentTimeMillis()) + Long.parseLong(type[3]) * 86400000L;
        return Reply.ok(obj("orderNo", order.orderNo, "qrCode", ""));
    }

    /**
     * A change of the settlement card (token type "44"). The bank reviews it at once: a debit card of
     * the bank chosen passes and becomes the settlement card, any other card is turned down.
     */
    private Reply settlementCardEdit(Req req) {
        State.Merchant m = req.merchant();
        if (!state.takeToken(req.token, "44", req.deviceNo)) {
            return Reply.fail("令牌无效，请重试");
        }
        String accountNo = req.get("bankCardNo");
        String[] bin = bin(accountNo);
        String remark = !"1".equals(bin[2]) ? "结算卡须为借记卡"
                : !bin[1].equals(req.get("bankName")) ? "卡号与开户银行不符" : "";
        String accountName = m.fields.getOrDefault("1".equals(req.get("bankAccountType")) ? "companyName" : "realName", "");
        wallet(req).cardChanges.add(0, obj("merNo", m.merchantNo, "bankAccountName", accountName,
                "bankName", req.get("bankName"), "bankAccountNo", accountNo,
                "createTime", now("yyyy-MM-dd HH:mm:ss"), "checkStatus", remark.isEmpty() ? "2" : "3", "checkRemark", remark));
        if (remark.isEmpty()) {
            m.fields.put("bankAccountNo", accountNo);
            m.fields.put("bankName", bin[1]);
            m.fields.put("bankAccountName", accountName);
            m.fields.put("bankProvince", req.get("bankProvince"));
            m.fields.put("bankCity", req.get("bankCity"));
        }
        return Reply.ok("提交成功", null);
    }

    /** Withdraws amount of one wallet to the settlement card: D0 arrives at once, T1 is being cleared. */
    private Reply withdraw(Req req) {
        Map<String, String> fields = req.merchant().fields;
        Wallet w = wallet(req);
        String type = req.get("walletType");
        BigDecimal amount = amount(req.get("amount"));
        if (!fields.containsKey("bankAccountNo")) {
            return Reply.fail("请先绑定结算卡");
        }
        checkPayPwd(req);
        BigDecimal fee = fee(w, type, amount);
        if (amount.compareTo(MIN_WITHDRAW) < 0) {
            return Reply.fail("提现金额小于最小提现额");
        } else if (amount.compareTo(MAX_WITHDRAW) > 0) {
            return Reply.fail("提现金额大于最大提现额");
        } else if (amount.compareTo(available(w)) > 0) {
            return Reply.fail("提现金额大于可用额度");
        }
        synchronized (w) {
            if (amount.compareTo(w.balances.getOrDefault(type, BigDecimal.ZERO)) > 0) {
                return Reply.fail("提现金额大于可提现金额");
            }
            w.balances.merge(type, amount.negate(), BigDecimal::add);
        }
        String status = type.endsWith("0") ? "1" : "2";
        Map<String, Object> record = obj("withdrawTime", now("yyyy-MM-dd HH:mm:ss"), "bankName", fields.get("bankName"),
                "bankCardNo", fields.get("bankAccountNo"), "remitStatus", status, "withdrawAmt", yuan(amount));
        Map<String, Object> flow = new LinkedHashMap<>(record);
        flow.put("withdrawAmt", yuan(amount.subtract(fee)));
        w.withdrawals.add(0, record);
        w.flows.add(0, flow);
        return Reply.ok("提现成功", null);
    }

    /** The records (withdrawals or flows) whose day lies from startTime to endTime, a page of them. */
    private static Reply records(Req req, List<Map<String, Object>> all) {
        List<Object> list = new ArrayList<>();
        BigDecimal sum = BigDecimal.ZERO;
        for (Map<String, Object> r : all) {
            String day = ((String) r.get("withdrawTime")).substring(0, 10);
            if (day.compareTo(req.get("startTime")) >= 0 && day.compareTo(req.get("endTime")) <= 0) {
                list.add(r);
                sum = sum.add(new BigDecimal((String) r.get("withdrawAmt")));
            }
        }
        return Reply.ok(obj("pages", pages(list.size(), req.get("pageSize")), "amountSum", yuan(sum),
                "withdrawRecord", page(list, req.get("pageNum"), req.get("pageSize"))));
    }

    /** The fee of a withdrawal: the fixed part (not for members) plus the D0 rate. */
    private static BigDecimal fee(Wallet w, String walletType, BigDecimal amount) {
        BigDecimal fee = w.memberUntil > System.currentTimeMillis() ? BigDecimal.ZERO : FEE;
        if (walletType.endsWith("0")) {
            fee = fee.add(amount.multiply(D0_RATE));
        }
        return fee.setScale(2, RoundingMode.HALF_UP);
    }

    /** What the daily limit leaves for today. */
    private static BigDecimal available(Wallet w) {
        BigDecimal left = DAILY_LIMIT;
        String today = now("yyyy-MM-dd");
        for (Map<String, Object> r : w.withdrawals) {
            if (((String) r.get("withdrawTime")).startsWith(today)) {
                left = left.subtract(new BigDecimal((String) r.get("withdrawAmt")));
            }
        }
        return left.max(BigDecimal.ZERO);
    }

    /** The request's merchant's own card that pays (cardNo is its bankCardUuid); it must not wait for re-signing. */
    private static Card payCard(Req req) {
        Card card = card(req, req.get("cardNo"));
        if (card.needReSign) {
            throw new Reply.Refused(Reply.fail("该卡需重新签约"));
        }
        return card;
    }

    private static void checkPayPwd(Req req) {
        String payPwd = req.merchant().fields.get("payPwd");
        if (payPwd == null) {
            throw new Reply.Refused(Reply.fail("请先设置支付密码"));
        } else if (!payPwd.equals(req.get("payPwd"))) {
            throw new Reply.Refused(Reply.fail("支付密码错误"));
        }
    }

    private static Card card(Req req, String uuid) {
        for (Card c : wallet(req).cards) {
            if (c.uuid.equals(uuid)) {
                return c;
            }
        }
        throw new Reply.Refused(Reply.fail("银行卡不存在"));
    }

    /** The status of a payment or member purchase of this area (TradePaths answers the status path). */
    static Reply status(Req req) {
        return Reply.ok(order(req).reply());
    }

    private static Order order(Req req) {
        Order order = orders.get(req.get("orderNo"));
        if (order == null || !order.merchantNo.equals(req.merchant().merchantNo)) {
            throw new Reply.Refused(Reply.fail("订单不存在"));
        }
        return order;
    }

    /** The BIN entry of a card number of 16 to 19 digits. */
    private static String[] bin(String accountNo) {
        for (String[] bin : BINS) {
            if (accountNo.matches("\\d{16,19}") && accountNo.startsWith(bin[0])) {
                return bin;
            }
        }
        throw new Reply.Refused(Reply.fail("暂不支持该银行卡"));
    }

    private static Wallet wallet(Req req) {
        return wallets.computeIfAbsent(req.merchant().merchantNo, k -> new Wallet());
    }

    private static BigDecimal amount(String text) {
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new Reply.Refused(Reply.fail("请输入正确的金额"));
        }
    }

    private static String yuan(BigDecimal amount) {
        return amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static int pages(int count, String pageSize) {
        int size = Integer.parseInt(pageSize);
        return (count + size - 1) / size;
    }

    private static List<Object> page(List<Object> all, String pageNo, String pageSize) {
        int size = Integer.parseInt(pageSize), from = (Integer.parseInt(pageNo) - 1) * size;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    private static String last4(String text) {
        return text.substring(text.length() - 4);
    }

    private static String now(String pattern) {
        return new SimpleDateFormat(pattern).format(new Date());
    }
}
