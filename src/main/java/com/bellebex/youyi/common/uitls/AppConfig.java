package com.bellebex.youyi.common.uitls;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.MerchantDetail;
import com.bellebex.youyi.common.bean.probean.UserBaseInfo;
import com.bellebex.youyi.threelib.retrofit.sm2.SMUtil;

import java.security.SecureRandom;

/**
 * The app's settings and the state of the logged-in account.
 */
public class AppConfig {
    /**
     * 成功返回码, compared with CommonData.getCode().
     */
    public static final String channel = "00";

    /**
     * The server's SM2 public key (uncompressed point 04||x||y); requests are encrypted for it.
     */
    private static final String SERVER_PUBLIC_KEY = "04A8D34EAEAB47C99791BF91011829734EA988FE8FCEDE4F75569E68216DA55B78676EFABCEE9BEB8F659695E0A51E9FF2A54176CD1A213A71FED49F3358EBA15B";

    /**
     * Card reader model codes for Config.init: other models, and "MP63".
     */
    public static int defaultChannel = 0;
    public static int countdownSeconds = 45;

    /**
     * The client's SM2 private key (hex) that the server issued; kept as "client_value1".
     */
    public static String pushToken;
    public static UserBaseInfo userInfo;
    public static boolean loggedIn;
    /**
     * A just registered phone number, which the login screen takes once as the user name.
     */
    public static String deviceId;
    public static String userAccount;
    /**
     * Filled by AccountApi.queryMerchantDetail; null until then.
     */
    public static MerchantDetail merchantDetail;

    /**
     * The server's base URL (scheme, host and port): system property youyi.server.
     */
    public static String getServerUrl() {
        // Without the property, requests go to port 8080 on the phone itself.
        return System.getProperty("youyi.server", "http://127.0.0.1:8080");
    }

    public static String getPublicKey() {
        return SERVER_PUBLIC_KEY;
    }

    /**
     * This install's 16-byte master key as 32 hex chars, made once and kept in the account store.
     */
    public static synchronized String getDeviceId() {
        String id = ChanJetApplication.accountStore.getString("device_id", "");
        // Made only when nothing is stored. It is the same on every later call until the store is
        // cleared, and synchronized so two callers cannot store different values.
        if (StringUtils.isEmpty(id)) {
            // 16 random bytes become 32 hex characters.
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = SMUtil.encodeHexString(bytes);
            ChanJetApplication.accountStore.putString("device_id", id);
        }
        return id;
    }
}
