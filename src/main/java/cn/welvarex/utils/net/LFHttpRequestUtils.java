/*
 * Sends one card image to a recognition service as a JSON POST and reports the outcome through
 * LFNetworkCallback. The body is built on the caller's thread; the call is then queued on the
 * shared OkHttp client and the method returns at once.
 */
package cn.welvarex.utils.net;

import android.util.Base64;

import cn.welvarex.liveness.utils.LogDebug;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 识别接口请求
 */
public class LFHttpRequestUtils {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client for all calls, so connections and threads are shared between requests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * POST 一张卡片图片到识别接口: JSON {api_id, api_secret, orientation, image (Base64), options 的各项},
     * 回调在请求线程上.
     */
    public static void postDecodeCard(String url, String appId, String appSecret, int orientation, boolean debugLog,
                                      byte[] image, Map<String, Object> options, final LFNetworkCallback callback) {
        JSONObject json = new JSONObject();
        try {
            json.put("api_id", appId);
            json.put("api_secret", appSecret);
            json.put("orientation", orientation);
            json.put("image", Base64.encodeToString(image, Base64.NO_WRAP));
            if (options != null) {
                for (Map.Entry<String, Object> option : options.entrySet()) {
                    // Options go in after the fixed keys, so an option named api_id, image or the
                    // like replaces that value.
                    json.put(option.getKey(), option.getValue());
                }
            }
        } catch (JSONException e) {
            // Failing to build the JSON ends here with code -1, and nothing is sent.
            callback.failed(-1, e.getMessage());
            return;
        }
        if (debugLog) {
            LogDebug.d("post " + url);
        }
        Request request = new Request.Builder().url(url).post(RequestBody.create(JSON, json.toString())).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.failed(-1, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Read before the status check so that a failure also hands on the server's body
                // text.
                String body = response.body().string();
                if (response.isSuccessful()) {
                    callback.completed(body);
                } else {
                    callback.failed(response.code(), body);
                }
            }
        });
    }
}
