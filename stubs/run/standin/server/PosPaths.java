// Stand-in for the backend's card-reader (MPOS) side: terminal models, delivery addresses, terminal
// applications and replacements, the terminals the maker produced and their binding, and the
// acquirer of card payments (parameters, sign-in with key download, consume, signature upload).
package standin.server;

import static standin.server.Reply.obj;

import org.bouncycastle.util.encoders.Hex;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The paths of the terminal screens. Keys: a terminal's master key (TMK) goes out encrypted under
 * the KEK the maker put into that terminal, its PIN, MAC and track keys under the TMK, each with
 * its check value (first 4 bytes of the key encrypting 8 zero bytes); DES/3DES ECB. A consume's
 * PIN block (ISO 9564 format 0) and MAC (XOR of the zero-padded 8-byte blocks, encrypted) are
 * checked against the keys issued at the terminal's last sign-in.
 */
public final class PosPaths implements StandInServer.Area {
    /** Models: id, name, deposit needed ("1"), deposit, days and amount to reach for its return. */
    private static final String[][] MODELS = {{"1", "MF60N", "1", "99.00", "30", "5000.00"},
            {"2", "MP63", "1", "99.00", "30", "5000.00"}, {"3", "MF69S", "0", "0.00", "", ""},
            {"4", "MP70R", "0", "0.00", "", ""}};
    /** UnionPay region codes of the cities card payments are taken in. */
    private static final String[][] CITY_CODES = {{"北京", "1000"}, {"上海", "2900"}, {"广州", "5810"},
            {"深圳", "5840"}};
    /** The fields a consume's MAC covers, and those of a signature upload. */
    private static final String[] CONSUME_MAC = {"cardNo", "transCode", "amount", "traceNo", "cardExpDate",
            "inputMode", "pin", "cardSn", "condCode", "pinCode", "cardType", "track2", "track3", "termId", "merchId",
            "termSn", "ccyCode", "secureCtrl", "icdata", "posInfo", "cityCode", "termIp", "termPosition", "batchNo"};
    private static final String[] SIGN_MAC = {"transCode", "cardNo", "amount", "traceNo", "settleDate", "orrn",
            "termId", "merchId", "signData"};
    /** The service provider's hotline that the device list offers to call. */
    private static final String SERVICE_MOBILE = "4008009527";
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final AtomicInteger COUNTER = new AtomicInteger();

    /** A terminal as made: serial (a reader's KSN), model, the KEK put into it; once bound, the rest. */
    static final class Terminal {
        final String bodyNo;
        final String[] model;
        final byte[] kek;
        State.Merchant merchant;
        Map<String, Object> info;
        byte[] tpk, tak;
        long cumulateCents;

        Terminal(String bodyNo, String[] model, byte[] kek) {
            this.bodyNo = bodyNo;
            this.model = model;
            this.kek = kek;
        }
    }

    /** bodyNo → the terminals the maker produced. */
    private static final Map<String, Terminal> TERMINALS = new ConcurrentHashMap<>();
    /** PAN → the PIN of the cards the issuer behind the stand-in knows. */
    private static final Map<String, String> CARDS = new ConcurrentHashMap<>();
    /** merchantNo → its delivery addresses (UserAddress fields), its applications and replacements. */
    private static final Map<String, List<Map<String, Object>>> ADDRESSES = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> applications = new ConcurrentHashMap<>();
    private final Map<String, List<Map<String, Object>>> replacements = new ConcurrentHashMap<>();
    /** termId + traceNo → the consume it answered (TransInfoBean fields and the card number). */
    private final Map<String, Map<String, Object>> consumes = new ConcurrentHashMap<>();

    /** The maker produces a terminal of this model; returns its serial (for a reader, its KSN). */
    public static String make(String modelName) {
        String bodyNo = String.format(Locale.US, "%s%010d", modelName, COUNTER.incrementAndGet());
        byte[] kek = new byte[16];
        RANDOM.nextBytes(kek);
        TERMINALS.put(bodyNo, new Terminal(bodyNo, model(modelName, 1), kek));
        return bodyNo;
    }

    /** The KEK the maker put into the terminal (the reader stand-in is built with it). */
    public static byte[] kek(String bodyNo) {
        return TERMINALS.get(bodyNo).kek.clone();
    }

