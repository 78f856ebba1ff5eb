/*
 * Launches the card-scanning activities of the welvarex SDK for ID cards and bank cards, then
 * turns their result codes into either a callback or a toast. A caller obtains an instance, sets a
 * ScanCallback, starts a scan with a request code, and forwards its Activity's onActivityResult to
 * onScanActivityResult on that same instance. Scanned images come back through the SDK's shared
 * LFIntentTransportData store rather than the result Intent and are fetched with getCardImage. It
 * also supplies a fixed list of liveness motions.
 */
package com.bellebex.youyi.common.uitls;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;

import cn.welvarex.liveness.enums.LFLivenessMotion;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AppPaths;
import com.welvarex.bankcard.BankCardActivity;
import com.welvarex.idcard.IDCardActivity;
import com.welvarex.utils.LFIntentTransportData;

import java.util.ArrayList;

/**
 * 扫描管理
 */
public class ScanHelper {

    private static volatile ScanHelper instance;

    public static ScanHelper getInstance() {
        // Each call builds and stores a new ScanHelper, and a callback set on an earlier instance
        // is not carried over, so keep the returned object for the whole scan.
        instance = new ScanHelper();
        return instance;
    }

    /**
     * Receives successful results only. It must be set before a result of 1 reaches
     * onScanActivityResult, which calls it without a null check.
     */
    private ScanCallback callback;

    public void setCallback(ScanCallback callback) {
        this.callback = callback;
    }

