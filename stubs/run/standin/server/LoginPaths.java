// Stand-in for the backend's start and account paths (newest version, SMS code, register, token,
// login by password or gesture, gesture setting, forgotten-password reset, logout), answered from
// the stand-in's State.
package standin.server;

import static standin.server.Reply.obj;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** The paths the start, login, register, gesture-password and forgotten-password screens call. */
final class LoginPaths implements StandInServer.Area {
    /** The newest release, and the lowest version that may still run without upgrading. */
    String newestVersion = "1.0.0";
    String lowestVersion = "1.0.0";
    /** merchantNo → its gesture password (the dots' numbers joined, e.g. "1259"). */
    private final Map<String, String> gestures = new ConcurrentHashMap<>();
    /** simuSessionId of a checked forgotten-password SMS code → the mobile it was sent to. */
    private final Map<String, String> resets = new ConcurrentHashMap<>();
    private StandInServer server;
    private State state;

    @Override
    public void install(StandInServer server) {
        this.server = server;
        this.state = server.state;
        server.on("/v5/dxy/findNewestVersion", this::newestVersion);
        server.on("/v5/dxy/merchantValidateMsg", this::sendSms);
        server.on("/v5/dxy/merchantReg", this::register);
        server.on("/v5/dxy/getDxyTokenForLogin", this::token);
        server.on("/v5/dxy/getToken", req -> {
            req.merchant();
            return token(req);
        });
        server.on("/v5/dxy/merchDynamicLogin", this::login);
        server.on("/v5/dxy/setLoginGesturePwd", this::setGesture);
        server.on("/v5/dxy/merchantMsgValid", this::checkSms);
        server.on("/v5/dxy/merchantPwdReSet", this::resetPassword);
        server.on("/v5/dxy/merchLogout", this::logout);
    }

    /** needUpgrade: 0 up to date, 1 older than the newest, 2 older than the lowest allowed. */
    private Reply newestVersion(Req req) {
        String version = req.get("version");
        int need = version.isEmpty() || compare(version, newestVersion) >= 0 ? 0
                : compare(version, lowestVersion) < 0 ? 2 : 1;
        String fileName = "youyi_" + newestVersion;
        return Reply.ok(obj("needUpgrade", need, "fileVersion", newestVersion, "fileName", fileName,
                "filePath", server.baseUrl() + "/apk/" + fileName + ".apk",
                "upgradeDescription", need == 0 ? "当前是最新版本" : "新版本 " + newestVersion));
    }

    /** validateType "1" register and "10" new phone need a free number, "2" forgotten password a known one. */
    private Reply sendSms(Req req) {
        String mobile = req.get("mobile");
        String type = req.get("validateType");
        boolean known = state.merchants.containsKey(mobile);
        if (!mobile.matches("1\\d{10}")) {
            return Reply.fail("请输入正确的手机号码");
        } else if (known && ("1".equals(type) || "10".equals(type))) {
            return Reply.fail("该手机号已注册");
        } else if (!known && "2".equals(type)) {
            return Reply.fail("该手机号未注册");
        }
        state.sendSms(mobile, type);
        return Reply.ok("验证码已发送", null);
    }

    private Reply register(Req req) {
        String mobile = req.get("mobile");
        if (state.merchants.containsKey(mobile)) {
            return Reply.fail("该手机号已注册");
        } else if (req.get("loginPwd").isEmpty()) {
            return Reply.fail("请输入登录密码");
        } else if (!state.checkSms(mobile, "1", req.get("validateMsg"))) {
            return Reply.fail("短信验证码错误");
        }
        state.register(mobile, req.get("loginPwd"));
        return Reply.ok("注册成功", null);
    }

    /** A one-time token of tokenType for this device (type "58" is the login's). */
    private Reply token(Req req) {
        if (req.get("tokenType").isEmpty()) {
            return Reply.fail("令牌类型为空");
        }
        return Reply.ok(obj("token", state.issueToken(req.get("tokenType"), req.deviceNo)));
    }

    /**
     * passwordType "1": login name and password as StringUtils.encodeField sends them; "2": the
     * gesture password, refused with "05010006" when it is not the one set.
     */
    private Reply login(Req req) {
        if (!state.takeToken(req.token, "58", req.deviceNo)) {
            return Reply.fail("登录令牌无效，请重试");
        }
        State.Merchant m = state.merchants.get(decodeField(req.get("loginName")));
        if ("2".equals(req.get("passwordType")) && m != null) {
            String gesture = gestures.get(m.merchantNo);
            if (gesture == null) {
                return Reply.fail("未设置手势密码，请使用密码登录");
            } else if (!gesture.equals(req.get("loginPwd"))) {
                return Reply.fail("05010006", "手势密码不正确");
            }
        } else if (m == null || !"1".equals(req.get("passwordType"))
                || !m.loginPwd.equals(decodeField(req.get("loginPwd")))) {
            return Reply.fail("用户名或密码错误");
        }
        return Reply.ok("登录成功", obj("sessionId", state.openSession(m), "merchantNo", m.merchantNo));
    }

    /** A gesture joins at least 4 different dots of 1..9. */
    private Reply setGesture(Req req) {
        State.Merchant m = req.merchant();
        String gesture = req.get("gesturePwd");
        if (!gesture.matches("[1-9]{4,9}") || gesture.chars().distinct().count() != gesture.length()) {
            return Reply.fail("手势密码至少连接4个点");
        }
        gestures.put(m.merchantNo, gesture);
        return Reply.ok("成功", null);
    }

    /** Checks an SMS code (used up); a good one opens a password reset (simuSessionId, validToken). */
    private Reply checkSms(Req req) {
        String mobile = req.get("mobile");
        if (!state.checkSms(mobile, req.get("validateType"), req.get("validateMsg"))) {
            return Reply.fail("短信验证码错误");
        }
        String simuSessionId = State.randomHex(16);
        resets.put(simuSessionId, mobile);
        return Reply.ok(obj("valid", "1", "simuSessionId", simuSessionId,
                "validToken", state.issueToken("reset:" + mobile, req.deviceNo)));
    }

    /** Sets the new login password of a mobile whose SMS code was checked; the reset is used up. */
    private Reply resetPassword(Req req) {
        String mobile = req.get("mobile");
        State.Merchant m = state.merchants.get(mobile);
        if (m == null || !mobile.equals(resets.remove(req.get("simuSessionId")))
                || !state.takeToken(req.get("tokenValidMsg"), "reset:" + mobile, req.deviceNo)) {
            return Reply.fail("验证信息已失效，请重新获取验证码");
        } else if (req.get("newLoginPwd").isEmpty()) {
            return Reply.fail("请输入新登录密码");
        }
        m.loginPwd = req.get("newLoginPwd");
        return Reply.ok("修改成功", null);
    }

    private Reply logout(Req req) {
        req.merchant();
        state.sessions.remove(req.sessionId);
        return Reply.ok("退出成功", null);
    }

    /** The inverse of the app's StringUtils.encodeField (URL encoding, UTF-8). */
    static String decodeField(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Compares dotted version names number by number ("1.2" < "1.10"); missing parts count as 0. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Long.compare(number(x, i), number(y, i));
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }

    private static long number(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceAll("\\D", "") : "";
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }
}