    /** The card issuer behind the stand-in knows this card and its PIN. */
    public static void issueCard(String pan, String pin) {
        CARDS.put(pan, pin);
    }

    /** The merchant's delivery address of this id (UserAddress fields), or null. */
    public static Map<String, Object> address(String merchantNo, String id) {
        for (Map<String, Object> a : listOf(ADDRESSES, merchantNo)) {
            if (a.get("id").equals(id)) {
                return a;
            }
        }
        return null;
    }

    @Override
    public void install(StandInServer server) {
        server.on("/v5/dxy/terminalModelList", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] m : MODELS) {
                list.add(obj("id", m[0], "modelName", m[1]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/nfc/listQkUserAddress", req -> Reply.ok(listOf(ADDRESSES, req.merchant().merchantNo)));
        server.on("/v5/dxy/nfc/addQkUserAddress", req -> saveAddress(req, null));
        server.on("/v5/dxy/nfc/editQkUserAddress", req -> saveAddress(req, ownAddress(req)));
        server.on("/v5/dxy/nfc/deleteQkUserAddress", req -> {
            listOf(ADDRESSES, req.merchant().merchantNo).remove(ownAddress(req));
            return Reply.ok("地址删除成功", null);
        });
        server.on("/v5/dxy/mpos/terminal/apply", this::apply);
        server.on("/v5/dxy/mpos/terminal/applyList", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Map<String, Object> a : listOf(applications, req.merchant().merchantNo)) {
                if (a.get("applyStatus").equals(req.get("applyStatus"))) {
                    list.add(a);
                }
            }
            return Reply.ok(page(req, list, "applyList"));
        });
        server.on("/v5/dxy/mpos/terminal/replaceApply", this::replaceApply);
        server.on("/v5/dxy/mpos/terminal/replaceApplyList",
                req -> Reply.ok(page(req, listOf(replacements, req.merchant().merchantNo), "replaceList")));
        server.on("/v5/dxy/terminal/list/get", req -> {
            List<Map<String, Object>> list = new ArrayList<>();
            for (Terminal t : TERMINALS.values()) {
                if (t.merchant == req.merchant() && (req.get("modelName").isEmpty()
                        || t.model[1].equals(req.get("modelName")))) {
                    list.add(t.info);
                }
            }
            list.sort((a, b) -> ((String) a.get("installTime")).compareTo((String) b.get("installTime")));
            Map<String, Object> page = page(req, list, "terminalList");
            page.put("pages", page.remove("pageCount"));
            return Reply.ok(page);
        });
        server.on("/v5/dxy/merchUpSpInfo", req -> {
            req.merchant();
            return Reply.ok(obj("realName", "服务商客服", "mobile", SERVICE_MOBILE, "status", "1"));
        });
        server.on("/v5/dxy/activeDepositSearch", req -> {
            Terminal t = unbound(req.get("bodyNo"));
            return Reply.ok(obj("isNeedDeposit", t.model[2], "depositAmount", t.model[3],
                    "activateTargetCumulateExpiryDate", t.model[4], "activateTargetCumulateAmount", t.model[5],
                    "terminalDeliveryType", "1".equals(t.model[2]) ? "1" : "2"));
        });
        server.on("/v5/dxy/mpos/terminal/bind", req -> {
            bind(req, unbound(req.get("bodyNo")));
            return Reply.ok("绑定成功", null);
        });
        server.on("/v5/dxy/mpos/terminal/replaceBind", req -> {
            Terminal old = own(req, req.get("oriBodyNo"));
            Terminal t = unbound(req.get("bodyNo"));
            old.merchant = null;
            old.info = null;
            old.tpk = old.tak = null;
            bind(req, t);
            return Reply.ok("换机成功", null);
        });
        server.on("/v5/dxy/mpos/paramterUpdate", req -> {
            Terminal t = TERMINALS.get(req.get("termSn"));
            if (t == null || t.merchant != req.merchant()) {
                return Reply.ok(obj("respCode", "97", "respDesc", "终端未绑定"));
            }
            return Reply.ok(obj("respCode", "00", "respDesc", "成功", "termId", t.info.get("terminalNo"),
                    "merchId", t.merchant.merchantNo));
        });
        server.on("/v5/dxy/mpos/signIn", this::signIn);
        server.on("/v5/dxy/posMerch/merchantLocation", req -> {
            req.merchant();
            for (String[] c : CITY_CODES) {
                if (req.get("cityName").contains(c[0])) {
                    return Reply.ok(obj("cityCode", c[1], "cityName", req.get("cityName")));
                }
            }
            return Reply.fail("暂不支持该城市");
        });
        server.on("/v5/dxy/mpos/consume", this::consume);
        server.on("/v5/dxy/mpos/signDelivery", this::signDelivery);
    }

