/*
 * Builds the app's signed server requests and runs them with RxJava: most public wrappers turn
 * their arguments into a JSON envelope using one of the builders at the bottom, get a cold
 * Observable for one POST path from the private Retrofit interface, and pass it to setSubscribe,
 * which runs the call off the main thread and delivers results on the Android main thread. The
 * envelope carries osType, appVersion, deviceNo, an optional token, usually a sessionId, the
 * payload encrypted by SMEncrypt.SM2Enc as reqData, and a sign over those values joined in a fixed
 * order. The builders read and lazily fill shared static state: AppConfig.userInfo,
 * AppConfig.loggedIn and the application's cached version string.
 */
package com.bellebex.youyi.threelib.retrofit;

import android.content.Context;
import android.widget.Toast;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.GetClientPrivateKeyBean;
import com.bellebex.youyi.common.bean.NfcAddShopInfo;
import com.bellebex.youyi.common.bean.params.CompanyAuthAddInfo;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.bean.probean.UserBaseInfo;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.sm2.SMEncrypt;
import com.google.gson.GsonBuilder;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;

/**
 * Holds no instance state and every member is static, so callers invoke NetWorks.Xxx(...) directly
 * and all of them share the single service proxy below.
 */
public class NetWorks {
    /**
     * Created once, when the class is first initialised, from the Retrofit instance held
     * statically by the application class. That instance must already be assigned, and must carry
     * an RxJava 1 call adapter for the Observable return types, before any method here is first
     * touched; otherwise class initialisation fails. Every wrapper goes through this one proxy.
     */
    protected static NetService service = ChanJetApplication.retrofit.create(NetService.class);

    /**
     * 获取usk证书
     */
    public static void GetClientPrivateKey(Map<String, String> params, Subscriber<GetClientPrivateKeyBean> subscriber) {
        // Unlike the other wrappers, this sends the caller's map as plain JSON through
        // MapToJsonBody. It adds no deviceNo, session, token handling, encryption or sign, and
        // whatever keys the caller put in the map are exactly what the server receives.
        RequestBody body = MapToJsonBody(params);
        // This is the only call whose response is typed as GetClientPrivateKeyBean instead of
        // CommonData, so its Subscriber has a different type parameter from all the others.
        Observable<GetClientPrivateKeyBean> observable = service.getClientPrivateKey(body);
        // Nothing goes over the network until this subscribes. The Subscription is not returned,
        // so a caller that wants to cancel, for example when its screen closes, must call
        // unsubscribe on the Subscriber it passed in.
        setSubscribe(observable, subscriber);
    }

