// Stand-in for the backend's NFC ("碰一碰") paths: the merchant's shops (ordinary and chain: added,
// renamed, cancelled) and the chain shops' regions, opening the ordinary NFC merchant by SMS code and
// its on/off switch, and the tag (sticker) applications with their records, answered from the state
// kept here.
package standin.server;

import static standin.server.Reply.obj;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The paths of the nfc screens but the addresses (PosPaths keeps those). */
final class NfcPaths implements StandInServer.Area {
    /** merchantNo → its shops (QueryNfcMyShopBean fields; accessMode "0" ordinary, "1" chain). */
    private final Map<String, List<Map<String, Object>>> shops = new ConcurrentHashMap<>();
    /** merchantNo → its opened NFC merchant (the AddQrcMerchant fields and nfcQrcodeStatus). */
    private final Map<String, Map<String, String>> opened = new ConcurrentHashMap<>();
    /** merchantNo → the smsId of the last NFC SMS code sent to it. */
    private final Map<String, String> smsIds = new ConcurrentHashMap<>();
    /** merchantNo → its tag applications (QueryNfcBean fields and accessMode), newest first. */
    private final Map<String, List<Map<String, Object>>> applications = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger();
    private State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/nfc/listNfcStoreName", req -> Reply.ok(shopsOf(req.merchant(), "0")));
        server.on("/v5/dxy/nfc/indirect/nfcStoreList", req -> Reply.ok(obj("list",
                page(shopsOf(req.merchant(), "1"), req.get("pageNo"), req.get("pageSize")))));
        server.on("/v5/dxy/nfc/addNfcStoreName", this::addShops);
        server.on("/v5/dxy/nfc/indirect/addNfcStoreName", this::addChainShop);
        server.on("/v5/dxy/nfc/editNfcStoreName", this::renameShop);
        server.on("/v5/dxy/nfc/cancelNfcStoreName", req -> cancelShop(req, "0"));
        server.on("/v5/dxy/nfc/stopIndirectShop", req -> cancelShop(req, "1"));
        server.on("/v5/dxy/nfc/indirect/queryProvinceList", req -> Reply.ok(regions("")));
        server.on("/v5/dxy/nfc/indirect/queryCityList", req -> {
            List<Object> list = regions(req.get("pCityCode"));
            return list.isEmpty() ? Reply.fail("地区不存在") : Reply.ok(list);
        });
        server.on("/v5/dxy/nfc/sendSms", req -> {
            State.Merchant m = req.merchant();
            state.sendSms(m.mobile, "nfc");
            String smsId = State.randomHex(8);
            smsIds.put(m.merchantNo, smsId);
            return Reply.ok("验证码已发送", obj("smsId", smsId));
        });
        server.on("/v5/dxy/nfc/addQrcMerchantNeedInfo", req -> {
            State.Merchant m = req.merchant();
            Map<String, String> f = m.fields;
            if (!f.containsKey("realName") || !f.containsKey("idCardNo") || !f.containsKey("bankAccountNo")) {
                return Reply.fail("请先完成实名认证");
            }
            return Reply.ok(obj("realName", f.get("realName"), "idCardNoMask", mask(f.get("idCardNo"), 4),
                    "bankAccountNoMask", mask(f.get("bankAccountNo"), 4), "mobileMask", mask(m.mobile, 3)));
        });
        server.on("/v5/dxy/nfc/addQrcMerchant", this::open);
        server.on("/v5/dxy/nfc/checkQrcMerStatus", this::status);
        server.on("/v5/dxy/nfc/qrCodeStatusOpt", req -> {
            Map<String, String> nfc = openedOf(req.merchant());
            if (!req.get("operType").matches("[01]")) {
                return Reply.fail("操作类型有误");
            }
            nfc.put("nfcQrcodeStatus", req.get("operType"));
            return Reply.ok("1".equals(req.get("operType")) ? "碰一碰收款已开启" : "碰一碰收款已关闭", null);
        });
        server.on("/v5/dxy/nfc/sticker/apply", req -> apply(req, "0"));
        server.on("/v5/dxy/nfc/indirect/sticker/apply", req -> apply(req, "1"));
        server.on("/v5/dxy/nfc/sticker/indirect/queryApplyList", this::applyList);
        server.on("/v5/dxy/nfc/sticker/queryApplyDetail", req -> {
            for (Map<String, Object> a : listOf(applications, req.merchant())) {
                if (a.get("applyNo").equals(req.get("applyNo"))) {
                    return Reply.ok(a);
                }
            }
            return Reply.fail("申请记录不存在");
        });
    }

    private static List<Map<String, Object>> listOf(Map<String, List<Map<String, Object>>> lists, State.Merchant m) {
        return lists.computeIfAbsent(m.merchantNo, k -> new CopyOnWriteArrayList<>());
    }

    private List<Map<String, Object>> shopsOf(State.Merchant m, String accessMode) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> shop : listOf(shops, m)) {
            if (accessMode.equals(shop.get("accessMode"))) {
                list.add(shop);
            }
        }
        return list;
    }

    /** One page (pageNo from 1) of a list. */
    private static List<Map<String, Object>> page(List<Map<String, Object>> all, String pageNo, String pageSize) {
        int size = LifePaths.number(pageSize, 20);
        int from = Math.min(all.size(), (LifePaths.number(pageNo, 1) - 1) * size);
        return new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    /** The chain regions under a code (cityCode, cityName): provinces, a province's cities, a city's districts. */
    private static List<Object> regions(String parent) {
        List<Object> list = new ArrayList<>();
        for (String[] area : LifePaths.children(parent)) {
            list.add(obj("cityCode", area[0], "cityName", area[1]));
        }
        return list;
    }

    /** The number with all but its first keep and last 4 digits starred. */
    private static String mask(String number, int keep) {
        return number.length() <= keep + 4 ? number
                : number.substring(0, keep) + number.substring(keep, number.length() - 4).replaceAll(".", "*")
                + number.substring(number.length() - 4);
    }

    /** The merchant's opened NFC merchant; refuses when it isn't opened. */
    private Map<String, String> openedOf(State.Merchant m) {
        Map<String, String> nfc = opened.get(m.merchantNo);
        if (nfc == null) {
            throw new Reply.Refused(Reply.fail("请先开通碰一碰商户"));
        }
        return nfc;
    }

    /** A new shop of the merchant, unless it already has one of that name and mode. */
    private Map<String, Object> addShop(State.Merchant m, String accessMode, String name, String... region) {
        if (name.trim().isEmpty()) {
            throw new Reply.Refused(Reply.fail("请输入店铺名称！"));
        }
        for (Map<String, Object> shop : shopsOf(m, accessMode)) {
            if (shop.get("nfcMerName").equals(name)) {
                throw new Reply.Refused(Reply.fail("店铺名称已存在"));
            }
        }
        Map<String, Object> shop = obj("id", String.valueOf(ids.incrementAndGet()), "nfcMerName", name,
                "merchantNo", m.merchantNo, "accessMode", accessMode,
                "isDefault", shopsOf(m, accessMode).isEmpty() ? "1" : "0", "deleteStatus", "0");
        String[] keys = {"nfcParentMccCode", "nfcParentMccName", "nfcMccCode", "nfcMccName", "nfcProvinceCode",
                "nfcProvinceName", "nfcCityCode", "nfcCityName", "countyCode", "countyName"};
        for (int i = 0; i < region.length; i++) {
            shop.put(keys[i], region[i]);
        }
        listOf(shops, m).add(shop);
        return shop;
    }

    /** 普通商户添加店铺 (nfcStoreNameList): in the opened merchant's category and city. */
    private Reply addShops(Req req) {
        State.Merchant m = req.merchant();
        Map<String, String> nfc = openedOf(m);
        JsonElement names = req.data.get("nfcStoreNameList");
        if (names == null || !names.isJsonArray() || names.getAsJsonArray().size() == 0) {
            return Reply.fail("请输入店铺名称！");
        }
        for (JsonElement name : names.getAsJsonArray()) {
            addShop(m, "0", name.getAsString(), nfc.get("pMcc"), nfc.get("pMccName"), nfc.get("subMcc"),
                    nfc.get("subMccName"), nfc.get("nfcProvinceCode"), nfc.get("nfcProvinceName"),
                    nfc.get("nfcCityCode"), nfc.get("nfcCityName"));
        }
        return Reply.ok("添加成功", null);
    }

    /** 连锁商户添加店铺: name, category and sub-category, and a district of a city of a province. */
    private Reply addChainShop(Req req) {
        State.Merchant m = req.merchant();
        for (String key : new String[]{"mccCode", "mccSubCode", "provinceCode", "cityCode", "countyCode"}) {
            if (req.get(key).isEmpty()) {
                return Reply.fail("请完善店铺信息");
            }
        }
        if (!inRegion(req.get("cityCode"), req.get("provinceCode")) || !inRegion(req.get("countyCode"), req.get("cityCode"))) {
            return Reply.fail("所选地区有误");
        }
        addShop(m, "1", req.get("nfcStoreName"), req.get("mccCode"), req.get("mccName"), req.get("mccSubCode"),
                req.get("mccSubName"), req.get("provinceCode"), req.get("provinceName"), req.get("cityCode"),
                req.get("cityName"), req.get("countyCode"), req.get("countyName"));
        return Reply.ok("添加成功", null);
    }

    private static boolean inRegion(String code, String parent) {
        for (String[] area : LifePaths.children(parent)) {
            if (area[0].equals(code)) {
                return true;
            }
        }
        return false;
    }

    private Reply renameShop(Req req) {
        State.Merchant m = req.merchant();
        for (Map<String, Object> shop : listOf(shops, m)) {
            if (shop.get("id").equals(req.get("nfcStoreId"))) {
                String name = req.get("nfcStoreNameNew");
                if (name.trim().isEmpty()) {
                    return Reply.fail("请输入店铺名称！");
                }
                for (Map<String, Object> other : shopsOf(m, (String) shop.get("accessMode"))) {
                    if (other != shop && other.get("nfcMerName").equals(name)) {
                        return Reply.fail("店铺名称已存在");
                    }
                }
                shop.put("nfcMerName", name);
                return Reply.ok("修改成功", null);
            }
        }
        return Reply.fail("店铺不存在");
    }

    /** 注销 a shop of the access mode (nfcStoreId): it leaves the merchant's shops. */
    private Reply cancelShop(Req req, String accessMode) {
        for (Map<String, Object> shop : shopsOf(req.merchant(), accessMode)) {
            if (shop.get("id").equals(req.get("nfcStoreId"))) {
                listOf(shops, req.merchant()).remove(shop);
                return Reply.ok("注销成功", null);
            }
        }
        return Reply.fail("店铺不存在");
    }

    /**
     * 开通碰一碰商户: a merchant whose real-name check passed, with the SMS code of its last smsId;
     * its first (default) ordinary shop is the NFC merchant itself.
     */
    private Reply open(Req req) {
        State.Merchant m = req.merchant();
        if (!"2".equals(m.fields.get("supplyCheckStatus"))) {
            return Reply.fail("请先完成实名认证");
        } else if (opened.containsKey(m.merchantNo)) {
            return Reply.fail("已开通碰一碰商户");
        }
        String[] keys = {"nfcMerName", "pMcc", "pMccName", "subMcc", "subMccName", "nfcProvinceCode",
                "nfcProvinceName", "nfcCityCode", "nfcCityName"};
        Map<String, String> nfc = new ConcurrentHashMap<>();
        for (String key : keys) {
            if (req.get(key).isEmpty()) {
                return Reply.fail("请完善商户信息");
            }
            nfc.put(key, req.get(key));
        }
        if (!req.get("smsId").equals(smsIds.get(m.merchantNo)) || !state.checkSms(m.mobile, "nfc", req.get("smsCode"))) {
            return Reply.fail("短信验证码错误");
        }
        smsIds.remove(m.merchantNo);
        addShop(m, "0", nfc.get("nfcMerName"), nfc.get("pMcc"), nfc.get("pMccName"), nfc.get("subMcc"),
                nfc.get("subMccName"), nfc.get("nfcProvinceCode"), nfc.get("nfcProvinceName"),
                nfc.get("nfcCityCode"), nfc.get("nfcCityName"));
        nfc.put("nfcQrcodeStatus", "1");
        opened.put(m.merchantNo, nfc);
        return Reply.ok("开通成功", null);
    }

    /** True while the merchant has an ordinary application waiting (applyStatus "0"). */
    private boolean applying(State.Merchant m) {
        for (Map<String, Object> a : listOf(applications, m)) {
            if ("0".equals(a.get("accessMode")) && "0".equals(a.get("applyStatus"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * QrcMerStatus as the entry screen reads it: a passed real-name check may open (applyQrcFlag
     * "1" with openQrcFlag "1"), an opened merchant has applied ("2") and may ask for tags while none
     * is waiting; nfcQrcodeStatus is its on/off switch.
     */
    private Reply status(Req req) {
        State.Merchant m = req.merchant();
        boolean passed = "2".equals(m.fields.get("supplyCheckStatus"));
        Map<String, String> nfc = opened.get(m.merchantNo);
        return Reply.ok(obj("isShowNfc", "1", "applyQrcFlag", nfc != null ? "2" : passed ? "1" : "0",
                "openQrcFlag", passed ? "1" : "0", "qrcBusinessStatus", "0",
                "applyStickerFlag", nfc != null && !applying(m) ? "1" : "0",
                "nfcQrcodeStatus", nfc == null ? "" : nfc.get("nfcQrcodeStatus")));
    }

    /**
     * 申请标签 (NfcAddShopInfo) for the merchant's shops of the access mode, sent to one of its
     * addresses; an ordinary merchant must be opened and have none waiting.
     */
    private Reply apply(Req req, String accessMode) {
        State.Merchant m = req.merchant();
        if ("0".equals(accessMode)) {
            openedOf(m);
            if (applying(m)) {
                return Reply.fail("已申请，请等待处理");
            }
        }
        Map<String, Object> address = PosPaths.address(m.merchantNo, req.get("addrId"));
        if (address == null) {
            return Reply.fail("收货地址不能为空！");
        }
        JsonElement stores = req.data.get("nfcStoreList");
        if (stores == null || !stores.isJsonArray() || stores.getAsJsonArray().size() == 0) {
            return Reply.fail("请添加店铺！");
        }
        List<Object> storeList = new ArrayList<>();
        for (JsonElement e : stores.getAsJsonArray()) {
            JsonObject store = e.getAsJsonObject();
            Map<String, Object> shop = null;
            for (Map<String, Object> s : shopsOf(m, accessMode)) {
                if (store.has("storeId") && s.get("id").equals(store.get("storeId").getAsString())) {
                    shop = s;
                }
            }
            if (shop == null) {
                return Reply.fail("店铺不存在");
            }
            String quantity = store.has("quantity") ? store.get("quantity").getAsString() : "";
            if (!quantity.matches("[1-9]\\d{0,2}")) {
                return Reply.fail("申请数量有误");
            }
            storeList.add(obj("id", shop.get("id"), "storeName", shop.get("nfcMerName"), "cardApplyQuantity", quantity,
                    "cardSuccQuantity", "0", "cardUnQuantity", quantity, "isComplated", "0"));
        }
        Date now = new Date();
        Map<String, Object> application = obj("applyNo",
                new SimpleDateFormat("yyyyMMddHHmmss").format(now) + String.format("%04d", ids.incrementAndGet()),
                "receiveName", address.get("realName"), "receiveMobile", address.get("mobile"),
                "address", address.get("detailAddress"), "createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now),
                "applyStatus", "0", "deliveryStatus", "0", "forTeamLeader", req.get("forTeamLeader"),
                "accessMode", accessMode, "nfcStoreList", storeList);
        listOf(applications, m).add(0, application);
        return Reply.ok("申请成功", null);
    }

    /** One page of the applications of the access mode, filtered by applyStatus and deliveryStatus ("" any). */
    private Reply applyList(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Map<String, Object> a : listOf(applications, req.merchant())) {
            if (a.get("accessMode").equals(req.get("accessMode"))
                    && (req.get("applyStatus").isEmpty() || a.get("applyStatus").equals(req.get("applyStatus")))
                    && (req.get("deliveryStatus").isEmpty() || a.get("deliveryStatus").equals(req.get("deliveryStatus")))) {
                list.add(a);
            }
        }
        int size = LifePaths.number(req.get("pageSize"), 20);
        return Reply.ok(obj("pageCount", (list.size() + size - 1) / size,
                "applyList", page(list, req.get("pageNo"), req.get("pageSize"))));
    }
}