    /** Adds (edited null) or edits an address; every field but the county is required. */
    private Reply saveAddress(Req req, Map<String, Object> edited) {
        List<Map<String, Object>> list = listOf(ADDRESSES, req.merchant().merchantNo);
        String[][] required = {{"realName", "请填写收货人姓名！"}, {"mobile", "请填写手机号！"},
                {"province", "请先选择省！"}, {"city", "请先选择城市！"}, {"address", "请填写详细地址！"}};
        for (String[] field : required) {
            if (req.get(field[0]).trim().isEmpty()) {
                return Reply.fail(field[1]);
            }
        }
        Map<String, Object> a = edited;
        if (a == null) {
            int n = COUNTER.incrementAndGet();
            a = obj("id", String.valueOf(n), "addressNo", String.format(Locale.US, "AD%08d", n));
            list.add(a);
        }
        for (String key : new String[]{"realName", "mobile", "province", "provinceCode", "city", "cityCode",
                "county", "countyCode", "address", "isDefault"}) {
            a.put(key, req.get(key));
        }
        a.put("detailAddress", req.get("province") + req.get("city") + req.get("county") + req.get("address"));
        if ("1".equals(req.get("isDefault"))) {
            for (Map<String, Object> other : list) {
                if (other != a) {
                    other.put("isDefault", "0");
                }
            }
        }
        return Reply.ok(edited == null ? "地址添加成功" : "地址修改成功", null);
    }

    /** The merchant's address of the request's addressNo. */
    private Map<String, Object> ownAddress(Req req) {
        for (Map<String, Object> a : listOf(ADDRESSES, req.merchant().merchantNo)) {
            if (a.get("addressNo").equals(req.get("addressNo"))) {
                return a;
            }
        }
        throw new Reply.Refused(Reply.fail("收货地址不存在"));
    }

    private Reply apply(Req req) {
        Map<String, Object> a = address(req.merchant().merchantNo, req.get("addrId"));
        if (a == null) {
            return Reply.fail("收货地址不存在");
        }
        String[] model = model(req.get("applyModelId"), 0);
        listOf(applications, req.merchant().merchantNo).add(0, obj("receiveName", a.get("realName"),
                "receiveMobile", a.get("mobile"), "address", a.get("detailAddress"), "createTime", now(),
                "applyTypeDesc", model[1], "isOffline", "0", "applyStatus", "0", "handleTime", "",
                "logisticsCompany", "", "logisticsNum", ""));
        return Reply.ok("申请成功，请等待发货", null);
    }

    private Reply replaceApply(Req req) {
        Terminal old = own(req, req.get("oriBodyNo"));
        String[] model = model(req.get("applyModelId"), 0);
        listOf(replacements, req.merchant().merchantNo).add(0, obj("bingTime", old.info.get("installTime"),
                "applyTime", now(), "bodyNo", old.bodyNo, "modelName", model[1], "handleStatus", "0",
                "applyReason", req.get("remark")));
        return Reply.ok("换机申请已提交", null);
    }

    /** A terminal the maker produced that no merchant holds. */
    private static Terminal unbound(String bodyNo) {
        Terminal t = TERMINALS.get(bodyNo);
        if (t == null) {
            throw new Reply.Refused(Reply.fail("设备不存在，请核对序列号"));
        } else if (t.merchant != null) {
            throw new Reply.Refused(Reply.fail("该设备已被绑定"));
        }
        return t;
    }

    /** A terminal the request's merchant holds. */
    private static Terminal own(Req req, String bodyNo) {
        Terminal t = TERMINALS.get(bodyNo);
        if (t == null || t.merchant != req.merchant()) {
            throw new Reply.Refused(Reply.fail("原设备不存在"));
        }
        return t;
    }

