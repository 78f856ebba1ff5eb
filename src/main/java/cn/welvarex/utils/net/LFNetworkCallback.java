package cn.welvarex.utils.net;

/**
 * 识别接口请求的回调
 */
public interface LFNetworkCallback {

    /**
     * 请求成功, response 为返回的内容
     */
    void completed(String response);

    /**
     * 请求失败(网络错误 code 为 -1, 否则为 HTTP 状态码)
     */
    void failed(int code, String message);
}
