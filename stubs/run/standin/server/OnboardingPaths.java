// Stand-in for the backend's merchant onboarding and company authentication: the face liveness
// check, the identity match of the ID card, the bank card reading, the hand-held ID photo, the
// bank and area pickers, the anti-money-laundering supplement, the company authentication, the
// merchant's auth status and settlement card, answered from the small data sets and the state
// held here.
package standin.server;

import static standin.server.Reply.obj;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import cn.welvarex.liveness.pb.Msgpkg;
import cn.welvarex.liveness.utils.RC4Util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The onboarding and company paths; what the merchant submits goes to its fields. */
final class OnboardingPaths implements StandInServer.Area {
    /** Bank types: code, name. */
    private static final String[][] BANKS = {{"102", "中国工商银行"}, {"103", "中国农业银行"}, {"104", "中国银行"},
            {"105", "中国建设银行"}, {"308", "招商银行"}};
    /** Provinces: code, name, then their cities as code, name pairs. */
    static final String[][] PROVINCES = {{"110000", "北京市", "110100", "北京市"},
            {"310000", "上海市", "310100", "上海市"},
            {"440000", "广东省", "440100", "广州市", "440300", "深圳市"}};
    /** Cities: code, then their counties as code, name pairs. */
    static final String[][] COUNTIES = {{"110100", "110101", "东城区", "110105", "朝阳区"},
            {"310100", "310101", "黄浦区", "310115", "浦东新区"},
            {"440100", "440103", "荔湾区", "440106", "天河区"},
            {"440300", "440303", "罗湖区", "440305", "南山区"}};
    /** The company authentication's fields kept on the merchant (the MF69 report reads them). */
    private static final String[] COMPANY_FIELDS = {"companyName", "companyAbbr", "businessNo", "managementRange",
            "companyProvince", "companyCity", "companyCountyName", "detailAddress"};
    /** The QueryNeedSupplyStatus fields and their values until something sets them. */
    private static final String[][] STATUS_FIELDS = {{"posReportSwitch", "0"}, {"posReportStatus", "0"},
            {"isNeedInfoSupply", "1"}, {"supplyCheckStatus", "0"}, {"checkRemark", ""}, {"isNeedPerfectInfo", "0"},
            {"isIdCardNoSoonExpired", "0"}, {"perfectCheckStatus", "0"}, {"perfectCheckDescribe", ""},
            {"idCardNoCheckStatus", "0"}, {"idCardNoCheckDescribe", ""}, {"wxInsertStatus", "0"},
            {"alipayInsertStatus", "0"}, {"unionpayQrcodeChnMerStatus", "0"}, {"isNeedWxpay", "1"},
            {"isNeedAlipay", "1"}, {"isNeedUnionpay", "1"}, {"unionReportStatus", "0"}, {"unionWxReportStatus", "0"},
            {"unionAlipayReportStatus", "0"}, {"unionQrCodeReportStatus", "0"}, {"unionSwitch", "0"},
            {"isNeedSupplyHoldIdCardImg", "0"}, {"companyUnionWxReportStatus", "0"},
            {"companyUnionAlipayReportStatus", "0"}, {"companyUnionPayQrCodeReportStatus", "0"},
            {"companyUserAuthStatus", "0"}, {"companyAuthCheckRemark", ""}};
    private static final DateTimeFormatter DOTTED = DateTimeFormatter.ofPattern("yyyy.MM.dd");