    private static void bind(Req req, Terminal t) {
        if (req.get("address").trim().isEmpty()) {
            throw new Reply.Refused(Reply.fail("请输入详细地址！"));
        }
        State.Merchant m = req.merchant();
        boolean deposit = "1".equals(t.model[2]);
        String name = m.fields.getOrDefault("companyName", m.fields.getOrDefault("realName", m.mobile));
        t.info = obj("id", t.bodyNo, "modelId", t.model[0], "modelName", t.model[1], "bodyNo", t.bodyNo,
                "terminalNo", String.format(Locale.US, "%08d", COUNTER.incrementAndGet()),
                "qkMerchantNo", m.merchantNo, "merchantName", name, "installAddress", req.get("address"),
                "installTime", now(), "status", "1", "terminalDeliveryType", deposit ? "1" : "2",
                "depositAmount", t.model[3], "activateStatus", "0", "activateTime", "",
                "activateTargetCumulateAmount", t.model[5], "activateTargetCumulateExpiryDate", t.model[4],
                "targetSurplusDate", t.model[4], "transAmountCumulate", "0.00", "participateStatus", "0");
        t.merchant = m;
    }

    /** The keys of a sign-in: a new TMK under the terminal's KEK, new work keys under the TMK. */
    private Reply signIn(Req req) {
        Terminal t = signedTerminal(req);
        if (t == null) {
            return Reply.ok(obj("respCode", "97", "respDesc", "终端未绑定"));
        }
        byte[] tmk = key(), tpk = key(), tak = key(), tdk = key();
        Map<String, Object> keys = obj("tmkKey", hex(des(t.kek, tmk, Cipher.ENCRYPT_MODE)), "tmkChkValue", kcv(tmk),
                "tpkKey", hex(des(tmk, tpk, Cipher.ENCRYPT_MODE)), "tpkChkValue", kcv(tpk),
                "takKey", hex(des(tmk, tak, Cipher.ENCRYPT_MODE)), "takChkValue", kcv(tak),
                "tdkKey", hex(des(tmk, tdk, Cipher.ENCRYPT_MODE)), "tdkChkValue", kcv(tdk));
        t.tpk = tpk;
        t.tak = tak;
        return Reply.ok(obj("respCode", "00", "respDesc", "签到成功", "termKeyInfo", keys));
    }

    /** The merchant's terminal of the request's termId and merchId. */
    private static Terminal signedTerminal(Req req) {
        for (Terminal t : TERMINALS.values()) {
            if (t.merchant == req.merchant() && t.info.get("terminalNo").equals(req.get("termId"))
                    && t.merchant.merchantNo.equals(req.get("merchId"))) {
                return t;
            }
        }
        return null;
    }

    /** Checks the MAC and PIN block under the keys of the last sign-in; the issuer checks the PIN. */
    private Reply consume(Req req) {
        Terminal t = signedTerminal(req);
        if (t == null || t.tak == null || !t.bodyNo.equals(req.get("termSn"))) {
            return Reply.fail("终端未签到");
        } else if (!mac(t.tak, req, CONSUME_MAC).equalsIgnoreCase(req.get("mac"))) {
            return Reply.fail("MAC校验错误");
        }
        String pan = req.get("track2").split("[D=]")[0];
        String pin = req.get("pin").isEmpty() ? null : pin(t.tpk, req.get("pin"), pan);
        if (!req.get("pin").isEmpty() && pin == null) {
            return Reply.fail("PIN校验错误");
        } else if (!CARDS.containsKey(pan)) {
            return Reply.ok(obj("orderStatus", "3", "rpDesc", "无效卡号"));
        } else if (pin != null && !pin.equals(CARDS.get(pan))) {
            return Reply.ok(obj("orderStatus", "3", "rpDesc", "密码错误"));
        }
        long cents = Long.parseLong(req.get("amount"));
        String orderNo = TradePaths.addTransaction(req.merchant().merchantNo, "1000",
                String.format(Locale.US, "%.2f", cents / 100.0),
                pan.substring(0, 6) + "******" + pan.substring(pan.length() - 4), "银联");
        Map<String, Object> trans = obj("orderNo", orderNo, "orderStatus", "2", "rpDesc", "交易成功",
                "traceNo", req.get("traceNo"), "settleDate", new SimpleDateFormat("MMdd", Locale.US).format(new Date()),
                "rrn", String.format(Locale.US, "%012d", Math.abs(RANDOM.nextLong()) % 1000000000000L),
                "termId", req.get("termId"), "merchId", req.get("merchId"));
        consumes.put(req.get("termId") + req.get("traceNo"), trans);
        t.cumulateCents += cents;
        t.info.put("transAmountCumulate", String.format(Locale.US, "%.2f", t.cumulateCents / 100.0));
        if ("0".equals(t.info.get("activateStatus"))) {
            t.info.put("activateStatus", "1");
            t.info.put("activateTime", now());
        }
        return Reply.ok(trans);
    }

