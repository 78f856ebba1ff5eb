// Stand-in for the backend's start and account paths (newest version, SMS code, register, token,
// login, logout), answered from the stand-in's State.
package standin.server;

import static standin.server.Reply.obj;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/** The paths the start, login and register screens call. */
final class LoginPaths implements StandInServer.Area {
    /** The newest release, and the lowest version that may still run without upgrading. */
    String newestVersion = "1.0.0";
    String lowestVersion = "1.0.0";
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

    /** passwordType "1": login name and password as StringUtils.encodeField sends them. */
    private Reply login(Req req) {
        if (!state.takeToken(req.token, "58", req.deviceNo)) {
            return Reply.fail("登录令牌无效，请重试");
        }
        State.Merchant m = state.merchants.get(decodeField(req.get("loginName")));
        if (m == null || !"1".equals(req.get("passwordType"))
                || !m.loginPwd.equals(decodeField(req.get("loginPwd")))) {
            return Reply.fail("用户名或密码错误");
        }
        return Reply.ok("登录成功", obj("sessionId", state.openSession(m), "merchantNo", m.merchantNo));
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
