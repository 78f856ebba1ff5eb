// Stand-in for the backend's reply (the CommonData the app reads): code, message and the payload.
package standin.server;

import java.util.LinkedHashMap;
import java.util.Map;

/** What a path answers: CommonData's code and message, and the payload the envelope encrypts. */
public final class Reply {
    public static final String OK = "00";
    /** Unknown device or bad signature: the app fetches a new client key. */
    public static final String BAD_KEY = "03000001";
    /** Unknown or expired session: the app goes back to the login screen. */
    public static final String BAD_SESSION = "03000002";
    /** Any other refusal: the app shows the message. */
    public static final String FAILED = "01";

    final String code;
    final String message;
    final Object data;

    private Reply(String code, String message, Object data) {
        this.code = code;
        this.message = message;
        this.data = data;
    }

    /** Success; data (a Map, List or bean-shaped object, or null) becomes the encrypted JSON payload. */
    public static Reply ok(Object data) {
        return new Reply(OK, "成功", data);
    }

    public static Reply ok(String message, Object data) {
        return new Reply(OK, message, data);
    }

    public static Reply fail(String code, String message) {
        return new Reply(code, message, null);
    }

    public static Reply fail(String message) {
        return fail(FAILED, message);
    }

    /** A JSON object from key, value pairs: obj("token", t, "pages", "1"). */
    public static Map<String, Object> obj(Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            map.put((String) keyValues[i], keyValues[i + 1]);
        }
        return map;
    }

    /** Thrown by a handler (or Req.merchant()) to answer with a refusal at once. */
    public static final class Refused extends RuntimeException {
        final Reply reply;

        public Refused(Reply reply) {
            super(reply.code + " " + reply.message, null, false, false);
            this.reply = reply;
        }
    }
}