    private Reply signDelivery(Req req) {
        Terminal t = signedTerminal(req);
        Map<String, Object> trans = consumes.get(req.get("termId") + req.get("traceNo"));
        if (t == null || t.tak == null || !mac(t.tak, req, SIGN_MAC).equalsIgnoreCase(req.get("mac"))) {
            return Reply.fail("MAC校验错误");
        } else if (trans == null || !trans.get("rrn").equals(req.get("orrn"))) {
            return Reply.ok(obj("respCode", "25", "respDesc", "原交易不存在"));
        }
        trans.put("signData", req.get("signData"));
        return Reply.ok(obj("respCode", "00", "respDesc", "签名上传成功", "termId", req.get("termId"),
                "merchId", req.get("merchId")));
    }

    /** The MAC of the values of the covered fields the request holds, in key order, as hex. */
    private static String mac(byte[] tak, Req req, String[] covered) {
        StringBuilder text = new StringBuilder();
        for (String key : new TreeSet<>(Arrays.asList(covered))) {
            if (req.data.has(key)) {
                text.append(req.get(key));
            }
        }
        byte[] data = text.toString().getBytes(StandardCharsets.UTF_8);
        byte[] padded = Arrays.copyOf(data, Math.max(8, (data.length + 7) / 8 * 8)), x = new byte[8];
        for (int i = 0; i < padded.length; i++) {
            x[i % 8] ^= padded[i];
        }
        return hex(des(tak, x, Cipher.ENCRYPT_MODE));
    }

    /** The PIN of a format-0 PIN block for this PAN, or null when it is not one (another key or card). */
    private static String pin(byte[] tpk, String blockHex, String pan) {
        if (tpk == null || !blockHex.matches("[0-9A-Fa-f]{16}") || pan.length() < 13) {
            return null;
        }
        byte[] block = des(tpk, Hex.decode(blockHex), Cipher.DECRYPT_MODE);
        byte[] panField = Hex.decode("0000" + pan.substring(pan.length() - 13, pan.length() - 1));
        for (int i = 0; i < 8; i++) {
            block[i] ^= panField[i];
        }
        String field = hex(block);
        int n = Character.digit(field.charAt(1), 16);
        boolean ok = field.charAt(0) == '0' && n >= 4 && n <= 12 && field.substring(2, 2 + n).matches("\\d+")
                && field.substring(2 + n).matches("F*");
        return ok ? field.substring(2, 2 + n) : null;
    }

    private static String[] model(String value, int column) {
        for (String[] m : MODELS) {
            if (m[column].equals(value)) {
                return m;
            }
        }
        throw new Reply.Refused(Reply.fail("设备型号不存在"));
    }

    /** One page of list (pageNo, pageSize of the request) under name, with pageCount. */
    private static Map<String, Object> page(Req req, List<Map<String, Object>> list, String name) {
        int size = Math.max(1, Integer.parseInt(req.get("pageSize").isEmpty() ? "20" : req.get("pageSize")));
        int from = (Math.max(1, Integer.parseInt(req.get("pageNo").isEmpty() ? "1" : req.get("pageNo"))) - 1) * size;
        return obj("pageCount", (list.size() + size - 1) / size,
                name, new ArrayList<>(list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()))));
    }

    private static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> lists, String merchantNo) {
        return lists.computeIfAbsent(merchantNo, k -> new CopyOnWriteArrayList<>());
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }

    private static byte[] key() {
        byte[] k = new byte[16];
        RANDOM.nextBytes(k);
        return k;
    }

    private static String kcv(byte[] key) {
        return hex(Arrays.copyOf(des(key, new byte[8], Cipher.ENCRYPT_MODE), 4));
    }

    /** Two-key 3DES (16 bytes) ECB without padding. */
    private static byte[] des(byte[] key, byte[] data, int mode) {
        try {
            byte[] k = Arrays.copyOf(key, 24);
            System.arraycopy(key, 0, k, 16, 8);
            Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(k, "DESede"));
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] b) {
        return Sm.hex(b);
    }
}