    /** merchantNo → requestId of its last passed liveness check. */
    private static final Map<String, String> livenessPassed = new ConcurrentHashMap<>();
    /** merchantNo → ID number of its last matched identity. */
    private static final Map<String, String> identities = new ConcurrentHashMap<>();
    private State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/saveLiveness", this::saveLiveness);
        server.on("/v5/dxy/ocrMatchIdentity", this::matchIdentity);
        server.on("/v5/dxy/ocrBankCard", this::readBankCard);
        server.on("/v5/dxy/holdIdCardImgSupply", req -> {
            if (req.get("img").isEmpty()) {
                return Reply.fail("请上传手持身份证照片");
            }
            req.merchant().fields.put("isNeedSupplyHoldIdCardImg", "0");
            return Reply.ok("上传成功", null);
        });
        server.on("/v5/dxy/bankTypeListAll", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] bank : BANKS) {
                list.add(obj("typeCode", bank[0], "typeName", bank[1]));
            }
            return Reply.ok(list);
        });
        server.on("/v5/dxy/subBankList", this::subBanks);
        server.on("/v5/dxy/provinceListAll", req -> {
            List<Object> list = new ArrayList<>();
            for (String[] province : PROVINCES) {
                list.add(obj("areaCode", province[0], "areaName", province[1]));
            }
            return Reply.ok(list);
        });
        // The stand-in has no areas closed by the risk rules: the risk lists are the whole lists.
        server.on("/v5/dxy/cityListAll", req -> areas(PROVINCES, req.get("provinceCode"), 2));
        server.on("/v5/dxy/cityListAllRisk", req -> areas(PROVINCES, req.get("provinceCode"), 2));
        server.on("/v5/dxy/countyListAll", req -> areas(COUNTIES, req.get("cityCode"), 1));
        server.on("/v5/dxy/countyListAllRisk", req -> areas(COUNTIES, req.get("cityCode"), 1));
        server.on("/v5/dxy/antiMoneyLaunder/merInfoSupply", this::careerSupply);
        server.on("/v5/dxy/companyUserAuth", this::companyAuth);
        server.on("/v5/dxy/queryNeedSupplyStatus", req -> {
            Map<String, String> fields = req.merchant().fields;
            Map<String, Object> status = obj();
            for (String[] field : STATUS_FIELDS) {
                status.put(field[0], fields.getOrDefault(field[0], field[1]));
            }
            if (idCardRunningOut(fields)) {
                status.put("isIdCardNoSoonExpired", "1");
            }
            return Reply.ok(status);
        });
        // the risk check before the ID card's renewal: the face check is asked for while the card runs out
        server.on("/v5/dxy/queryRiskValid", req -> idCardRunningOut(req.merchant().fields)
                ? Reply.ok(null) : Reply.fail("身份证在有效期内，无需更新"));
        // no payload while the merchant has no settlement card (the collection tabs test for null)
        server.on("/v5/dxy/queryAccountSettleCard", req -> {
            Map<String, String> fields = req.merchant().fields;
            return Reply.ok(fields.get("bankAccountNo") == null ? null
                    : obj("bankName", fields.get("bankName"), "bankAccountNo", fields.get("bankAccountNo")));
        });
    }

    /**
     * Passes when the protobuf (RC4, Msgpkg) says the check was valid and holds every motion the
     * request names, with the recorded video (the file sent) and the face image.
     */
    private Reply saveLiveness(Req req) {
        State.Merchant m = req.merchant();
        boolean passed = false;
        try {
            byte[] video = Base64.getMimeDecoder().decode(req.get("file"));
            Msgpkg.Package.InternalInfo info = Msgpkg.Package.parseFrom(
                    RC4Util.decrypt(Base64.getMimeDecoder().decode(req.get("protobuf")))).getInternalInfo();
            Set<Msgpkg.Package.InternalInfo.MotionType> done = EnumSet.noneOf(Msgpkg.Package.InternalInfo.MotionType.class);
            for (Msgpkg.Package.InternalInfo.MotionProcess process : info.getMotionProcessList()) {
                done.add(process.getType());
            }
            Set<Msgpkg.Package.InternalInfo.MotionType> asked = EnumSet.noneOf(Msgpkg.Package.InternalInfo.MotionType.class);
            for (String motion : req.get("motions").split(" ")) {
                asked.add(Msgpkg.Package.InternalInfo.MotionType.valueOf(motion));
            }
            passed = info.getValidity() && done.containsAll(asked) && video.length > 0
                    && Arrays.equals(video, info.getVideo().toByteArray()) && !req.get("image").isEmpty();
        } catch (Exception e) {
            // an unreadable package fails the check
        }
        String requestId = passed ? State.randomHex(16) : "";
        if (passed) {
            livenessPassed.put(m.merchantNo, requestId);
        }
        return Reply.ok(obj("passed", passed, "requestId", requestId));
    }

    /**
     * Reads the two sides of the ID card and checks the identity. The stand-in cannot read
     * pixels: the app uploads the card images its scanner took, so each side holds the card the
     * card-OCR service last read of that side. The number must agree with the printed birthday
     * and sex, and the card must not have expired.
     */
    private Reply matchIdentity(Req req) {
        State.Merchant m = req.merchant();
        if (req.get("idCardFront").isEmpty() || req.get("idCardReverse").isEmpty()) {
            return Reply.fail("请上传身份证照片");
        } else if (req.get("photo").isEmpty()) {
            return Reply.fail("请上传人脸照片");
        }
        Map<String, String> front = OcrPaths.lastRead("front");
        Map<String, String> back = OcrPaths.lastRead("back");
        if (front == null || back == null) {
            return Reply.fail("身份证识别失败，请重新拍摄");
        }
        String number = front.get("number");
        String birthday = front.get("year") + pad(front.get("month")) + pad(front.get("day"));
        String sex = (number.charAt(16) - '0') % 2 == 1 ? "男" : "女";
        if (!number.substring(6, 14).equals(birthday) || !sex.equals(front.get("sex"))) {
            return Reply.fail("身份信息核验不一致");
        }
        String validPeriod = back.get("timelimit");
        String end = validPeriod.substring(validPeriod.indexOf('-') + 1);
        if (!"长期".equals(end) && LocalDate.parse(end, DOTTED).isBefore(LocalDate.now())) {
            return Reply.fail("身份证已过期");
        }
        identities.put(m.merchantNo, number);
        return Reply.ok(obj("userName", front.get("name"), "sex", front.get("sex"), "idNumber", number,
                "address", front.get("address"), "validPeriod", validPeriod));
    }

    /** Whether the merchant's ID card has run out or runs out within 30 days. */
    private static boolean idCardRunningOut(Map<String, String> fields) {
        String period = fields.get("idCardNoValidTime");
        String end = period == null ? "长期" : period.substring(period.indexOf('-') + 1);
        return !"长期".equals(end) && LocalDate.parse(end, DateTimeFormatter.BASIC_ISO_DATE).isBefore(LocalDate.now().plusDays(30));
    }

    /** The bank card the card-OCR service last read (see matchIdentity). */
    private Reply readBankCard(Req req) {
        req.merchant();
        Map<String, String> card = OcrPaths.lastRead("bankcard");
        if (req.get("image").isEmpty() || card == null) {
            return Reply.fail("银行卡识别失败，请重新拍摄");
        }
        return Reply.ok(obj("bankName", card.get("bank_name"), "cardNumber", card.get("card_number")));
    }

    /** The branches of a bank in a city (营业部 and one a county), those whose name holds bankName. */
    private Reply subBanks(Req req) {
        String[] bank = null;
        for (String[] b : BANKS) {
            bank = b[0].equals(req.get("bankCode")) ? b : bank;
        }
        String[] counties = null;
        for (String[] c : COUNTIES) {
            counties = c[0].equals(req.get("cityCode")) ? c : counties;
        }
        if (bank == null || counties == null) {
            return Reply.fail("银行或城市不存在");
        }
        String city = cityName(counties[0]);
        List<String> names = new ArrayList<>();
        names.add(bank[1] + city + "分行营业部");
        for (int i = 2; i < counties.length; i += 2) {
            names.add(bank[1] + city + counties[i] + "支行");
        }
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < names.size(); i++) {
            if (names.get(i).contains(req.get("bankName"))) {
                list.add(obj("bankName", names.get(i),
                        "bankChannelNo", bank[0] + counties[0].substring(0, 4) + String.format("%04d", i + 1) + "0"));
            }
        }
        return Reply.ok(list);
    }

    private static String cityName(String cityCode) {
        for (String[] province : PROVINCES) {
            for (int i = 2; i < province.length; i += 2) {
                if (province[i].equals(cityCode)) {
                    return province[i + 1];
                }
            }
        }
        return "";
    }

    /** The areas under parent code in the table: the pairs from column first on. */
    private static Reply areas(String[][] table, String parent, int first) {
        for (String[] row : table) {
            if (row[0].equals(parent)) {
                List<Object> list = new ArrayList<>();
                for (int i = first; i < row.length; i += 2) {
                    list.add(obj("areaCode", row[i], "areaName", row[i + 1]));
                }
                return Reply.ok(list);
            }
        }
        return Reply.fail("地区不存在");
    }

    /** 资料补全反洗钱 (MerInfoSupply), token type "48": the career and a site photo; then reviewed. */
    private Reply careerSupply(Req req) {
        State.Merchant m = req.merchant();
        if (!state.takeToken(req.token, "48", req.deviceNo)) {
            return Reply.fail("令牌无效，请重试");
        }
        JsonElement image = req.data.get("image");
        if (req.get("staff").isEmpty() || image == null || !image.isJsonObject()) {
            return Reply.fail("补充资料不完整");
        }
        m.fields.put("perfectCheckStatus", "1");
        return Reply.ok("提交成功", obj("checkStatus", 1));
    }

    /** 企业认证 (CompanyAuthAddInfo), token type "57": the company and its business licence. */
    private Reply companyAuth(Req req) {
        State.Merchant m = req.merchant();
        if (!state.takeToken(req.token, "57", req.deviceNo)) {
            return Reply.fail("令牌无效，请重试");
        }
        for (String key : COMPANY_FIELDS) {
            if (req.get(key).isEmpty()) {
                return Reply.fail("企业认证资料不完整");
            }
        }
        JsonElement licence = req.data.get("imgInfo");
        if (licence == null || !licence.isJsonObject() || !licence.getAsJsonObject().has("img")) {
            return Reply.fail("请上传营业执照");
        }
        for (String key : COMPANY_FIELDS) {
            m.fields.put(key, req.get(key));
        }
        m.fields.put("companyUserAuthStatus", "2");
        return Reply.ok("企业认证成功", null);
    }

    /**
     * Keeps a submitted real-name application (MerchantAddInfo) on the merchant; it passes at once
     * when it carries this merchant's passed liveness check and matched ID number, else it waits
     * for review. Returns the checkStatus (1 reviewing, 2 passed).
     */
    static int realNameSubmitted(State.Merchant m, JsonObject info) {
        Map<String, String> fields = m.fields;
        String[][] keys = {{"realName", "idCardName"}, {"bankAccountName", "idCardName"}, {"idCardNo", "idCardNo"},
                {"idCardNoValidTime", "idCardNoValidTime"}, {"bankName", "bankName"},
                {"bankAccountNo", "bankAccountNo"}, {"email", "email"}, {"companyName", "companyName"},
                {"companyAbbr", "companyAbbr"}, {"mcc", "mcc"}, {"countyCode", "countyCode"},
                {"addressDetail", "addressDetail"}};
        for (String[] key : keys) {
            JsonElement value = info.get(key[1]);
            if (value != null && !value.isJsonNull()) {
                fields.put(key[0], value.getAsString());
            }
        }
        boolean handheld = false;
        for (JsonElement image : info.getAsJsonArray("imgList")) {
            handheld |= "5".equals(image.getAsJsonObject().get("imgType").getAsString());
        }
        fields.put("isNeedSupplyHoldIdCardImg", handheld ? "0" : "1");
        fields.put("isNeedInfoSupply", "0");
        JsonElement requestId = info.get("requestId");
        boolean passed = requestId != null && !requestId.isJsonNull()
                && requestId.getAsString().equals(livenessPassed.get(m.merchantNo))
                && info.get("idCardNo").getAsString().equals(identities.get(m.merchantNo));
        fields.put("supplyCheckStatus", passed ? "2" : "1");
        return passed ? 2 : 1;
    }

    private static String pad(String number) {
        return number.length() == 1 ? "0" + number : number;
    }
}
