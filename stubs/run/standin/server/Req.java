// Stand-in for the backend's view of one app request: the envelope's fields and the decrypted reqData.
package standin.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** A request that passed the envelope checks (known device, good signature, known session if any). */
public final class Req {
    public final String path;
    public final String deviceNo;
    /** The outer sessionId field, or null when the app is logged out. */
    public final String sessionId;
    /** The outer token field (a caller's non-empty "token" is lifted out of reqData), or null. */
    public final String token;
    /** The decrypted reqData object; empty when the app sent none. */
    public final JsonObject data;
    private final State.Merchant merchant;

    Req(String path, String deviceNo, String sessionId, String token, JsonObject data, State.Merchant merchant) {
        this.path = path;
        this.deviceNo = deviceNo;
        this.sessionId = sessionId;
        this.token = token;
        this.data = data;
        this.merchant = merchant;
    }

    /** The reqData value of key as a string ("" when absent or null). */
    public String get(String key) {
        JsonElement e = data.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** The logged-in merchant of the request's session; without a session it answers "03000002". */
    public State.Merchant merchant() {
        if (merchant == null) {
            throw new Reply.Refused(Reply.fail(Reply.BAD_SESSION, "登录信息已失效，请重新登录"));
        }
        return merchant;
    }
}
