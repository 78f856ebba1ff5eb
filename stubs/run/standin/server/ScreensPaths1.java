// Stand-in for the backend's channel reports (报备): the Alipay and WeChat business categories, the
// Alipay, WeChat, card (POS) and MF69 company reports. The stand-in channels accept a report at once.
package standin.server;

import static standin.server.Reply.obj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The paths of the report forms; the report statuses go to the merchant's fields. */
final class ScreensPaths1 implements StandInServer.Area {
    /** Alipay categories: classId, name, MCC. */
    private static final String[][] ALIPAY_CLASSES = {{"A01", "餐饮", "5812"}, {"A02", "超市便利店", "5411"},
            {"A03", "服饰鞋包", "5651"}, {"A04", "美容美发", "7230"}, {"A05", "日用百货", "5311"}};
    /** WeChat second-level industries: code, name. */
    private static final String[][] WX_SECOND = {{"W01", "餐饮"}, {"W02", "零售"}, {"W03", "生活服务"}};
    /** WeChat third-level categories: second-level code, classId, name. */
    private static final String[][] WX_THIRD = {{"W01", "W0101", "快餐"}, {"W01", "W0102", "正餐"},
            {"W02", "W0201", "超市"}, {"W02", "W0202", "便利店"}, {"W03", "W0301", "美容美发"}, {"W03", "W0302", "洗衣"}};
    /** The company details the MF69 report carries (the company authentication's fields). */
    private static final String[] COMPANY_FIELDS = {"companyName", "companyAbbr", "businessNo", "managementRange",
            "companyProvince", "companyCity", "companyCountyName", "detailAddress"};
    /** unionPayType "1" WeChat, "2" Alipay, "3" UnionPay QR: the status field of each MF69 channel. */
    private static final String[] COMPANY_CHANNELS = {"companyUnionWxReportStatus",
            "companyUnionAlipayReportStatus", "companyUnionPayQrCodeReportStatus"};
    /** A report accepted by the channel (QueryNeedSupplyStatus values: 0 none, 1 reviewing, 2 done, 3 failed). */
    private static final String REPORTED = "2";
    private State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/findAlipayClass", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : ALIPAY_CLASSES) {
                list.add(obj("classId", c[0], "twoClass", c[1], "mcc", c[2]));
            }
            return Reply.ok(obj("mccInfoList", list, "totalPage", 1));
        });
        server.on("/v5/dxy/findWxTwoClass", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : WX_SECOND) {
                list.add(obj("mcc", c[0], "mccName", c[1]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/findWxThreeClass", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] c : WX_THIRD) {
                if (c[0].equals(req.get("mcc"))) {
                    list.add(obj("mcc", c[0], "classId", c[1], "threeClass", c[2]));
                }
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/alipayInsert", req -> insert(req, ALIPAY_CLASSES, 0, "alipayInsertStatus"));
        server.on("/v5/dxy/wxInsert", req -> insert(req, WX_THIRD, 1, "wxInsertStatus"));
        server.on("/v5/dxy/mpos/addChannelMerchant", req -> {
            req.merchant().fields.put("posReportStatus", REPORTED);
            return Reply.ok("报备成功", null);
        });
        server.on("/v5/dxy/dxyMerchantUnionCompanyReport", req -> {
            Map<String, String> fields = company(req);
            Map<String, Object> info = obj();
            for (String key : COMPANY_FIELDS) {
                info.put(key, fields.get(key));
            }
            return Reply.ok(info);
        });
        server.on("/v5/dxy/dxyMerchantUnionCompanyReportAdd", this::companyReport);
    }

    /** Reports the merchant to a channel under the category whose id (column idColumn) is the classId. */
    private Reply insert(Req req, String[][] classes, int idColumn, String statusField) {
        State.Merchant m = req.merchant();
        for (String[] c : classes) {
            if (c[idColumn].equals(req.get("classId"))) {
                m.fields.put(statusField, REPORTED);
                return Reply.ok("报备成功", null);
            }
        }
        return Reply.fail("请选择经营类目");
    }

    /** unionPayType "1".."3" reports that channel again, none reports all three; token type "56". */
    private Reply companyReport(Req req) {
        Map<String, String> fields = company(req);
        if (!state.takeToken(req.token, "56", req.deviceNo)) {
            return Reply.fail("令牌无效，请重试");
        }
        String type = req.get("unionPayType");
        for (int i = 0; i < COMPANY_CHANNELS.length; i++) {
            if (type.isEmpty() || type.equals(String.valueOf(i + 1))) {
                fields.put(COMPANY_CHANNELS[i], REPORTED);
            }
        }
        return Reply.ok("报备成功", null);
    }

    /** The fields of the request's merchant, which must have passed the company authentication. */
    private static Map<String, String> company(Req req) {
        Map<String, String> fields = req.merchant().fields;
        if (!"2".equals(fields.get("companyUserAuthStatus"))) {
            throw new Reply.Refused(Reply.fail("请先完成企业认证"));
        }
        return fields;
    }
}