    /**
     * 应用环境检测
     */
    public static void AppEnvironmentalDetection(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        // This is the common wrapper shape: build the envelope, bind it to one service method,
        // subscribe. Map2ToJsonBody can return null after showing a toast (no device number, or
        // logged in without a session id). The wrapper does not check for that and passes the null
        // straight on to the service method.
        RequestBody body = Map2ToJsonBody(params, context);
        // Declared without a response transform, so any HTTP or network failure reaches
        // subscriber.onError, and a successful body arrives as CommonData in onNext.
        Observable<CommonData> observable = service.appEnvironmentalDetection(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/appTestLicense with the same Map2ToJsonBody envelope as its neighbours.
     * Results arrive as CommonData on the main thread.
     */
    public static void AppTestLicense(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.appTestLicense(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取token
     */
    public static void GetToken(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        // If the caller's map holds a "token" entry that StringUtils.isEmpty does not report as
        // empty, Map2ToJsonBody moves it into the envelope and removes it from this same map
        // object. A map kept and reused for a retry therefore no longer carries the token.
        RequestBody body = Map2ToJsonBody(params, context);
        // Bound to /v5/dxy/getToken. Whether the envelope carries a sessionId depends only on the
        // "is_login" flag in the account store at the moment of the call.
        Observable<CommonData> observable = service.getToken(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 手机号验证接口
     */
    public static void AppHsyMerchantValidateMsg(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {

        RequestBody body = Map2ToJsonBody(params, context);
        // The wrapper and service method names differ; the request goes to
        // /v5/dxy/merchantValidateMsg.
        Observable<CommonData> observable = service.dxyValidateMsg(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 注册
     */
    public static void AppHsyMerchantReg(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantReg. If no login is stored, the sign covers deviceNo, reqData,
        // version and the literal "1", without a session id.
        Observable<CommonData> observable = service.dxyReg(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 找回登录密码的获取短信验证码
     */
    public static void AppHsyMerchantMsgValid(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantMsgValid through the service method dxyMsgValid.
        Observable<CommonData> observable = service.dxyMsgValid(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 重置密码
     */
    public static void AppHsyMerchantPwdReSet(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantPwdReSet.
        Observable<CommonData> observable = service.dxyPwdReSet(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 验证码登录
     */
    public static void AppHsyMerchLogin(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The path actually used is /v5/dxy/merchDynamicLogin, which the service method
        // appHsyMerchLogin maps to.
        Observable<CommonData> observable = service.appHsyMerchLogin(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 查询交易记录
     */
    public static void QueryTransRecord(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryTransRecord. Paging or date filters, if any, travel inside the
        // encrypted reqData, not as plain envelope fields.
        Observable<CommonData> observable = service.queryTransRecord(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 统计收益
     */
    public static void CountTransInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/countTransInfo.
        Observable<CommonData> observable = service.countTransInfo(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 重置登录密码
     */
    public static void AppHsyMerchantPwdEdit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantPwdEdit through dxyPwdEdit, not the reset path used by
        // AppHsyMerchantPwdReSet.
        Observable<CommonData> observable = service.dxyPwdEdit(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 扫码枪主扫链接
     */
    public static void GenerateQRCode(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The wrapper name differs from the endpoint: this posts to /v5/dxy/mainSweepConsume.
        Observable<CommonData> observable = service.mainSweepConsume(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 交易状态查询
     */
    public static void QueryTransStatus(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryTransStatus. Each call is one request; any polling is left to the
        // caller invoking this again.
        Observable<CommonData> observable = service.queryTransStatus(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 交易查询
     */
    public static void QueryTransInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryTransInfo.
        Observable<CommonData> observable = service.queryTransInfo(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 银行卡查询
     */
    public static void QueryAccountSettleCard(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryAccountSettleCard.
        Observable<CommonData> observable = service.queryAccountSettleCard(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询用户账户余额
     */
    public static void QueryAccountWallet(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryAccountWallet.
        Observable<CommonData> observable = service.queryAccountWallet(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 提现
     */
    public static void WithdrawDeposit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/withdrawDeposit. Nothing here guards against a second tap, so each call
        // sends a separate request.
        Observable<CommonData> observable = service.withdrawDeposit(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 计算提现手续费
     */
    public static void WithdrawalFeeCalculation(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/withdrawalFeeCalculation.
        Observable<CommonData> observable = service.withdrawalFeeCalculation(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询商户单笔提现金额上下线
     */
    public static void QueryWithdrawDepositLimit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryWithdrawDepositLimit.
        Observable<CommonData> observable = service.queryWithdrawDepositLimit(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 账户钱包流水查询
     */
    public static void QueryWalletFlow(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryWalletFlow.
        Observable<CommonData> observable = service.queryWalletFlow(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 实名认证信息提交
     */
    public static void AppMerchantInfoSupply(MerchantAddInfo params, String token, Context context, Subscriber<CommonData> subscriber) {
        // This builder serialises the whole MerchantAddInfo object with Gson, encrypts that JSON
        // text into reqData, and always requires a stored session id regardless of the login flag.
        // The token argument goes into the envelope as given.
        RequestBody body = MerchantAddInfoToJsonBody(params, token, context);
        // Goes to /v5/dxy/merchantInfoSupply.
        Observable<CommonData> observable = service.appMerchantInfoSupply(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 反馈信件
     */
    public static void MerInfoSupply(MerchantAddInfo params, String token, Context context, Subscriber<CommonData> subscriber) {
        // Uses the same MerchantAddInfo envelope as AppMerchantInfoSupply, but it is bound to a
        // different endpoint.
        RequestBody body = MerchantAddInfoToJsonBody(params, token, context);
        // Goes to /v5/dxy/antiMoneyLaunder/merInfoSupply.
        Observable<CommonData> observable = service.merInfoSupply(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 身份证有效期到期修改 接口
     */
    public static void AppMerchantIdCardExpiredModify(MerchantAddInfo params, String token, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = MerchantAddInfoToJsonBody(params, token, context);
        // Goes to /v5/dxy/merchantIdCardExpiredModify.
        Observable<CommonData> observable = service.appMerchantIdCardExpiredModify(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户身份证有效期到期手动修改上传
     */
    public static void appMerchantIdCardExpiredManualSupply(MerchantAddInfo params, String token, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = MerchantAddInfoToJsonBody(params, token, context);
        // Goes to /v5/dxy/merchantIdCardExpiredManualSupply. The envelope is identical to the
        // modify call; only the path separates the two.
        Observable<CommonData> observable = service.appMerchantIdCardExpiredManualSupply(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询开户银行
     */
    public static void BankTypeListAll(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/bankTypeListAll.
        Observable<CommonData> observable = service.bankTypeListAll(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询支行/联行行号
     */
    public static void SubBankList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/subBankList.
        Observable<CommonData> observable = service.subBankList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询省份
     */
    public static void ProvinceListAll(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/provinceListAll. RaletedProvinceList and QueryProvinceList use other
        // province paths.
        Observable<CommonData> observable = service.provinceListAll(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询地市
     */
    public static void CityListAll(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/cityListAll; CityListAllRisk uses a separate path.
        Observable<CommonData> observable = service.cityListAll(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 商户基本资料完善状态查询
     */
    public static void QueryNeedSupplyStatus(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryNeedSupplyStatus.
        Observable<CommonData> observable = service.queryNeedSupplyStatus(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户详情
     */
    public static void MerchantDetail(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantDetail.
        Observable<CommonData> observable = service.merchantDetail(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/findNewestVersion through doFindNewestVersion. The envelope's appVersion
     * field carries the cached version string that Map2ToJsonBody fills in.
     */
    public static void FindNewestVersion(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.doFindNewestVersion(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 商户基本信息编辑
     */
    public static void AppMerchantBaseInfoEdit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantBaseInfoEdit.
        Observable<CommonData> observable = service.appMerchantBaseInfoEdit(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 签约短信接口
     */
    public static void UndersignSMS(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantSignSms via undersignSMS.
        Observable<CommonData> observable = service.undersignSMS(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 重发短信(签约)
     */
    public static void MerchantReSignSms(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantReSignSms.
        Observable<CommonData> observable = service.merchantReSignSms(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 签约
     */
    public static void Undersign(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantSign via undersign.
        Observable<CommonData> observable = service.undersign(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 重签(重签)
     */
    public static void MerchantReSign(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantReSign.
        Observable<CommonData> observable = service.merchantReSign(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取签约银行卡包
     */
    public static void GetUndersignCardPack(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The service method name differs from the endpoint: this posts to
        // /v5/dxy/listQkUserBankCard.
        Observable<CommonData> observable = service.getUndersignCardPack(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 协议支付接口
     */
    public static void ProtocolPay(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/quickConsume via protocolPay.
        Observable<CommonData> observable = service.protocolPay(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 签约行业类型查询获取MCC对应关系
     */
    public static void MccSel(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mccSel.
        Observable<CommonData> observable = service.mccSel(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 行业类型查询
     */
    public static void AreaSearch(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/areaSearch.
        Observable<CommonData> observable = service.areaSearch(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 链商/生活特约商户查询
     */
    public static void GetHsyLifeMerchants(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/getLifeMerchants.
        Observable<CommonData> observable = service.getHsyLifeMerchants(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * One ID认证
     */
    public static void OcrMatchIdentityForServerProvider(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/ocrMatchIdentity through ocrMatchIdentityForMerch.
        Observable<CommonData> observable = service.ocrMatchIdentityForMerch(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * One ID 银行卡验证
     */
    public static void OcrBankCardForServerProvider(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/ocrBankCard through ocrBankCardForMerch.
        Observable<CommonData> observable = service.ocrBankCardForMerch(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 结算卡修改
     */
    public static void AppMerchantSettlementCardEdit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantSettlementCardEdit.
        Observable<CommonData> observable = service.appMerchantSettlementCardEdit(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 更新支付密码
     */
    public static void UpdateMerchantPayPwd(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/updateMerchantPayPwd.
        Observable<CommonData> observable = service.updateMerchantPayPwd(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 设置支付密码
     */
    public static void HsyPayPwdSetting(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/payPwdSetting.
        Observable<CommonData> observable = service.hsyPayPwdSetting(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户SessionId获取验证信息
     */
    public static void HsyMerchantSessionIdObtainValidateInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The endpoint name differs from the wrapper: this posts to /v5/dxy/getVerificationCode.
        Observable<CommonData> observable = service.hsyMerchantSessionIdObtainValidateInfo(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询商户是否有支付密码
     */
    public static void QueryMerchantPayPwdStatus(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryPayPwdStatus.
        Observable<CommonData> observable = service.queryMerchantPayPwdStatus(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 更换手机号手机号
     */
    public static void AppMerchantMobileEdit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantMobileEdit.
        Observable<CommonData> observable = service.appMerchantMobileEdit(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询扫码支付状态
     */
    public static void QueryScanCode(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryScanCode.
        Observable<CommonData> observable = service.queryScanCode(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 被扫支付接口
     */
    public static void PassiveSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/passiveSweepConsume. UnionPassiveSweepConsume and the pay-specific
        // variants below use their own paths.
        Observable<CommonData> observable = service.passiveSweepConsume(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 查询
     */
    public static void CheckLivenessForMerch(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The service method /v5/dxy/checkLiveness declares no @Headers. Its Content-Type comes
        // from the JSON media type set in MapToJsonBody, and no explicit Accept header is sent.
        Observable<CommonData> observable = service.checkLivenessForMerch(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 保存
     */
    public static void SaveLivenessForMerch(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/saveLiveness, which, like checkLiveness, declares no extra headers.
        Observable<CommonData> observable = service.saveLivenessForMerch(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 设置登录手势密码
     */
    public static void SetLoginGesturePwd(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/setLoginGesturePwd.
        Observable<CommonData> observable = service.setLoginGesturePwd(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户上传签购单信息
     */
    public static void MerchUpSpInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchUpSpInfo.
        Observable<CommonData> observable = service.merchUpSpInfo(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取登录手势密码状态
     */
    public static void GetLoginGstPwdStatus(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/getLoginGstPwdStatus.
        Observable<CommonData> observable = service.getLoginGstPwdStatus(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 解约
     */
    public static void MerchantUnSignCard(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantUnSignCard.
        Observable<CommonData> observable = service.merchantUnSignCard(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 风控验证接口
     */
    public static void QueryRiskValid(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryRiskValid.
        Observable<CommonData> observable = service.queryRiskValid(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户手动风控提交接口
     */
    public static void AppMerchantInfoManualSupply(MerchantAddInfo params, String token, Context context, Subscriber<CommonData> subscriber) {
        // Builds the same session-bound MerchantAddInfo envelope as the other object-based
        // submissions.
        RequestBody body = MerchantAddInfoToJsonBody(params, token, context);
        // Bound to /v5/dxy/merchantInfoManualSupply, whose declaration has no @Headers. The
        // Content-Type therefore comes from the body's media type alone.
        Observable<CommonData> observable = service.appMerchantInfoManualSupply(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询省份
     */
    public static void RaletedProvinceList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/raletedProvinceList; the path spelling matches the service method
        // exactly.
        Observable<CommonData> observable = service.raletedProvinceList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取groupId
     */
    public static void GetCustomerServiceGroupId(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/getCustomerServiceGroupId.
        Observable<CommonData> observable = service.getCustomerServiceGroupId(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 提现流水查询
     */
    public static void QueryWithdrawDepositRecord(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryWithdrawDepositRecord.
        Observable<CommonData> observable = service.queryWithdrawDepositRecord(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 阿里pos 扫码枪主扫链接
     */
    public static void AliPayMainSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/aliPayMainSweepConsume.
        Observable<CommonData> observable = service.aliPayMainSweepConsume(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 微信被手机被扫支付
     */
    public static void WxPayPassiveSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/wxPayPassiveSweepConsume.
        Observable<CommonData> observable = service.wxPayPassiveSweepConsume(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取被扫码
     */
    public static void GetPassiveSweepCode(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/getPassiveSweepCode.
        Observable<CommonData> observable = service.getPassiveSweepCode(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 阿里pos 手机被扫支付
     */
    public static void AliPayPassiveSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/aliPayPassiveSweepConsume.
        Observable<CommonData> observable = service.aliPayPassiveSweepConsume(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 微信主扫支付
     */
    public static void WxPayMainSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/wxPayMainSweepConsume.
        Observable<CommonData> observable = service.wxPayMainSweepConsume(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 1. 查询支付宝行业类型一级id和name
     */
    public static void FindAlipayClass(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/findAlipayClass. The numbered Javadoc steps in this group only label the
        // calls; nothing here enforces their order.
        Observable<CommonData> observable = service.findAlipayClass(body);
        setSubscribe(observable, subscriber);

    }

    /**
     * 2. 查询微信行业类型二级id和name
     */
    public static void FindWxTowClass(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The wrapper spells "Tow", but the path is /v5/dxy/findWxTwoClass.
        Observable<CommonData> observable = service.findWxTowClass(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 3. 查询微信行业类型三级id和name
     */
    public static void FindWxThreeClass(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/findWxThreeClass.
        Observable<CommonData> observable = service.findWxThreeClass(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 4. 查询联动mcc信息
     */
    public static void FindMcc(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/findMcc, which is distinct from QueryMcc's /v5/dxy/nfc/queryMcc.
        Observable<CommonData> observable = service.findMcc(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 5. 调用支付宝商户入驻
     */
    public static void AlipayInsert(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/alipayInsert.
        Observable<CommonData> observable = service.alipayInsert(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 6. 调用微信商户入驻
     */
    public static void WxInsert(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/wxInsert.
        Observable<CommonData> observable = service.wxInsert(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 7. 调用银联商户入驻
     */
    public static void AddCupMer(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Unlike the two insert calls above, this path sits under the nfc segment:
        // /v5/dxy/nfc/addCupMer.
        Observable<CommonData> observable = service.addCupMer(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询opn使用情况
     */
    public static void IsInsertUpperLimit(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/isInsertUpperLimit.
        Observable<CommonData> observable = service.isInsertUpperLimit(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 反洗钱获取全部职业
     */
    public static void listCareerAll(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The wrapper name and the service method listAll both differ from the endpoint
        // /v5/dxy/antiMoneyLaunder/listAllCareer.
        Observable<CommonData> observable = service.listAll(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询通告信息
     */
    public static void FindHsyAnnounce(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/findAnnounce.
        Observable<CommonData> observable = service.findHsyAnnounce(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取mcc
     */
    public static void QueryMcc(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/queryMcc.
        Observable<CommonData> observable = service.queryMcc(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取二级mcc
     */
    public static void QuerySubMcc(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/querySubMcc.
        Observable<CommonData> observable = service.querySubMcc(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 发送验证码接口
     */
    public static void SendSms(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/sendSms, which is separate from the signing SMS paths above.
        Observable<CommonData> observable = service.sendSms(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 添加nfc商户
     */
    public static void AddQrcMerchant(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/addQrcMerchant.
        Observable<CommonData> observable = service.addQrcMerchant(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询省列表
     */
    public static void QueryProvinceList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/queryProvinceList.
        Observable<CommonData> observable = service.queryProvinceList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询市列表
     */
    public static void QueryCityList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/queryCityList.
        Observable<CommonData> observable = service.queryCityList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取申请进度列表
     */
    public static void QueryApplyList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/sticker/queryApplyList.
        Observable<CommonData> observable = service.queryApplyList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取申请进度详细列表
     */
    public static void QueryApplyDetail(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/sticker/queryApplyDetail.
        Observable<CommonData> observable = service.queryApplyDetail(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 添加收货地址
     */
    public static void AddQkUserAddress(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/addQkUserAddress. The four address calls below share this nfc
        // prefix.
        Observable<CommonData> observable = service.addQkUserAddress(body);
        setSubscribe(observable, subscriber);

    }

    /**
     * 编辑收货地址
     */
    public static void EditQkUserAddress(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/editQkUserAddress.
        Observable<CommonData> observable = service.editQkUserAddress(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 删除收货地址
     */
    public static void DeleteQkUserAddress(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/deleteQkUserAddress.
        Observable<CommonData> observable = service.deleteQkUserAddress(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取指定收货地址
     */
    public static void GetQkUserAddress(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/getQkUserAddress.
        Observable<CommonData> observable = service.getQkUserAddress(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取列表收货地址
     */
    public static void ListQkUserAddress(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/listQkUserAddress.
        Observable<CommonData> observable = service.listQkUserAddress(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * NFC贴纸申请
     */
    public static void Apply(NfcAddShopInfo params, Context context, Subscriber<CommonData> subscriber) {
        // The application object is serialised whole and the token argument is an empty string, so
        // the envelope's token field is sent as "" rather than being left out. ObjectToJsonBody
        // also requires a stored session id.
        RequestBody body = ObjectToJsonBody(params, "", context);

        // Goes to /v5/dxy/nfc/sticker/apply.
        Observable<CommonData> observable = service.apply(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 验证是否是nfc商户
     */
    public static void CheckQrcMerStatus(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/checkQrcMerStatus.
        Observable<CommonData> observable = service.checkQrcMerStatus(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * NFC码上看商户资料维护
     */
    public static void AddQrcMerchantNeedInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/addQrcMerchantNeedInfo.
        Observable<CommonData> observable = service.addQrcMerchantNeedInfo(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 码状态操作
     */
    public static void QrCodeStatusOpt(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/qrCodeStatusOpt.
        Observable<CommonData> observable = service.qrCodeStatusOpt(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询区县列表
     */
    public static void CountyListNfc(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The path is /v5/dxy/nfc/countyList, not /v5/dxy/countyListAll, which CountyListAll uses.
        Observable<CommonData> observable = service.nfccountyList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 实名认证时，判断是否是建议核对周边商户
     */
    public static void QueryIsSuggestAroundMerch(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryIsSuggestAroundMerch.
        Observable<CommonData> observable = service.queryIsSuggestAroundMerch(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/withdrawMember/withdrawMemberBuy. The following five wrappers share the
     * withdrawMember path prefix and the same Map2ToJsonBody envelope.
     */
    public static void WithdrawMemberBuy(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.withdrawMemberBuy(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * Posts to /v5/dxy/withdrawMember/memberCardTypeQuery.
     */
    public static void MemberCardTypeQuery(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.memberCardTypeQuery(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * Posts to /v5/dxy/withdrawMember/memberDeadlineQuery.
     */
    public static void MemberDeadlineQuery(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.memberDeadlineQuery(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * Posts to /v5/dxy/withdrawMember/memberStatusQuery.
     */
    public static void MemberStatusQuery(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.memberStatusQuery(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * Posts to /v5/dxy/withdrawMember/orderStatusQuery. Each call is a single query, so repeated
     * checks need repeated calls.
     */
    public static void OrderStatusQuery(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.orderStatusQuery(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * Posts to /v5/dxy/withdrawMember/buyRecordQuery. Unlike its neighbours, the method name
     * starts in lower case.
     */
    public static void buyRecordQuery(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.buyRecordQuery(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取终端列表
     */
    public static void TerminalList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The endpoint is /v5/dxy/terminal/list/get, which has more path segments than the wrapper
        // name suggests.
        Observable<CommonData> observable = service.terminalList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 参数更新
     */
    public static void ParamterUpdate(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/paramterUpdate; the spelling matches the service path exactly.
        Observable<CommonData> observable = service.paramterUpdate(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 签到
     */
    public static void MposSignIn(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/signIn.
        Observable<CommonData> observable = service.mposSignIn(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 消费确认
     */
    public static void MposConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/consume.
        Observable<CommonData> observable = service.mposConsume(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 签收
     */
    public static void SignDelivery(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/signDelivery.
        Observable<CommonData> observable = service.signDelivery(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户入驻
     */
    public static void AddChannelMerchant(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/addChannelMerchant.
        Observable<CommonData> observable = service.addChannelMerchant(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 绑定终端
     */
    public static void BindTerminal(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/terminal/bind.
        Observable<CommonData> observable = service.bindTerminal(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 查询区
     */
    public static void CountyListAll(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/countyListAll.
        Observable<CommonData> observable = service.countyListAll(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 商户费率查询
     */
    public static void MposSwitch(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The wrapper name differs from the endpoint: this posts to
        // /v5/dxy/mpos/report/switch/search.
        Observable<CommonData> observable = service.mposSwitch(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 进件商户信息回显
     */
    public static void MerchantUnionReport(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/dxyMerchantUnionReport.
        Observable<CommonData> observable = service.dxyMerchantUnionReport(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 进件商户初始申请
     */
    public static void MerchantUnionReportAdd(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/dxyMerchantUnionReportAdd.
        Observable<CommonData> observable = service.dxyMerchantUnionReportAdd(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * mpos银联二维码	支付宝微信的主扫	unionMainSweepConsume
     */
    public static void UnionMainSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/unionMainSweepConsume.
        Observable<CommonData> observable = service.unionMainSweepConsume(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * mpos银联被扫支付宝 微信被扫	passiveSweepConsume
     */
    public static void UnionPassiveSweepConsume(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/unionPassiveSweepConsume, not the plain passiveSweepConsume path.
        Observable<CommonData> observable = service.unionPassiveSweepConsume(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * mposmerchantLocation (位置上传)
     */
    public static void MposMerchantLocation(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/posMerch/merchantLocation. Any location values travel inside the
        // encrypted reqData.
        Observable<CommonData> observable = service.merchantLocation(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取非接参数
     */
    public static void DownloadNonContactPamramter(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/downloadNonContactPamramter.
        Observable<CommonData> observable = service.downloadNonContactPamramter(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 参数下载完成
     */
    public static void DownLoadFinish(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/downLoadFinish.
        Observable<CommonData> observable = service.downLoadFinish(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 申请单NFC贴纸(店名申请)
     */
    public static void AddNfcStoreName(NfcAddShopInfo params, Context context, Subscriber<CommonData> subscriber) {
        // Builds the same empty-token, session-bound object envelope as Apply.
        RequestBody body = ObjectToJsonBody(params, "", context);

        // Goes to /v5/dxy/nfc/addNfcStoreName. The edit, list and cancel calls below take a map
        // instead of an object.
        Observable<CommonData> observable = service.addNfcStoreName(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 编辑NFC贴纸(店名修改)
     */
    public static void EditNfcStoreName(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/editNfcStoreName.
        Observable<CommonData> observable = service.editNfcStoreName(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取列表NFC贴纸(店名列表)
     */
    public static void ListNfcStoreName(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/listNfcStoreName.
        Observable<CommonData> observable = service.listNfcStoreName(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 取消贴纸(店名取消)
     */
    public static void CancelNfcStoreName(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/cancelNfcStoreName.
        Observable<CommonData> observable = service.cancelNfcStoreName(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 换机申请(换机申请)
     */
    public static void ReplaceApply(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/terminal/replaceApply.
        Observable<CommonData> observable = service.replaceApply(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 换机绑定(换机绑定)
     */
    public static void ReplaceBind(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/terminal/replaceBind.
        Observable<CommonData> observable = service.replaceBind(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 申请(POS申请)
     */
    public static void ApplyTerminal(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The endpoint is /v5/dxy/mpos/terminal/apply, which is separate from the NFC sticker
        // apply paths.
        Observable<CommonData> observable = service.applyTerminal(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 换机申请列表(换机申请列表)
     */
    public static void ReplaceApplyList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/terminal/replaceApplyList.
        Observable<CommonData> observable = service.replaceApplyList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 换机申请详情(换机申请列表)
     */
    public static void ReplaceApplyDetails(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/terminal/replaceApplyDetails.
        Observable<CommonData> observable = service.replaceApplyDetails(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 获取申请进度列表
     */
    public static void ApplyList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/mpos/terminal/applyList, not the NFC /nfc/sticker/queryApplyList.
        Observable<CommonData> observable = service.applyList(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/mpos/terminal/applyDetails through the usual Map2ToJsonBody envelope.
     */
    public static void ApplyDetails(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.applyDetails(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 手持身份证正面审核并上传
     */
    public static void HoldIdCardImgSupply(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/holdIdCardImgSupply. Image data, if the caller puts it in the map, is
        // encrypted into reqData together with the rest of the payload.
        Observable<CommonData> observable = service.holdIdCardImgSupply(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 机构提现信息查询
     */
    public static void ActiveDepositSearch(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/activeDepositSearch.
        Observable<CommonData> observable = service.activeDepositSearch(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 企业id认证
     */
    public static void CompanyUserAuth(CompanyAuthAddInfo params, Context context, Subscriber<CommonData> subscriber) {
        // params.getToken() is evaluated before the builder runs, so a null params fails here with
        // a NullPointerException. A null token is dropped from the final JSON because Gson skips
        // null values by default.
        RequestBody body = ObjectToJsonBody(params, params.getToken(), context);

        // Goes to /v5/dxy/companyUserAuth.
        Observable<CommonData> observable = service.companyUserAuth(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 进件回显
     */
    public static void MerchantUnionCompanyReport(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/dxyMerchantUnionCompanyReport.
        Observable<CommonData> observable = service.dxyMerchantUnionCompanyReport(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 企业进件初始化
     */
    public static void MerchantUnionCompanyReportAdd(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/dxyMerchantUnionCompanyReportAdd.
        Observable<CommonData> observable = service.dxyMerchantUnionCompanyReportAdd(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询终端型号
     */
    public static void TerminalModelList(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/terminalModelList.
        Observable<CommonData> observable = service.terminalModelList(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查看企业提现详情列表
     */
    public static void QueryAccountBankCardRecord(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The endpoint is /v5/dxy/queryAccountSettlePublicCardRecord, reached through the service
        // method of the same name.
        Observable<CommonData> observable = service.queryAccountSettlePublicCardRecord(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 申请单NFC贴纸(店名申请) chain
     */
    public static void AddNfcStoreNameChain(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/indirect/addNfcStoreName. Unlike AddNfcStoreName, it takes a map
        // through Map2ToJsonBody.
        Observable<CommonData> observable = service.addNfcStoreNameChain(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/nfc/indirect/queryProvinceList with the standard map envelope.
     */
    public static void QueryProvinceListChain(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.queryProvinceListChain(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/nfc/indirect/queryCityList with the standard map envelope.
     */
    public static void QueryCityListChain(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.queryCityListChain(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 根据卡内号查询间联贴码商户信息
     */
    public static void NfcStoreListChain(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/indirect/nfcStoreList.
        Observable<CommonData> observable = service.nfcStoreListChain(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * NFC贴纸申请chain
     */
    public static void ApplyChain(NfcAddShopInfo params, Context context, Subscriber<CommonData> subscriber) {
        // Uses the same empty-token object envelope as Apply, so a stored session id is required.
        RequestBody body = ObjectToJsonBody(params, "", context);
        // Goes to /v5/dxy/nfc/indirect/sticker/apply.
        Observable<CommonData> observable = service.applyChain(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 根据码状态获取间联贴码申请列表
     */
    public static void QueryApplyListChain(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // The segments here are ordered sticker then indirect:
        // /v5/dxy/nfc/sticker/indirect/queryApplyList.
        Observable<CommonData> observable = service.queryApplyListChain(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 商户注销
     */
    public static void MerchLogout(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchLogout. Nothing in this class clears AppConfig.userInfo or the
        // stored login flag after the call.
        Observable<CommonData> observable = service.merchLogout(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * Posts to /v5/dxy/merchantCancel with the standard Map2ToJsonBody envelope.
     */
    public static void MerchantCancel(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        Observable<CommonData> observable = service.merchantCancel(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 他方敞口登录获取token
     */
    public static void GetDxyTokenForLogin(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/getDxyTokenForLogin. The envelope includes a sessionId only if the
        // stored login flag is already true.
        Observable<CommonData> observable = service.getDxyTokenForLogin(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 风控所需：查询地市
     */
    public static void CityListAllRisk(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/cityListAllRisk.
        Observable<CommonData> observable = service.cityListAllRisk(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 风控所需：查询区
     */
    public static void CountyListAllRisk(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/countyListAllRisk.
        Observable<CommonData> observable = service.countyListAllRisk(body);
        setSubscribe(observable, subscriber);

    }

    /**
     * 终止间联码商申请
     */
    public static void stopIndirectShop(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/nfc/stopIndirectShop.
        Observable<CommonData> observable = service.stopIndirectShop(body);
        setSubscribe(observable, subscriber);

    }

    /**
     * 根据卡比卡内号查询发卡银行
     */
    public static void queryCardBinInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/queryCardBinInfo.
        Observable<CommonData> observable = service.queryCardBinInfo(body);
        setSubscribe(observable, subscriber);

    }

    /**
     * 非本人签约短信接口
     */

    public static void merchantNonSelfSignSms(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantNonSelfSignSms.
        Observable<CommonData> observable = service.merchantNonSelfSignSms(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 非本人签约接口
     */

    public static void merchantNonSelfSign(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/merchantNonSelfSign.
        Observable<CommonData> observable = service.merchantNonSelfSign(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * 查询非本人签约信息
     */

    public static void listQkUserNonSelfBankCard(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/listQkUserNonSelfBankCard.
        Observable<CommonData> observable = service.listQkUserNonSelfBankCard(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 验证短信验证码
     */
    public static void MerchantLoginMsgValid(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        // This is the only wrapper that uses MapSessionIdToJsonBody. It demands a stored session
        // id even when the "is_login" flag is false, and it returns null with a toast if none is
        // found.
        RequestBody body = MapSessionIdToJsonBody(params, context);
        // Goes to /v5/dxy/merchantLoginMsgValid.
        Observable<CommonData> observable = service.merchantLoginMsgValid(body);
        setSubscribe(observable, subscriber);
    }


    /**
     * 查询团队长信息
     */
    public static void GetYcTeamleaderInfo(Map<String, String> params, Context context, Subscriber<CommonData> subscriber) {
        RequestBody body = Map2ToJsonBody(params, context);
        // Goes to /v5/dxy/getYcTeamleaderInfo.
        Observable<CommonData> observable = service.getYcTeamleaderInfo(body);
        setSubscribe(observable, subscriber);
    }

    /**
     * Retrofit generates the implementation from these annotations. Each method takes an already
     * built body and returns a cold Observable, so the POST is sent on subscription and again on
     * every new subscription. Because every path starts with "/", Retrofit resolves it against the
     * host of the base URL and drops any path segment the base URL has. Most declarations add JSON
     * Content-Type and Accept headers; checkLivenessForMerch, saveLivenessForMerch and
     * appMerchantInfoManualSupply do not.
     */
    private interface NetService {

        /**
         * This is the only path under /v5.1; every other path here is under /v5. The
         * GetClientPrivateKeyBean return type is what the converter parses the response into.
         */
        @POST("/v5.1/dxy/getClientPrivateKey")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<GetClientPrivateKeyBean> getClientPrivateKey(@Body RequestBody requestBody);

        /**
         * 用于检查缺失权限
         */
        @POST("/v5/dxy/appEnvironmentalDetection")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appEnvironmentalDetection(@Body RequestBody requestBody);

        /**
         * Posts the envelope to /v5/dxy/appTestLicense and parses the reply as CommonData, like
         * most declarations here.
         */
        @POST("/v5/dxy/appTestLicense")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appTestLicense(@Body RequestBody requestBody);

        /**
         * usk步骤通过获取token接口
         */
        @POST("/v5/dxy/getToken")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getToken(@Body RequestBody requestBody);

        /**
         * 手机号验证
         */
        @POST("/v5/dxy/merchantValidateMsg")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyValidateMsg(@Body RequestBody requestBody);

        /**
         * 注册
         */
        @POST("/v5/dxy/merchantReg")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyReg(@Body RequestBody requestBody);

        /**
         * 找回登录密码的获取短信验证码
         */
        @POST("/v5/dxy/merchantMsgValid")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyMsgValid(@Body RequestBody requestBody);

        /**
         * 重置密码
         */
        @POST("/v5/dxy/merchantPwdReSet")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyPwdReSet(@Body RequestBody requestBody);

        /**
         * 短信验证码登录
         */
        @POST("/v5/dxy/merchDynamicLogin")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appHsyMerchLogin(@Body RequestBody requestBody);


        /**
         * 查询交易记录
         */
        @POST("/v5/dxy/queryTransRecord")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryTransRecord(@Body RequestBody requestBody);

        /**
         * 统计收益
         */
        @POST("/v5/dxy/countTransInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> countTransInfo(@Body RequestBody requestBody);

        /**
         * 修改密码
         */
        @POST("/v5/dxy/merchantPwdEdit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyPwdEdit(@Body RequestBody requestBody);

        /**
         * 交易二维码请求
         */
        @POST("/v5/dxy/mainSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> mainSweepConsume(@Body RequestBody requestBody);

        /**
         * 查询用户交易状态
         */
        @POST("/v5/dxy/queryTransStatus")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryTransStatus(@Body RequestBody requestBody);

        /**
         * 查询用户账户交易记录
         */
        @POST("/v5/dxy/queryTransInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryTransInfo(@Body RequestBody requestBody);

        /**
         * 查询用户绑定银行卡信息
         */
        @POST("/v5/dxy/queryAccountSettleCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryAccountSettleCard(@Body RequestBody requestBody);


        /**
         * 查询用户账户信息
         */
        @POST("/v5/dxy/queryAccountWallet")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryAccountWallet(@Body RequestBody requestBody);

        /**
         * 提现
         */
        @POST("/v5/dxy/withdrawDeposit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> withdrawDeposit(@Body RequestBody requestBody);

        /**
         * 计算提现手续费 POST
         */
        @POST("/v5/dxy/withdrawalFeeCalculation")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> withdrawalFeeCalculation(@Body RequestBody requestBody);

        /**
         * 查询商户单笔提现金额上下线
         */
        @POST("/v5/dxy/queryWithdrawDepositLimit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryWithdrawDepositLimit(@Body RequestBody requestBody);

        /**
         * 账户钱包流水查询
         */
        @POST("/v5/dxy/queryWalletFlow")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryWalletFlow(@Body RequestBody requestBody);

        /**
         * 实名认证信息提交
         */
        @POST("/v5/dxy/merchantInfoSupply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appMerchantInfoSupply(@Body RequestBody requestBody);

        /**
         * 反馈信件箱
         */

        @POST("/v5/dxy/antiMoneyLaunder/merInfoSupply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merInfoSupply(@Body RequestBody requestBody);

        /**
         * 身份证有效期到期修改 接口
         */
        @POST("/v5/dxy/merchantIdCardExpiredModify")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appMerchantIdCardExpiredModify(@Body RequestBody requestBody);

        /**
         * 商户身份证有效期到期手动修改上传接口
         */
        @POST("/v5/dxy/merchantIdCardExpiredManualSupply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appMerchantIdCardExpiredManualSupply(@Body RequestBody requestBody);

        /**
         * 查询开户银行
         */
        @POST("/v5/dxy/bankTypeListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> bankTypeListAll(@Body RequestBody requestBody);

        /**
         * 查询支行/联行行号
         */
        @POST("/v5/dxy/subBankList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> subBankList(@Body RequestBody requestBody);

        /**
         * 查询所有省份
         */
        @POST("/v5/dxy/provinceListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> provinceListAll(@Body RequestBody requestBody);

        /**
         * 查询地市
         */
        @POST("/v5/dxy/cityListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> cityListAll(@Body RequestBody requestBody);

        /**
         * 商户基本资料完善状态查询
         */
        @POST("/v5/dxy/queryNeedSupplyStatus")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryNeedSupplyStatus(@Body RequestBody requestBody);


        /**
         * 商户详情
         */
        @POST("/v5/dxy/merchantDetail")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantDetail(@Body RequestBody requestBody);


        /**
         * Declared without Javadoc; FindNewestVersion calls it, and the path is
         * /v5/dxy/findNewestVersion.
         */
        @POST("/v5/dxy/findNewestVersion")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> doFindNewestVersion(@Body RequestBody requestBody);


        /**
         * 商户基本信息编辑
         */
        @POST("/v5/dxy/merchantBaseInfoEdit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appMerchantBaseInfoEdit(@Body RequestBody requestBody);

        /**
         * 签约短信接口
         */
        @POST("/v5/dxy/merchantSignSms")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> undersignSMS(@Body RequestBody requestBody);

        /**
         * 重发短信(签约)
         */
        @POST("/v5/dxy/merchantReSignSms")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantReSignSms(@Body RequestBody requestBody);

        /**
         * 签约
         */
        @POST("/v5/dxy/merchantSign")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> undersign(@Body RequestBody requestBody);

        /**
         * 重签(重签)
         */
        @POST("/v5/dxy/merchantReSign")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantReSign(@Body RequestBody requestBody);

        /**
         * 获取签约银行卡包
         */
        @POST("/v5/dxy/listQkUserBankCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getUndersignCardPack(@Body RequestBody requestBody);

        /**
         * 协议支付接口
         */
        @POST("/v5/dxy/quickConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> protocolPay(@Body RequestBody requestBody);

        /**
         * 签约行业类型查询获取MCC对应关系
         */
        @POST("/v5/dxy/mccSel")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> mccSel(@Body RequestBody requestBody);


        /**
         * 行业类型查询
         */
        @POST("/v5/dxy/areaSearch")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> areaSearch(@Body RequestBody requestBody);

        /**
         * 链商/生活特约商户查询
         */
        @POST("/v5/dxy/getLifeMerchants")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getHsyLifeMerchants(@Body RequestBody requestBody);

        /**
         * One ID认证
         */
        @POST("/v5/dxy/ocrMatchIdentity")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> ocrMatchIdentityForMerch(@Body RequestBody requestBody);
        /**
         * One ID 银行卡验证
         */
        @POST("/v5/dxy/ocrBankCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> ocrBankCardForMerch(@Body RequestBody requestBody);

        /**
         * 结算卡修改
         */
        @POST("/v5/dxy/merchantSettlementCardEdit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appMerchantSettlementCardEdit(@Body RequestBody requestBody);

        /**
         * 更新支付密码
         */
        @POST("/v5/dxy/updateMerchantPayPwd")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> updateMerchantPayPwd(@Body RequestBody requestBody);

        /**
         * 设置支付密码
         */
        @POST("/v5/dxy/payPwdSetting")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> hsyPayPwdSetting(@Body RequestBody requestBody);

        /**
         * 设置支付密码->商户SessionId获取验证信息
         */
        @POST("/v5/dxy/getVerificationCode")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> hsyMerchantSessionIdObtainValidateInfo(@Body RequestBody requestBody);

        /**
         * 查询商户是否有支付密码
         */
        @POST("/v5/dxy/queryPayPwdStatus")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryMerchantPayPwdStatus(@Body RequestBody requestBody);

        /**
         * 更换手机号
         */
        @POST("/v5/dxy/merchantMobileEdit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> appMerchantMobileEdit(@Body RequestBody requestBody);

        /**
         * 查询扫码支付状态
         */
        @POST("/v5/dxy/queryScanCode")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryScanCode(@Body RequestBody requestBody);

        /**
         * passiveSweepConsume
         */
        @POST("/v5/dxy/passiveSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> passiveSweepConsume(@Body RequestBody requestBody);

        /**
         * 查询
         */
        @POST("/v5/dxy/checkLiveness")
        Observable<CommonData> checkLivenessForMerch(@Body RequestBody requestBody);

        /**
         * 保存
         */
        @POST("/v5/dxy/saveLiveness")
        Observable<CommonData> saveLivenessForMerch(@Body RequestBody requestBody);

        /**
         * 设置登录手势密码
         */
        @POST("/v5/dxy/setLoginGesturePwd")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> setLoginGesturePwd(@Body RequestBody requestBody);

        /**
         * 商户上传签购单信息
         */
        @POST("/v5/dxy/merchUpSpInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchUpSpInfo(@Body RequestBody requestBody);

        /**
         * 获取登录手势密码状态
         */
        @POST("/v5/dxy/getLoginGstPwdStatus")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getLoginGstPwdStatus(@Body RequestBody requestBody);

        /**
         * 解约
         */
        @POST("/v5/dxy/merchantUnSignCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantUnSignCard(@Body RequestBody requestBody);

        /**
         * 风控验证接口
         */
        @POST("/v5/dxy/queryRiskValid")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryRiskValid(@Body RequestBody requestBody);

        /**
         * 风控手动上传资料
         */
        @POST("/v5/dxy/merchantInfoManualSupply")
        Observable<CommonData> appMerchantInfoManualSupply(@Body RequestBody requestBody);

        /**
         * 查询相关省份
         */
        @POST("/v5/dxy/raletedProvinceList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> raletedProvinceList(@Body RequestBody requestBody);

        /**
         * 获取客服顾问群Id
         */
        @POST("/v5/dxy/getCustomerServiceGroupId")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getCustomerServiceGroupId(@Body RequestBody requestBody);

        /**
         * 提现流水查询
         */
        @POST("/v5/dxy/queryWithdrawDepositRecord")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryWithdrawDepositRecord(@Body RequestBody requestBody);

        /**
         * 阿里pos 扫码枪主扫链接
         */
        @POST("/v5/dxy/aliPayMainSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> aliPayMainSweepConsume(@Body RequestBody requestBody);

        /**
         * 微信 被手机被扫支付
         */
        @POST("/v5/dxy/wxPayPassiveSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> wxPayPassiveSweepConsume(@Body RequestBody requestBody);

        /**
         * 获取被扫码
         */
        @POST("/v5/dxy/getPassiveSweepCode")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getPassiveSweepCode(@Body RequestBody requestBody);


        /**
         * 阿里pos 手机被扫支付
         */
        @POST("/v5/dxy/aliPayPassiveSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> aliPayPassiveSweepConsume(@Body RequestBody requestBody);

        /**
         * 微信 手持二维码
         */
        @POST("/v5/dxy/wxPayMainSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> wxPayMainSweepConsume(@Body RequestBody requestBody);

        /**
         * 1. 查询支付宝行业类型一级id和name
         */
        @POST("/v5/dxy/findAlipayClass")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> findAlipayClass(@Body RequestBody requestBody);


        /**
         * 2. 查询微信行业类型二级id和name
         */
        @POST("/v5/dxy/findWxTwoClass")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> findWxTowClass(@Body RequestBody requestBody);


        /**
         * 3. 查询微信行业类型三级id和name
         */
        @POST("/v5/dxy/findWxThreeClass")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> findWxThreeClass(@Body RequestBody requestBody);

        /**
         * 4. 查询联动mcc信息
         */
        @POST("/v5/dxy/findMcc")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> findMcc(@Body RequestBody requestBody);


        /**
         * 5. 调用支付宝商户入驻
         */
        @POST("/v5/dxy/alipayInsert")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> alipayInsert(@Body RequestBody requestBody);

        /**
         * 6. 调用微信商户入驻
         */
        @POST("/v5/dxy/wxInsert")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> wxInsert(@Body RequestBody requestBody);


        /**
         * 7. 调用银联商户入驻
         */
        @POST("/v5/dxy/nfc/addCupMer")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addCupMer(@Body RequestBody requestBody);

        /**
         * 查询opn使用情况
         */
        @POST("/v5/dxy/isInsertUpperLimit")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> isInsertUpperLimit(@Body RequestBody requestBody);

        @POST("/v5/dxy/isVariableServerProvider")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> isVariableServerProvider(@Body RequestBody requestBody);

        /**
         * 反洗钱获取全部职业
         */
        @POST("/v5/dxy/antiMoneyLaunder/listAllCareer")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> listAll(@Body RequestBody requestBody);

        /**
         * 查询通告信息
         */
        @POST("/v5/dxy/findAnnounce")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> findHsyAnnounce(@Body RequestBody requestBody);


        /**
         * 获取mcc
         */
        @POST("/v5/dxy/nfc/queryMcc")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryMcc(@Body RequestBody requestBody);

        /**
         * 获取二级mcc
         */
        @POST("/v5/dxy/nfc/querySubMcc")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> querySubMcc(@Body RequestBody requestBody);

        /**
         * 发送验证码接口
         */
        @POST("/v5/dxy/nfc/sendSms")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> sendSms(@Body RequestBody requestBody);

        /**
         * 添加nfc商户
         */
        @POST("/v5/dxy/nfc/addQrcMerchant")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addQrcMerchant(@Body RequestBody requestBody);

        /**
         * 查询省列表
         */
        @POST("/v5/dxy/nfc/queryProvinceList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryProvinceList(@Body RequestBody requestBody);

        /**
         * 查询市列表
         */
        @POST("/v5/dxy/nfc/queryCityList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryCityList(@Body RequestBody requestBody);

        /**
         * 获取申请进度列表
         */
        @POST("/v5/dxy/nfc/sticker/queryApplyList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryApplyList(@Body RequestBody requestBody);

        /**
         * 获取申请进度详细列表
         */
        @POST("/v5/dxy/nfc/sticker/queryApplyDetail")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryApplyDetail(@Body RequestBody requestBody);

        /**
         * 添加收货地址
         */
        @POST("/v5/dxy/nfc/addQkUserAddress")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addQkUserAddress(@Body RequestBody requestBody);

        /**
         * 编辑收货地址
         */
        @POST("/v5/dxy/nfc/editQkUserAddress")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> editQkUserAddress(@Body RequestBody requestBody);

        /**
         * 删除收货地址
         */
        @POST("/v5/dxy/nfc/deleteQkUserAddress")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> deleteQkUserAddress(@Body RequestBody requestBody);

        /**
         * 获取指定收货地址
         */
        @POST("/v5/dxy/nfc/getQkUserAddress")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getQkUserAddress(@Body RequestBody requestBody);

        /**
         * 获取列表收货地址
         */
        @POST("/v5/dxy/nfc/listQkUserAddress")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> listQkUserAddress(@Body RequestBody requestBody);

        /**
         * NFC贴纸申请
         */
        @POST("/v5/dxy/nfc/sticker/apply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> apply(@Body RequestBody requestBody);

        /**
         * 验证是否是nfc商户
         */
        @POST("/v5/dxy/nfc/checkQrcMerStatus")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> checkQrcMerStatus(@Body RequestBody requestBody);

        /**
         * NFC码上看商户资料维护
         */
        @POST("/v5/dxy/nfc/addQrcMerchantNeedInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addQrcMerchantNeedInfo(@Body RequestBody requestBody);

        /**
         * 码状态操作
         */
        @POST("/v5/dxy/nfc/qrCodeStatusOpt")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> qrCodeStatusOpt(@Body RequestBody requestBody);

        /**
         * 查询区县列表
         */
        @POST("/v5/dxy/nfc/countyList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> nfccountyList(@Body RequestBody requestBody);

        @POST("/v5/dxy/nfc/merCancel")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merCancel(@Body RequestBody requestBody);


        /**
         * 实名认证时，判断是否是建议核对周边商户
         */
        @POST("/v5/dxy/queryIsSuggestAroundMerch")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryIsSuggestAroundMerch(@Body RequestBody requestBody);

        /**
         * Reached through WithdrawMemberBuy; this is the first of the withdrawMember paths, which
         * take the same JSON headers as the rest.
         */
        @POST("/v5/dxy/withdrawMember/withdrawMemberBuy")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> withdrawMemberBuy(@Body RequestBody requestBody);

        /**
         * 查询商户提现返佣会员卡类型
         */
        @POST("/v5/dxy/withdrawMember/memberCardTypeQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> memberCardTypeQuery(@Body RequestBody requestBody);

        /**
         * 查询商户提现返佣会员卡到期时间
         */
        @POST("/v5/dxy/withdrawMember/memberDeadlineQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> memberDeadlineQuery(@Body RequestBody requestBody);

        /**
         * 查询商户提现返佣信息
         */
        @POST("/v5/dxy/withdrawMember/memberStatusQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> memberStatusQuery(@Body RequestBody requestBody);
        /**
         * 申请单NFC贴纸(店名申请)
         */
        @POST("/v5/dxy/nfc/addNfcStoreName")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addNfcStoreName(@Body RequestBody requestBody);
        /**
         * 商户提现返佣申购状态查询
         */
        @POST("/v5/dxy/withdrawMember/orderStatusQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> orderStatusQuery(@Body RequestBody requestBody);

        /**
         * Reached through buyRecordQuery, with the same headers and CommonData reply as the other
         * withdrawMember declarations.
         */
        @POST("/v5/dxy/withdrawMember/buyRecordQuery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> buyRecordQuery(@Body RequestBody requestBody);

        /**
         * 编辑NFC贴纸(店名修改)
         */
        @POST("/v5/dxy/nfc/editNfcStoreName")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> editNfcStoreName(@Body RequestBody requestBody);

        /**
         * 获取列表NFC贴纸(店名列表)
         */
        @POST("/v5/dxy/nfc/listNfcStoreName")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> listNfcStoreName(@Body RequestBody requestBody);

        /**
         * 取消贴纸(店名取消)
         */
        @POST("/v5/dxy/nfc/cancelNfcStoreName")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> cancelNfcStoreName(@Body RequestBody requestBody);

        /**
         * 获取终端列表
         */
        @POST("/v5/dxy/terminal/list/get")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> terminalList(@Body RequestBody requestBody);

        /**
         * 参数更新
         */
        @POST("/v5/dxy/mpos/paramterUpdate")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> paramterUpdate(@Body RequestBody requestBody);

        /**
         * 签到
         */
        @POST("/v5/dxy/mpos/signIn")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> mposSignIn(@Body RequestBody requestBody);

        /**
         * 消费确认
         */
        @POST("/v5/dxy/mpos/consume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> mposConsume(@Body RequestBody requestBody);

        /**
         * 签收
         */
        @POST("/v5/dxy/mpos/signDelivery")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> signDelivery(@Body RequestBody requestBody);

        /**
         * 商户入驻
         */
        @POST("/v5/dxy/mpos/addChannelMerchant")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addChannelMerchant(@Body RequestBody requestBody);

        /**
         * 绑定终端
         */
        @POST("/v5/dxy/mpos/terminal/bind")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> bindTerminal(@Body RequestBody requestBody);

        /**
         * 查询区
         */
        @POST("/v5/dxy/countyListAll")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> countyListAll(@Body RequestBody requestBody);

        /**
         * 商户费率查询
         */
        @POST("/v5/dxy/mpos/report/switch/search")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> mposSwitch(@Body RequestBody requestBody);

        /**
         * 进件商户信息回显
         */
        @POST("/v5/dxy/dxyMerchantUnionReport")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyMerchantUnionReport(@Body RequestBody requestBody);

        /**
         * 进件商户初始申请
         */
        @POST("/v5/dxy/dxyMerchantUnionReportAdd")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyMerchantUnionReportAdd(@Body RequestBody requestBody);

        /**
         * mpos银联二维码	支付宝微信的主扫	unionMainSweepConsume
         */
        @POST("/v5/dxy/unionMainSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> unionMainSweepConsume(@Body RequestBody requestBody);

        /**
         * mpos银联被扫支付宝 微信被扫	passiveSweepConsume
         */
        @POST("/v5/dxy/unionPassiveSweepConsume")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> unionPassiveSweepConsume(@Body RequestBody requestBody);

        /**
         * mposmerchantLocation (位置上传)
         */
        @POST("/v5/dxy/posMerch/merchantLocation")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantLocation(@Body RequestBody requestBody);

        /**
         * 获取非接参数
         */
        @POST("/v5/dxy/mpos/downloadNonContactPamramter")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> downloadNonContactPamramter(@Body RequestBody requestBody);

        /**
         * 参数下载完成
         */
        @POST("/v5/dxy/mpos/downLoadFinish")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> downLoadFinish(@Body RequestBody requestBody);

        /**
         * 换机申请(换机申请)
         */
        @POST("/v5/dxy/mpos/terminal/replaceApply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> replaceApply(@Body RequestBody requestBody);

        /**
         * 换机绑定(换机绑定)
         */
        @POST("/v5/dxy/mpos/terminal/replaceBind")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> replaceBind(@Body RequestBody requestBody);

        /**
         * 申请(POS申请)
         */
        @POST("/v5/dxy/mpos/terminal/apply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> applyTerminal(@Body RequestBody requestBody);

        /**
         * 换机申请列表(换机申请列表)
         */
        @POST("/v5/dxy/mpos/terminal/replaceApplyList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> replaceApplyList(@Body RequestBody requestBody);

        /**
         * 换机申请详情(换机申请列表)
         */
        @POST("/v5/dxy/mpos/terminal/replaceApplyDetails")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> replaceApplyDetails(@Body RequestBody requestBody);

        /**
         * 获取申请进度列表
         */
        @POST("/v5/dxy/mpos/terminal/applyList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> applyList(@Body RequestBody requestBody);

        /**
         * 获取申请进度详情
         */
        @POST("/v5/dxy/mpos/terminal/applyDetails")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> applyDetails(@Body RequestBody requestBody);

        /**
         * 手持身份证正面审核并上传
         */
        @POST("/v5/dxy/holdIdCardImgSupply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> holdIdCardImgSupply(@Body RequestBody requestBody);

        /**
         * 机构提现信息查询
         */
        @POST("/v5/dxy/activeDepositSearch")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> activeDepositSearch(@Body RequestBody requestBody);

        /**
         * 企业id认证
         */
        @POST("/v5/dxy/companyUserAuth")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> companyUserAuth(@Body RequestBody requestBody);

        /**
         * 进件回显
         */
        @POST("/v5/dxy/dxyMerchantUnionCompanyReport")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyMerchantUnionCompanyReport(@Body RequestBody requestBody);

        /**
         * 企业进件初始化
         */
        @POST("/v5/dxy/dxyMerchantUnionCompanyReportAdd")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> dxyMerchantUnionCompanyReportAdd(@Body RequestBody requestBody);

        /**
         * 查询终端型号
         */
        @POST("/v5/dxy/terminalModelList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> terminalModelList(@Body RequestBody requestBody);

        /**
         * 查看企业提现详情列表
         */
        @POST("/v5/dxy/queryAccountSettlePublicCardRecord")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryAccountSettlePublicCardRecord(@Body RequestBody requestBody);

        /**
         * 申请单NFC贴纸(店名申请) chain
         */
        @POST("/v5/dxy/nfc/indirect/addNfcStoreName")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> addNfcStoreNameChain(@Body RequestBody requestBody);

        /**
         * 根据张数查询省份列表  chain
         */
        @POST("/v5/dxy/nfc/indirect/queryProvinceList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryProvinceListChain(@Body RequestBody requestBody);

        /**
         * 根据省份查询地市列表   chain
         */
        @POST("/v5/dxy/nfc/indirect/queryCityList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryCityListChain(@Body RequestBody requestBody);

        /**
         * 根据卡内号查询间联贴码商户信息 chain
         */
        @POST("/v5/dxy/nfc/indirect/nfcStoreList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> nfcStoreListChain(@Body RequestBody requestBody);

        /**
         * NFC贴纸申请 chain
         */
        @POST("/v5/dxy/nfc/indirect/sticker/apply")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> applyChain(@Body RequestBody requestBody);

        /**
         * 根据码状态获取间联贴码申请列表
         */
        @POST("/v5/dxy/nfc/sticker/indirect/queryApplyList")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryApplyListChain(@Body RequestBody requestBody);

        /**
         * 商户注销
         */
        @POST("/v5/dxy/merchLogout")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchLogout(@Body RequestBody requestBody);


        /**
         * Reached through MerchantCancel, which is distinct from merchLogout above.
         */
        @POST("/v5/dxy/merchantCancel")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantCancel(@Body RequestBody requestBody);

        /**
         * 他方敞口登录获取token
         */
        @POST("/v5/dxy/getDxyTokenForLogin")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getDxyTokenForLogin(@Body RequestBody requestBody);
        /**
         * 风控所需：查询地市
         */
        @POST("/v5/dxy/cityListAllRisk")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> cityListAllRisk(@Body RequestBody requestBody);
        /**
         * 风控所需：查询区
         */
        @POST("/v5/dxy/countyListAllRisk")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> countyListAllRisk(@Body RequestBody requestBody);

        /**
         * 终止间联码商申请
         */
        @POST("/v5/dxy/nfc/stopIndirectShop")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> stopIndirectShop(@Body RequestBody requestBody);

        /**
         * 根据卡内号查询发卡银行
         */
        @POST("/v5/dxy/queryCardBinInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryCardBinInfo(@Body RequestBody requestBody);
        /**
         * 非本人签约短信接口
         */
        @POST("/v5/dxy/merchantNonSelfSignSms")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantNonSelfSignSms(@Body RequestBody requestBody);

        /**
         * 非本人签约
         */
        @POST("/v5/dxy/merchantNonSelfSign")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantNonSelfSign(@Body RequestBody requestBody);
        /**
         * 查询非本人签约信息
         */
        @POST("/v5/dxy/listQkUserNonSelfBankCard")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> listQkUserNonSelfBankCard(@Body RequestBody requestBody);

        /**
         * 验证短信验证码
         */
        @POST("/v5/dxy/merchantLoginMsgValid")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> merchantLoginMsgValid(@Body RequestBody requestBody);

        @POST("/v5/dxy/queryRefMerchantCode")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> queryRefMerchantCode(@Body RequestBody requestBody);


        /**
         * 查询团队长信息
         */
        @POST("/v5/dxy/getYcTeamleaderInfo")
        @Headers({"Content-Type: application/json", "Accept: application/json"})
        Observable<CommonData> getYcTeamleaderInfo(@Body RequestBody requestBody);
    }

    /**
     * Observable封装
     */
    public static <T> void setSubscribe(Observable<T> observable, Subscriber<T> subscriber) {
        // subscribeOn moves the subscription, and with it the blocking HTTP call, off the calling
        // thread. observeOn then delivers onNext, onError and onCompleted on the Android main
        // thread, so the Subscriber can update views directly. Network and HTTP failures reach
        // subscriber.onError, and nothing here retries the request.
        observable.subscribeOn(Schedulers.newThread())  //请求在新的线程中执行
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())       //最后在主线程中执行
                .subscribe(subscriber);
    }

    /**
     * MerchantAddInfo封装JsonBody（需要sessionId）
     */
    public static RequestBody MerchantAddInfoToJsonBody(MerchantAddInfo map, String token, Context context) {
        // The object itself is serialised, so the payload keys follow Gson's field-based naming.
        // This JSON text is what gets encrypted; the map builders instead hand SMEncrypt.SM2Enc
        // the map itself.
        String json = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create().toJson(map);
        // This is the outer envelope, and it holds only strings; MapToJsonBody turns it into the
        // final request JSON.
        Map<String, String> params = new HashMap<>();
        try {
            // The device number is read fresh for each request and used exactly as returned, both
            // as the deviceNo field and as the first part of the signed string.
            String deviceNo = DeviceUtils2.getDeviceNo(context);
            // Lazily restores the cached user record from the account store key "session_id";
            // later builders reuse it without reading the store again. If the store has no record,
            // the getSessionId call below throws, the catch logs it, and the body is built from
            // the still-empty map.
            if (AppConfig.userInfo == null) {
                AppConfig.userInfo = (UserBaseInfo) ChanJetApplication.getAccountStore().get("session_id");
            }
            // 每次请求加载SessionId
            if (StringUtils.isEmpty(AppConfig.userInfo.getSessionId())) {
                // The toast uses the caller's Context, and Toast.makeText needs a thread with a
                // Looper. The null return value is passed unchanged by the wrapper as the request
                // body.
                Toast.makeText(context, "会话信息为空，请退出重试...", Toast.LENGTH_SHORT).show();
                return null;
            }
            // The application's static processName field holds the version name. It is filled on
            // first use, then sent as appVersion and included in the signed string, so all later
            // requests reuse the same value.
            if (StringUtils.isEmpty(ChanJetApplication.processName)) {
                ChanJetApplication.processName = DeviceUtils2.getVersionName(ChanJetApplication.getInstance());
            }
            // osType is always "1", and the same literal ends every signed string built in this
            // class, so the two must be kept in step.
            params.put("osType", "1");
            params.put("appVersion", ChanJetApplication.processName);
            params.put("deviceNo", deviceNo);
            params.put("sessionId", AppConfig.userInfo.getSessionId());

            // The token is placed in the envelope as given and is not part of the signed string. A
            // null token disappears from the JSON because Gson skips null values by default.
            params.put("token", token);
            // Encrypts the serialised JSON text of the object, not a map.
            String reqData = SMEncrypt.SM2Enc(json);

            params.put("reqData", reqData);
            // The signed string is deviceNo + sessionId + reqData + appVersion + "1" with no
            // separators. For example, device "D7", session "S2", reqData "QX" and version "3.1"
            // give "D7S2QX3.11". Because nothing delimits the parts, their order matters.
            String sign = SMEncrypt.sign(deviceNo + AppConfig.userInfo.getSessionId() + reqData + ChanJetApplication.processName + "1");
            params.put("sign", sign);
        } catch (Exception e) {
            // Any exception in device lookup, session read, encryption or signing is only logged.
            // The method still returns a body built from whatever fields were added before the
            // exception.
            e.printStackTrace();
        }

        return MapToJsonBody(params);
    }


    /**
     * 对象封装JsonBody（需要sessionId）
     */
    public static RequestBody ObjectToJsonBody(Object map, String token, Context context) {
        // Accepts any object Gson can serialise. A null argument becomes the text null, which is
        // then encrypted like any other payload.
        String json = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create().toJson(map);
        // Same envelope as in MerchantAddInfoToJsonBody; NFC sticker applications and company
        // authentication use this builder.
        Map<String, String> params = new HashMap<>();
        try {
            // As above, the device number is not checked for emptiness here; it is used as
            // returned.
            String deviceNo = DeviceUtils2.getDeviceNo(context);
            if (AppConfig.userInfo == null) {
                // Shares the lazily loaded AppConfig.userInfo with every other builder, so
                // whichever builder runs first fills it for the rest.
                AppConfig.userInfo = (UserBaseInfo) ChanJetApplication.getAccountStore().get("session_id");
            }
            // 每次请求加载SessionId
            if (StringUtils.isEmpty(AppConfig.userInfo.getSessionId())) {
                // A blank session id stops the build: the toast appears and the wrapper receives
                // null as its body.
                Toast.makeText(context, "会话信息为空，请退出重试...", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (StringUtils.isEmpty(ChanJetApplication.processName)) {
                ChanJetApplication.processName = DeviceUtils2.getVersionName(ChanJetApplication.getInstance());
            }
            params.put("osType", "1");
            params.put("appVersion", ChanJetApplication.processName);
            params.put("deviceNo", deviceNo);
            params.put("sessionId", AppConfig.userInfo.getSessionId());

            // The caller decides the token: Apply, AddNfcStoreName and ApplyChain pass an empty
            // string, while CompanyUserAuth passes the value from its params.
            params.put("token", token);
            String reqData = SMEncrypt.SM2Enc(json);
            params.put("reqData", reqData);
            // Uses the same five-part concatenation as MerchantAddInfoToJsonBody, so a payload
            // change alters only the reqData part.
            String sign = SMEncrypt.sign(deviceNo + AppConfig.userInfo.getSessionId() + reqData + ChanJetApplication.processName + "1");
            params.put("sign", sign);
        } catch (Exception e) {
            // Failures are logged and the partly filled map is still serialised and returned.
            e.printStackTrace();
        }

        return MapToJsonBody(params);
    }

    /**
     * 请求参数封装MAP JsonBody，签名前加六位随机数
     */
    public static RequestBody Map3ToJsonBody(Map<String, String> map, Context context) {
        // This builder never adds a sessionId, whatever the login state, and it prefixes its sign
        // with a random six-digit number.
        Map<String, String> params = new HashMap<>();
        try {
            String deviceNo = DeviceUtils2.getDeviceNo(context);
            // An empty device number stops the build. The toast here uses the application instance
            // rather than the caller's Context, and null is returned.
            if (StringUtils.isEmpty(deviceNo)) {

                // Because the application context is used, this toast does not depend on the
                // caller passing a live Activity.
                Toast.makeText(ChanJetApplication.getInstance(), "获取设备号失败，请退出重试...", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (StringUtils.isEmpty(ChanJetApplication.processName)) {
                ChanJetApplication.processName = DeviceUtils2.getVersionName(ChanJetApplication.getInstance());
            }
            params.put("osType", "1");
            params.put("appVersion", ChanJetApplication.processName);
            params.put("deviceNo", deviceNo);

            if (map != null) {
                // A token that StringUtils.isEmpty does not report as empty moves from the payload
                // to the envelope. It is removed from the caller's own map, so it is not encrypted
                // into reqData, and a reused map no longer holds it.
                if (!StringUtils.isEmpty(map.get("token"))) {
                    params.put("token", map.get("token"));
                    map.remove("token");
                }
            }

            // Random.nextInt(999999) yields 0 to 999998, and values below 100000 are raised by
            // 100000 to keep six digits. For example, 4217 becomes 104217, 99999 becomes 199999
            // and 523881 stays as it is.
            int safeCode = (new Random()).nextInt(999999);
            if (safeCode < 100000) {
                safeCode += 100000;
            }

            // Encrypts whatever remains in the map after the token has been taken out.
            String reqData = SMEncrypt.SM2Enc(map);
            params.put("reqData", reqData);
            // The six-digit code is prepended as text, so sign is those six digits followed by the
            // SMEncrypt.sign output. The code is not part of the signed string, which is deviceNo
            // + reqData + appVersion + "1".
            String sign = safeCode + SMEncrypt.sign(deviceNo + reqData + ChanJetApplication.processName + "1");
            params.put("sign", sign);

        } catch (Exception e) {
            // Logged only; the envelope built so far, possibly without reqData or sign, is still
            // returned.
            e.printStackTrace();
        }
        return MapToJsonBody(params);
    }

    /**
     * 请求参数封装MAP JsonBody，已登录时附带sessionId
     */
    public static RequestBody Map2ToJsonBody(Map<String, String> map, Context context) {
        // This is the builder used by nearly every wrapper. Whether a session id is included
        // depends on the stored login flag, not on the endpoint.
        Map<String, String> params = new HashMap<>();
        try {
            String deviceNo = DeviceUtils2.getDeviceNo(context);
            // An empty device number ends the build with a toast on the caller's Context and a
            // null result.
            if (StringUtils.isEmpty(deviceNo)) {

                Toast.makeText(context, "获取设备号失败，请退出重试...", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (StringUtils.isEmpty(ChanJetApplication.processName)) {
                ChanJetApplication.processName = DeviceUtils2.getVersionName(ChanJetApplication.getInstance());
            }
            params.put("osType", "1");
            params.put("appVersion", ChanJetApplication.processName);
            params.put("deviceNo", deviceNo);

            // A null map is allowed; it skips the token move and later selects the branches that
            // omit reqData.
            if (map != null) {
                // As in the other map builders, a token that is not reported empty is moved from
                // the caller's map into the envelope and removed from the map before encryption.
                if (!StringUtils.isEmpty(map.get("token"))) {
                    params.put("token", map.get("token"));
                    map.remove("token");
                }
            }
            // The login flag is re-read from the account store on every call and written back into
            // AppConfig.loggedIn. A login or logout recorded in the store therefore takes effect
            // on the next request, whatever the static field held before.
            AppConfig.loggedIn = ChanJetApplication.getAccountStore().getBoolean("is_login", false);
            if (AppConfig.loggedIn) {
                // The user record is loaded from the store only when the flag says the user is
                // logged in; otherwise it is not touched.
                if (AppConfig.userInfo == null) {
                    AppConfig.userInfo = (UserBaseInfo) ChanJetApplication.getAccountStore().get("session_id");
                }
                // 每次请求加载SessionId
                if (StringUtils.isEmpty(AppConfig.userInfo.getSessionId())) {
                    // If a logged-in state has no session id, the build ends with a toast and a
                    // null result rather than sending an unsigned request.
                    Toast.makeText(context, "会话信息为空，请退出重试...", Toast.LENGTH_SHORT).show();
                    return null;
                }
                params.put("sessionId", AppConfig.userInfo.getSessionId());

                // Four sign shapes follow from the login state and the presence of a map. Logged
                // in with a map: deviceNo+sessionId+reqData+version+"1". Logged in without a map:
                // the same without reqData. Logged out, sessionId is also dropped. For example,
                // logged out with no map, device "D7" and version "3.1" sign "D73.11".
                if (map == null) {
                    String sign = SMEncrypt.sign(deviceNo + AppConfig.userInfo.getSessionId() + ChanJetApplication.processName + "1");
                    params.put("sign", sign);
                } else {
                    // Encrypts the map after token removal, so the token never appears inside
                    // reqData.
                    String reqData = SMEncrypt.SM2Enc(map);
                    params.put("reqData", reqData);
                    String sign = SMEncrypt.sign(deviceNo + AppConfig.userInfo.getSessionId() + reqData + ChanJetApplication.processName + "1");
                    params.put("sign", sign);
                }
            } else {

                // When logged out, no sessionId field is added, and the sign leaves out the
                // session part.
                if (map == null) {
                    String sign = SMEncrypt.sign(deviceNo + ChanJetApplication.processName + "1");
                    params.put("sign", sign);
                } else {
                    String reqData = SMEncrypt.SM2Enc(map);
                    params.put("reqData", reqData);
                    String sign = SMEncrypt.sign(deviceNo + reqData + ChanJetApplication.processName + "1");
                    params.put("sign", sign);
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed; the returned body may lack reqData or sign if
            // encryption or signing threw.
            e.printStackTrace();
        }
        return MapToJsonBody(params);
    }

    /**
     * 请求参数封装MAP JsonBody，始终附带sessionId
     */
    public static RequestBody MapSessionIdToJsonBody(Map<String, String> map, Context context) {
        // Same steps as Map2ToJsonBody, except that the session id is always required instead of
        // depending on the login flag.
        Map<String, String> params = new HashMap<>();
        try {
            String deviceNo = DeviceUtils2.getDeviceNo(context);
            // Empty device number: toast on the caller's Context and a null return.
            if (StringUtils.isEmpty(deviceNo)) {

                Toast.makeText(context, "获取设备号失败，请退出重试...", Toast.LENGTH_SHORT).show();
                return null;
            }
            if (StringUtils.isEmpty(ChanJetApplication.processName)) {
                ChanJetApplication.processName = DeviceUtils2.getVersionName(ChanJetApplication.getInstance());
            }
            params.put("osType", "1");
            params.put("appVersion", ChanJetApplication.processName);
            params.put("deviceNo", deviceNo);

            if (map != null) {
                // Moves a token that is not reported empty into the envelope and removes it from
                // the caller's map, the same way the other map builders do.
                if (!StringUtils.isEmpty(map.get("token"))) {
                    params.put("token", map.get("token"));
                    map.remove("token");
                }
            }


            // Loads the user record even when the stored login flag is false. This is the
            // difference from Map2ToJsonBody that MerchantLoginMsgValid relies on.
            if (AppConfig.userInfo == null) {
                AppConfig.userInfo = (UserBaseInfo) ChanJetApplication.getAccountStore().get("session_id");
            }
            // 每次请求加载SessionId
            if (StringUtils.isEmpty(AppConfig.userInfo.getSessionId())) {
                // A missing session id ends the build with a toast and null.
                Toast.makeText(context, "会话信息为空，请退出重试...", Toast.LENGTH_SHORT).show();
                return null;
            }
            params.put("sessionId", AppConfig.userInfo.getSessionId());

            // Without a map, the sign is deviceNo+sessionId+version+"1" and no reqData field is
            // sent. With a map, reqData is inserted after the session id in the signed string.
            if (map == null) {
                String sign = SMEncrypt.sign(deviceNo + AppConfig.userInfo.getSessionId() + ChanJetApplication.processName + "1");
                params.put("sign", sign);
            } else {
                String reqData = SMEncrypt.SM2Enc(map);
                params.put("reqData", reqData);
                String sign = SMEncrypt.sign(deviceNo + AppConfig.userInfo.getSessionId() + reqData + ChanJetApplication.processName + "1");
                params.put("sign", sign);
            }

        } catch (Exception e) {
            // Logged only; a partly built envelope is still returned.
            e.printStackTrace();
        }
        return MapToJsonBody(params);
    }

    /**
     * Map封装JsonBody
     */
    public static RequestBody MapToJsonBody(Map<String, String> map) {
        //创建一个Gson
        String json = new GsonBuilder()
                .enableComplexMapKeySerialization()
                .create()//创建
                .toJson(map);

        // Gson writes the String-keyed map as a flat JSON object; enableComplexMapKeySerialization
        // changes nothing for String keys. Entries with null values are omitted by Gson's default,
        // an empty map gives "{}", and a null map gives the text null. The charset in the media
        // type makes OkHttp encode the string as UTF-8.
        return RequestBody
                .create(MediaType
                                .parse("application/json; charset=utf-8"),
                        json);
    }
}
