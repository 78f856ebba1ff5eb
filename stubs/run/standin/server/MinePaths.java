// Stand-in for the backend's paths of the merchant's own screens (merchant details and their edit,
// the ID card's expiry renewal, login and pay password changes, pay password setting, phone change,
// account cancel, announcements) and for the file server that hands out the app's installer,
// answered from the stand-in's State.
package standin.server;

import static standin.server.Reply.obj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

/** The paths of the merchant info, security, settings and notice screens. */
final class MinePaths implements StandInServer.Area {
    /** The announcements: title, content, createTime. */
    private static final String[][] ANNOUNCEMENTS = {
            {"系统升级公告", "为提升服务质量，系统将于本周日凌晨2:00至4:00进行升级，期间暂停交易。", "2024-03-01 10:00:00"},
            {"结算时间调整通知", "自下月起，工作日结算到账时间调整为次日上午10点前。", "2024-02-15 09:30:00"}};
    private static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
    private State state;

    @Override
    public void install(StandInServer server) {
        state = server.state;
        server.on("/v5/dxy/merchantDetail", this::detail);
        server.on("/v5/dxy/merchantBaseInfoEdit", this::editBaseInfo);
        server.on("/v5/dxy/merchantIdCardExpiredModify", this::renewIdCard);
        server.on("/v5/dxy/merchantIdCardExpiredManualSupply", this::renewIdCard);
        server.on("/v5/dxy/merchantPwdEdit", this::editLoginPwd);
        server.on("/v5/dxy/updateMerchantPayPwd", this::editPayPwd);
        server.on("/v5/dxy/payPwdSetting", this::setPayPwd);
        server.on("/v5/dxy/getVerificationCode", req -> {
            state.sendSms(req.merchant().mobile, req.get("validateType"));
            return Reply.ok("验证码已发送", null);
        });
        server.on("/v5/dxy/merchantMobileEdit", this::editMobile);
        server.on("/v5/dxy/merchantCancel", req -> {
            State.Merchant m = req.merchant();
            token(req, "59");
            state.merchants.remove(m.mobile, m);
            endSessions(m);
            return Reply.ok("注销成功", null);
        });
        server.on("/v5/dxy/findAnnounce", req -> {
            req.merchant();
            List<Object> list = new ArrayList<>();
            for (String[] a : ANNOUNCEMENTS) {
                list.add(obj("announceTitle", a[0], "announceContent", a[1], "createTime", a[2]));
            }
            return Reply.ok(list);
        });
        server.onGet("/apk/", this::installer);
    }

    /** MerchantDetail from the merchant's fields; the masked numbers come from the full ones when not given. */
    private Reply detail(Req req) {
        State.Merchant m = req.merchant();
        Map<String, String> f = m.fields;
        return Reply.ok(obj("merchantNo", m.merchantNo, "realName", f.get("realName"),
                "idCardNoMask", f.getOrDefault("idCardNoMask", mask(f.get("idCardNo"))),
                "mobileMask", mask(m.mobile), "email", f.get("email"),
                "companyName", f.get("companyName"), "companyAbbr", f.get("companyAbbr"),
                "bankName", f.get("bankName"), "bankProvince", f.get("bankProvince"), "bankCity", f.get("bankCity"),
                "bankAccountNoMask", f.getOrDefault("bankAccountNoMask", mask(f.get("bankAccountNo"))),
                "bankAccountName", f.get("bankAccountName")));
    }