    /**
     * 身份证扫描
     */
    public void startIdCardScan(Activity activity, int scanRequestCode) {
        String scanTips = "";
        // 101为正面,识别模式0;其余请求码识别模式为1
        int recognizeMode;
        // 101 asks for the front side with recognize mode 0, and 102 asks for the back with mode
        // 1. Any other code also gets mode 1 but an empty tip.
        if (scanRequestCode == 101) {
            recognizeMode = 0;
            scanTips = activity.getString(R.string.camera_idcard_front);
        } else {
            if (scanRequestCode == 102) {
                scanTips = activity.getString(R.string.camera_idcard_back);
            }
            recognizeMode = 1;
        }
        Intent intent = new Intent(activity, IDCardActivity.class);
        //关闭按钮样式
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.icon_scan_back);
        //识别模式
        intent.putExtra("com.welvarex.idcard.recognizeMode", recognizeMode);
        //扫描提示语
        intent.putExtra("com.welvarex.card.scanTips", scanTips);
        //标题栏标题
        intent.putExtra("com.welvarex.card.title", "请扫描身份证");
        //屏幕显示方向
        intent.putExtra("com.welvarex.card.orientation", 1);
        //是否返回卡片图片
        intent.putExtra("com.welvarex.card.image", true);
        //是否获取标准卡片图片
        intent.putExtra("key_standard_card_bitmap", true);
        //是否获取人像卡片图片
        intent.putExtra("key_face_card_bitmap", true);
        //是否需要扫描动画
        intent.putExtra("com.welvarex.card.scan.line.status", true);
        //设置扫描框的颜色
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));
        //设置有效识别的超时时间(/秒)
        intent.putExtra("com.welvarex.card.scan.time.out", 30);
        //自动对焦开关
        intent.putExtra("com.welvarex.card.scan.auto.focus", true);
        // The request code is passed straight through, so the same value arrives in
        // onActivityResult and decides the branch in onScanActivityResult.
        activity.startActivityForResult(intent, scanRequestCode);
    }

    /**
     * 银行卡扫描
     */
    public void startBankCardScan(Activity activity, int scanRequestCode) {
        // Unlike the ID-card scan, this turns vertical recognition and auto focus off and hands
        // the SDK AppPaths.picDir as a storage path for preview images.
        Intent intent = new Intent(activity, BankCardActivity.class);

        //关闭按钮样式
        intent.putExtra("com.welvarex.card.backDrawable", R.mipmap.icon_scan_back);
        //右上角按钮转为竖屏样式
        intent.putExtra("com.welvarex.card.title.right.to.vertical", R.mipmap.icon_scan_bank_switch_to_vertical);
        //右上角按钮转为横屏样式
        intent.putExtra("com.welvarex.card.title.right.to.horizontal", R.mipmap.icon_scan_bank_switch_to_horizontical);
        //扫描框颜色
        intent.putExtra("com.welvarex.card.guideColor", Color.parseColor("#78FFFFFF"));
        //是否返回卡片图片
        intent.putExtra("com.welvarex.card.image", true);
        //开启标准卡图片获取
        intent.putExtra("key_standard_card_bitmap", true);
        //顶部显示title
        intent.putExtra("com.welvarex.card.title", "请扫描银行卡");
        //扫描提示语
        intent.putExtra("com.welvarex.card.scanTips", activity.getString(R.string.camera_bankcard));
        //是否需要扫描动画
        intent.putExtra("com.welvarex.card.scan.line.status", true);
        //预览时间间隔
        intent.putExtra("com.welvarex.card.preview.time.gaps", 3);
        // 设置图片存储路径
        intent.putExtra("com.welvarex.card.preview.storage.path", AppPaths.picDir.toString());
        //是否竖屏识别
        intent.putExtra("com.welvarex.card.vertical", false);
        //设置有效超时时间(/秒)
        intent.putExtra("com.welvarex.card.scan.time.out", 30);
        //自动对焦
        intent.putExtra("com.welvarex.card.scan.auto.focus", false);
        activity.startActivityForResult(intent, scanRequestCode);
    }

    /**
     * 回调处理
     */
    public void onScanActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Both branches map result codes identically: 1 is success and goes to the callback with
        // the request code, 0 is cancel, 2 is camera permission, 3 is SDK initialisation failure,
        // 4 is timeout, and anything else gets a generic toast.
        if (requestCode == 101 || requestCode == 102) {
            switch (resultCode) {
                case 1:
                    callback.onScanResult(requestCode);
                    break;
                case 0:
                    ToastUtils.show(activity, "扫描被取消");
                    break;
                case 2:
                    ToastUtils.show(activity, "相机权限获取失败或权限被拒绝");
                    break;
                case 3:
                    ToastUtils.show(activity, "算法SDK初始化失败：可能是模型路径错误,SDK权限过期,包名绑定错误");
                    break;
                case 4:
                    //有效扫描超时
                    ToastUtils.show(activity, "扫描超时");
                    break;
                default:
                    ToastUtils.show(activity, "未知结果");
                    break;
            }
        } else {
            switch (resultCode) {
                case 1:
                    callback.onScanResult(requestCode);
                    break;
                case 0:
                    ToastUtils.show(activity, "扫描被取消");
                    break;
                case 2:
                    ToastUtils.show(activity, "相机权限获取失败或权限被拒绝");
                    break;
                case 3:
                    ToastUtils.show(activity, "算法SDK初始化失败：可能是模型路径错误,SDK权限过期,包名绑定错误");
                    break;
                case 4:
                    //有效扫描超时
                    ToastUtils.show(activity, "扫描超时");
                    break;
                default:
                    ToastUtils.show(activity, "未知结果");
                    break;
            }
        }
    }

    /**
     * 获取图片跨Activity传输的图片列表
     */
    public Object getCardImage() {
        // Reads the image entry from the SDK's process-wide store and then asks the store to
        // remove that key. getLastCardImage does exactly the same with the same key, so the two
        // are interchangeable.
        Object object = LFIntentTransportData.getInstance().getData("com.welvarex.card.image");
        LFIntentTransportData.getInstance().removeData("com.welvarex.card.image");
        return object;
    }

    /**
     * 获取跨Activity传输的卡片图片
     */
    public Object getLastCardImage() {
        Object object = LFIntentTransportData.getInstance().getData("com.welvarex.card.image");
        LFIntentTransportData.getInstance().removeData("com.welvarex.card.image");
        return object;
    }

    /**
     * 获取活体检测动作列表
     */
    public static ArrayList<LFLivenessMotion> getLivenessMotions() {
        // Builds a new list on every call with four motions in a fixed order: blink, open mouth,
        // nod, shake head.
        ArrayList<LFLivenessMotion> motions = new ArrayList<>(); // 加载动作列表
        motions.add(LFLivenessMotion.BLINK); // 眨眨眼
        motions.add(LFLivenessMotion.OPEN_MOUTH); //张张嘴
        motions.add(LFLivenessMotion.NOD_HEAD); //点头
        motions.add(LFLivenessMotion.SHAKE_HEAD); //摇摇头
        return motions;
    }

    /************************** 接口 **************************/

    public interface ScanCallback {
        /**
         * Gets the original request code, so a caller can tell 101, 102 and a bank-card code
         * apart.
         */
        void onScanResult(int requestCode);
    }

}
