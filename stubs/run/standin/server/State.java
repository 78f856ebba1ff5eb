// Stand-in for the backend's store: the in-memory state shared by all areas of the stand-in server.
package standin.server;

import java.security.SecureRandom;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.bouncycastle.crypto.params.ECPublicKeyParameters;

/** Devices and their client keys, merchants, sessions, SMS codes and one-time tokens, in memory. */
public final class State {
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A registered merchant account. */
    public static final class Merchant {
        /** Changes when the merchant moves to a new phone. */
        public String mobile;
        public final String merchantNo;
        public String loginPwd;
        /** Profile and status fields that several areas share, by bean field name ("companyName", "alipayInsertStatus"). */
        public final Map<String, String> fields = new ConcurrentHashMap<>();

        Merchant(String mobile, String merchantNo, String loginPwd) {
            this.mobile = mobile;
            this.merchantNo = merchantNo;
            this.loginPwd = loginPwd;
        }
    }

    /** deviceNo → the public half of the client key pair issued to it. */
    final Map<String, ECPublicKeyParameters> devices = new ConcurrentHashMap<>();
    /** mobile → merchant. */
    public final Map<String, Merchant> merchants = new ConcurrentHashMap<>();
    /** sessionId → merchant. */
    public final Map<String, Merchant> sessions = new ConcurrentHashMap<>();
    /** mobile → {validateType, code} of the last SMS sent to it. */
    private final Map<String, String[]> smsCodes = new ConcurrentHashMap<>();
    /** token → "tokenType:deviceNo". */
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final AtomicInteger merchantCount = new AtomicInteger();

    /** Random uppercase hex of the given number of bytes (session ids, tokens). */
    public static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return Sm.hex(b);
    }

    public Merchant register(String mobile, String loginPwd) {
        Merchant m = new Merchant(mobile, String.format("8%014d", merchantCount.incrementAndGet()), loginPwd);
        merchants.put(mobile, m);
        return m;
    }

    public String openSession(Merchant m) {
        String sessionId = randomHex(16);
        sessions.put(sessionId, m);
        return sessionId;
    }

    /** "Sends" a 6-digit SMS code: it is kept for the check and printed for the person at the app. */
    public void sendSms(String mobile, String validateType) {
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        smsCodes.put(mobile, new String[]{validateType, code});
        System.out.println("[stand-in] SMS code for " + mobile + " (type " + validateType + "): " + code);
    }

    /** True when code is the last one sent to mobile for validateType; a matching code is used up. */
    public boolean checkSms(String mobile, String validateType, String code) {
        String[] sent = mobile == null ? null : smsCodes.get(mobile);
        if (sent == null || !sent[0].equals(validateType) || !sent[1].equals(code)) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    public String lastSmsCode(String mobile) {
        String[] sent = smsCodes.get(mobile);
        return sent == null ? null : sent[1];
    }

    public String issueToken(String tokenType, String deviceNo) {
        String token = randomHex(16);
        tokens.put(token, tokenType + ":" + deviceNo);
        return token;
    }

    /** True when token was issued for tokenType to deviceNo; it is used up. */
    public boolean takeToken(String token, String tokenType, String deviceNo) {
        return token != null && tokens.remove(token, tokenType + ":" + deviceNo);
    }
}
