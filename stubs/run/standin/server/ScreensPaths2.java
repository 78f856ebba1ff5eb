// Stand-in for the backend's lists behind the app's pickers (careers, MCCs, NFC categories and
// regions) and for the real-name submission, answered from the small data sets and the state held
// here.
package standin.server;

import static standin.server.Reply.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The paths of the career, MCC, NFC category and NFC region pickers, and the real-name submit. */
final class ScreensPaths2 implements StandInServer.Area {
    /** 反洗钱职业. */
    private static final String[] CAREERS = {"专业技术人员", "办事人员和有关人员", "商业、服务业人员",
            "生产、运输设备操作人员及有关人员", "不便分类的其他从业人员"};
    /** code, short name, name of the merchant categories. */
    static final String[][] MCCS = {{"5411", "超市", "大型仓储式超市"}, {"5499", "便利店", "各类食品店及专门食品零售店"},
            {"5812", "餐饮", "就餐场所和餐馆"}, {"5651", "服装", "家庭服装店"}, {"7230", "美容美发", "美容美发店"}};
    /** NFC categories: mcc, name, open to chain shops ("1"), then sub-categories as mcc, name pairs. */
    private static final String[][] NFC_MCCS = {{"5000", "零售", "1", "5411", "超市", "5499", "便利店"},
            {"5800", "餐饮", "1", "5812", "餐馆", "5814", "快餐店"},
            {"7200", "生活服务", "0", "7230", "美容美发", "7210", "洗衣店"}};
    /** NFC regions: province code, name, then its cities as code, name pairs. */
    private static final String[][] NFC_AREAS = {{"110000", "北京市", "110100", "北京市"},
            {"310000", "上海市", "310100", "上海市"},
            {"440000", "广东省", "440100", "广州市", "440300", "深圳市"}};

    /** merchantNo → its real-name submission (the MerchantAddInfo), waiting for review. */
    final Map<String, JsonObject> realNames = new ConcurrentHashMap<>();
    private State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/antiMoneyLaunder/listAllCareer", req -> {
            List<Object> list = new ArrayList<>();
            for (String career : CAREERS) {
                list.add(obj("careerName", career));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/findMcc", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] mcc : MCCS) {
                list.add(obj("code", mcc[0], "shortName", mcc[1], "name", mcc[2]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/nfc/queryMcc", this::nfcMcc);
        server.on("/v5/dxy/nfc/querySubMcc", this::nfcSubMcc);
        server.on("/v5/dxy/nfc/queryProvinceList", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] province : NFC_AREAS) {
                list.add(obj("cityCode", province[0], "cityName", province[1]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/nfc/queryCityList", this::nfcCities);
        server.on("/v5/dxy/merchantInfoSupply", this::realName);
    }

    /** The categories; a chain shop (accessMode "1") gets only those open to chain shops. */
    private Reply nfcMcc(Req req) {
        List<Object> list = new ArrayList<>();
        for (String[] mcc : NFC_MCCS) {
            if (!"1".equals(req.get("accessMode")) || "1".equals(mcc[2])) {
                list.add(obj("mcc", mcc[0], "mccName", mcc[1]));
            }
        }
        return Reply.ok(list);
    }

    private Reply nfcSubMcc(Req req) {
        for (String[] mcc : NFC_MCCS) {
            if (mcc[0].equals(req.get("pMcc"))) {
                List<Object> list = new ArrayList<>();
                for (int i = 3; i < mcc.length; i += 2) {
                    list.add(obj("mcc", mcc[i], "mccName", mcc[i + 1]));
                }
                return Reply.ok(list);
            }
        }
        return Reply.fail("商户类别不存在");
    }

    private Reply nfcCities(Req req) {
        for (String[] province : NFC_AREAS) {
            if (province[0].equals(req.get("pCityCode"))) {
                List<Object> list = new ArrayList<>();
                for (int i = 2; i < province.length; i += 2) {
                    list.add(obj("cityCode", province[i], "cityName", province[i + 1]));
                }
                return Reply.ok(list);
            }
        }
        return Reply.fail("地区不存在");
    }

    /** 实名认证信息提交 with a token of type "48"; the onboarding keeps it on the merchant (checkStatus 1 or 2). */
    private Reply realName(Req req) {
        State.Merchant m = req.merchant();
        if (!state.takeToken(req.token, "48", req.deviceNo)) {
            return Reply.fail("令牌无效，请重试");
        }
        for (String key : new String[]{"idCardName", "idCardNo", "bankAccountNo", "mobile", "mcc"}) {
            if (req.get(key).isEmpty()) {
                return Reply.fail("实名认证资料不完整");
            }
        }
        JsonElement images = req.data.get("imgList");
        if (images == null || !images.isJsonArray() || images.getAsJsonArray().size() == 0) {
            return Reply.fail("请上传照片");
        }
        realNames.put(m.merchantNo, req.data);
        return Reply.ok("提交成功", obj("checkStatus", OnboardingPaths.realNameSubmitted(m, req.data)));
    }
}