    /** Keeps the first 3 and last 4 characters: "138****5678" ("" for none). */
    private static String mask(String number) {
        if (number == null || number.length() < 8) {
            return number == null ? "" : number;
        }
        return number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    /** The company name and abbreviation (and the email), with a token of type "36". */
    private Reply editBaseInfo(Req req) {
        State.Merchant m = req.merchant();
        token(req, "36");
        if (req.get("companyName").trim().isEmpty() || req.get("companyAbbr").trim().isEmpty()) {
            return Reply.fail("请填写完整的修改信息");
        }
        m.fields.put("companyName", req.get("companyName"));
        m.fields.put("companyAbbr", req.get("companyAbbr"));
        if (!req.get("email").isEmpty()) {
            m.fields.put("email", req.get("email"));
        }
        return Reply.ok("修改成功", null);
    }

    /**
     * A new validity period for the merchant's own ID card ("yyyyMMdd-yyyyMMdd" or "yyyyMMdd-长期",
     * begun and not yet ended), with the four photos (front, back, hand-held, face) and a token of
     * type "49". The stand-in's review passes it at once (checkStatus 2).
     */
    private Reply renewIdCard(Req req) {
        State.Merchant m = req.merchant();
        token(req, "49");
        JsonElement images = req.data.get("imgList");
        List<String> types = new ArrayList<>();
        if (images != null && images.isJsonArray()) {
            for (JsonElement image : images.getAsJsonArray()) {
                JsonObject o = image.getAsJsonObject();
                if (o.has("img") && !o.get("img").getAsString().isEmpty()) {
                    types.add(o.get("imgType").getAsString());
                }
            }
        }
        if (!types.containsAll(Arrays.asList("0", "1", "5", "6"))) {
            return Reply.fail("请上传身份证照片");
        }
        String known = m.fields.get("idCardNo");
        if (req.get("idCardNo").isEmpty() || known != null && !known.equalsIgnoreCase(req.get("idCardNo"))) {
            return Reply.fail("身份证号与实名信息不一致");
        }
        String[] period = req.get("idCardNoValidTime").split("-");
        LocalDate today = LocalDate.now();
        LocalDate start = period.length == 2 ? day(period[0]) : null;
        LocalDate end = period.length == 2 && !"长期".equals(period[1]) ? day(period[1]) : today.plusDays(1);
        if (start == null || end == null || start.isAfter(today) || !end.isAfter(today)) {
            return Reply.fail("身份证有效期不正确");
        }
        m.fields.put("idCardNoValidTime", req.get("idCardNoValidTime"));
        m.fields.put("isIdCardNoSoonExpired", "0");
        return Reply.ok("提交成功", obj("checkStatus", 2));
    }

    private static LocalDate day(String text) {
        try {
            return LocalDate.parse(text, DAY);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** The old login password must match; the new one ends the merchant's sessions. Token type "34". */
    private Reply editLoginPwd(Req req) {
        State.Merchant m = req.merchant();
        token(req, "34");
        if (!m.loginPwd.equals(req.get("oldLoginPwd"))) {
            return Reply.fail("原登录密码错误");
        } else if (req.get("newLoginPwd").isEmpty()) {
            return Reply.fail("请输入新登录密码");
        }
        m.loginPwd = req.get("newLoginPwd");
        endSessions(m);
        return Reply.ok("修改成功，请重新登录", null);
    }

    /** The old pay password must match the one set. */
    private Reply editPayPwd(Req req) {
        Map<String, String> fields = req.merchant().fields;
        if (fields.get("payPwd") == null) {
            return Reply.fail("请先设置支付密码");
        } else if (!fields.get("payPwd").equals(req.get("oldPayPwd"))) {
            return Reply.fail("原支付密码错误");
        } else if (!req.get("newPayPwd").matches("\\d{6}")) {
            return Reply.fail("请输入格式正确的密码");
        }
        fields.put("payPwd", req.get("newPayPwd"));
        return Reply.ok("修改成功", null);
    }

    /** validateType "6" sets, "7" recovers the pay password, with the SMS code of that type sent to the merchant. */
    private Reply setPayPwd(Req req) {
        State.Merchant m = req.merchant();
        String type = req.get("validateType");
        if (!"6".equals(type) && !"7".equals(type) || !state.checkSms(m.mobile, type, req.get("validateMsg"))) {
            return Reply.fail("短信验证码错误");
        } else if (!req.get("payPwd").matches("\\d{6}")) {
            return Reply.fail("请输入格式正确的密码");
        }
        m.fields.put("payPwd", req.get("payPwd"));
        return Reply.ok("设置成功", null);
    }

    /**
     * Moves the merchant to a new mobile (free, with its code of type "10"), given the code of type
     * "10" sent to the old one and a token of type "45"; the merchant logs in again with it.
     */
    private Reply editMobile(Req req) {
        State.Merchant m = req.merchant();
        token(req, "45");
        String newMobile = req.get("newMobile");
        if (state.merchants.containsKey(newMobile)) {
            return Reply.fail("该手机号已注册");
        } else if (!state.checkSms(m.mobile, "10", req.get("oldValidMsg"))) {
            return Reply.fail("原手机号验证码错误");
        } else if (!state.checkSms(newMobile, "10", req.get("newValidMsg"))) {
            return Reply.fail("新手机号验证码错误");
        }
        state.merchants.remove(m.mobile, m);
        m.mobile = newMobile;
        state.merchants.put(newMobile, m);
        endSessions(m);
        return Reply.ok("更换成功", null);
    }

    private void token(Req req, String tokenType) {
        if (!state.takeToken(req.token, tokenType, req.deviceNo)) {
            throw new Reply.Refused(Reply.fail("令牌无效，请重试"));
        }
    }

    private void endSessions(State.Merchant m) {
        state.sessions.values().removeIf(s -> s == m);
    }

    /**
     * GET /apk/NAME.apk: the installer of release NAME (a zip naming it), from the offset the
     * "Range: bytes=N-" header asks for.
     */
    private void installer(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/apk/".length());
        if (!name.endsWith(".apk")) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("assets/release.txt"));
            out.write(name.substring(0, name.length() - 4).getBytes(StandardCharsets.UTF_8));
        }
        byte[] bytes = zip.toByteArray();
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.matches("bytes=\\d+-") ? Integer.parseInt(range.replaceAll("\\D", "")) : 0;
        from = Math.min(from, bytes.length);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, from == bytes.length ? -1 : bytes.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes, from, bytes.length - from);
        }
    }
}
