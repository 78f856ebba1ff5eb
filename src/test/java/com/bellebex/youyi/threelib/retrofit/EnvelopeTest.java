/*
 * Drives NetWorks' real request builders against the server the test application starts. Before
 * each test the device's client key is fetched and stored. A version query is then sent signed and
 * encrypted: once as built, once with its encrypted payload swapped under the original envelope,
 * and once under a session the server never issued. Replies land in AtomicReferences through
 * subscriber and are waited for with ServerReplies.await.
 */
package com.bellebex.youyi.threelib.retrofit;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.FindNewestVersion;
import com.bellebex.youyi.common.bean.GetClientPrivateKeyBean;
import com.bellebex.youyi.common.bean.probean.UserBaseInfo;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import rx.Subscriber;

/** The request envelope of NetWorks' body builders against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class EnvelopeTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Fetches this device's client key as LoginActivity does, and keeps it where SMEncrypt signs with it. */
    @Before
    public void fetchClientKey() throws Exception {
        // deviceNo is sent in clear and also, under sign, SM4-encrypted with the device id as key;
        // masterKey carries the device id SM2-encrypted.
        String deviceNo = DeviceUtils2.getDeviceNo(context);
        Map<String, String> params = new HashMap<>();
        params.put("osType", "1");
        params.put("appVersion", DeviceUtils2.getVersionName(context));
        params.put("deviceNo", deviceNo);
        params.put("masterKey", SMEncrypt.SM2Enc(AppConfig.getDeviceId()));
        params.put("applicationType", "3");
        params.put("sign", SMEncrypt.SM4Enc(deviceNo, AppConfig.getDeviceId()));
        AtomicReference<GetClientPrivateKeyBean> reply = new AtomicReference<>();
        NetWorks.GetClientPrivateKey(params, subscriber(reply));
        // Idles the main looper until the reply lands, and fails after 10 s.
        GetClientPrivateKeyBean bean = ServerReplies.await(reply::get);
        // A successful key reply carries AppConfig.channel as its code.
        assertEquals(AppConfig.channel, bean.getCode());
        // The key arrives SM4-encrypted with the device id.
        AppConfig.pushToken = SMEncrypt.SM4Dec(bean.getData().getKey(), AppConfig.getDeviceId());
        ChanJetApplication.accountStore.putString("client_value1", AppConfig.pushToken);
    }

    @After
    public void forgetKeyAndSession() {
        // These statics outlive the test in the same process; clearing them keeps a later test
        // from signing with an old key or session.
        AppConfig.pushToken = null;
        AppConfig.userInfo = null;
    }

    @Test
    public void signedEncryptedRequestIsReadAndAnsweredForThisDevice() throws Exception {
        // The expected upgrade flags are 2 for an older version and 0 for a newer one.
        assertEquals(2, newestVersion("0.9").getNeedUpgrade());
        assertEquals(0, newestVersion("99.0").getNeedUpgrade());
    }

    @Test
    public void tamperedRequestIsRefused() throws Exception {
        // A genuine envelope for version 0.9, parsed back into its top-level fields.
        Map<String, String> outer = fields(NetWorks.Map2ToJsonBody(versionParams("0.9"), context));
        // Only reqData is replaced, with an encryption of other parameters; every other field
        // stays as built for 0.9.
        outer.put("reqData", SMEncrypt.SM2Enc(versionParams("99.0")));
        Request request = new Request.Builder().url(AppConfig.getServerUrl() + "/v5/dxy/findNewestVersion")
                .post(NetWorks.MapToJsonBody(outer)).build();
        // Sent with a bare OkHttp client so that the raw reply body is read without NetWorks'
        // handling; 03000001 is the expected refusal.
        try (Response response = new OkHttpClient().newCall(request).execute()) {
            assertEquals("03000001", new Gson().fromJson(response.body().string(), CommonData.class).getCode());
        }
    }

    @Test
    public void signedUnknownSessionIsRefused() throws Exception {
        ChanJetApplication.accountStore.putBoolean("is_login", true);
        AppConfig.userInfo = new UserBaseInfo();
        // A well-formed 32-hex-digit id the server never issued, set together with is_login so
        // that the request is sent as logged in.
        AppConfig.userInfo.setSessionId("0123456789ABCDEF0123456789ABCDEF");
        assertEquals("03000002", findNewestVersion("0.9").getCode());
    }

    private FindNewestVersion newestVersion(String version) throws Exception {
        CommonData data = findNewestVersion(version);
        assertEquals("00", data.getCode());
        // The reply's data is converted into FindNewestVersion only after its code has been
        // checked to be 00.
        return GsonUtil.gsonToObject(data, FindNewestVersion.class);
    }

    private CommonData findNewestVersion(String version) throws Exception {
        AtomicReference<CommonData> reply = new AtomicReference<>();
        NetWorks.FindNewestVersion(versionParams(version), context, subscriber(reply));
        return ServerReplies.await(reply::get);
    }

    private static Map<String, String> versionParams(String version) {
        Map<String, String> params = new HashMap<>();
        params.put("version", version);
        params.put("fileType", "10");
        params.put("fileVersionType", "1");
        return params;
    }

    private static Map<String, String> fields(RequestBody body) throws Exception {
        Buffer buffer = new Buffer();
        body.writeTo(buffer);
        // Every top-level value must be a string for this map type.
        return new Gson().fromJson(buffer.readUtf8(), new TypeToken<Map<String, String>>() { }.getType());
    }

    private static <T> Subscriber<T> subscriber(AtomicReference<T> reply) {
        return new Subscriber<T>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                // A failed request throws here instead of leaving reply empty.
                throw new AssertionError(e);
            }

            @Override
            public void onNext(T value) {
                reply.set(value);
            }
        };
    }
}
