package com.bellebex.youyi.common.uitls;

import android.content.Context;

import com.bellebex.youyi.threelib.download.ApkDownloadTask;
import com.bellebex.youyi.ui.view.dialog.AddShopSuccessDialog;
import com.bellebex.youyi.ui.view.dialog.CallMeDialog;
import com.bellebex.youyi.ui.view.dialog.CallPhonesDialog;
import com.bellebex.youyi.ui.view.dialog.ExpireDatePickerDialog;
import com.bellebex.youyi.ui.view.dialog.ImagePreviewDialog;
import com.bellebex.youyi.ui.view.dialog.PrivacyDialog;
import com.bellebex.youyi.ui.view.dialog.UpdateDialog;
import com.bellebex.youyi.ui.view.dialog.UpdateInfoDialog;
import com.bellebex.youyi.ui.view.dialog.UploadSignDialog;
import com.pelritra.library.widget.InfoDialog;

/**
 * 弹窗工具类
 */
public class DialogUtils {

    /**
     * 无按钮Dialog
     * @param context context
     * @param title title
     * @param content content
     * @param listener 响应事件监听
     */
    public static void showDialog(Context context, String title, String content, final InfoDialog.ClickListener listener){
        //无按钮
        final InfoDialog infoDialog = new InfoDialog(context, title, content, "", "");
        // Only the right button's click is wired; the two empty strings are the left and right
        // button texts, so this dialog shows no button labels.
        infoDialog.setOnRightClickListener(listener);
        infoDialog.show();
    }

    /**
     * 一个按钮Dialog
     * @param context context
     * @param title title
     * @param content content
     * @param leftButtonText 左边button text
     * @param rightButtonText 右边button text
     * @param listener listener
     */
    public static void showDialogWithRightButton(Context context, String title, String content,
                                       String leftButtonText, String rightButtonText, final InfoDialog.ClickListener listener) {
        // The left text is shown but gets no listener here; only the right click reaches the
        // caller.
        final InfoDialog infoDialog = new InfoDialog(context, title, content, leftButtonText, rightButtonText);
        infoDialog.setOnRightClickListener(listener);
        infoDialog.show();
    }

    /**
     * 两个按钮的Dialog
     * @param context context
     * @param title title
     * @param content content
     * @param leftButtonText 左边button text
     * @param rightButtonText 右边button text
     * @param needOnBackListener 是否消费返回键
     * @param listener listener
     */
    public static void showDialogWithToggle(Context context, String title, String content, String leftButtonText, String rightButtonText, boolean needOnBackListener, final InfoDialog.DialogActionListener listener) {
        //两个按钮
        final InfoDialog infoDialog = new InfoDialog(context, title, content, leftButtonText, rightButtonText);
        // One action listener covers both buttons, unlike the ClickListener variants that attach
        // to a single side.
        infoDialog.setOnClickListener(listener);
        if(needOnBackListener){
            // Only when the flag is set is the back key consumed, so the dialog cannot be
            // dismissed with back.
            infoDialog.consumeBackKey();
        }
        infoDialog.show();
    }

    /**
     * 设置确认文字颜色的Dialog
     * @param context context
     * @param title title
     * @param content content
     * @param leftButtonText 左边button text
     * @param rightButtonText 右边button text
     * @param imgResId imgResId
     */
    public static void showDialogWithCode(Context context, String title, String content, String leftButtonText, String rightButtonText, int imgResId, final InfoDialog.DialogActionListener listener) {
        //两个按钮
        final InfoDialog infoDialog = new InfoDialog(context, title, content, leftButtonText, rightButtonText);
        infoDialog.setOnClickListener(listener);
        // The int goes to setAffirmTextColor, so despite its name it is used as the confirm text
        // color.
        infoDialog.setAffirmTextColor(imgResId);
        infoDialog.show();
    }

    /**
     * 设置确认文字颜色的Dialog
     * @param context context
     * @param title title
     * @param content content
     * @param leftButtonText 左边button text
     * @param rightButtonText 右边button text
     * @param imgResId imgResId
     */
    public static void showDialogWithCodeAndRightButton(Context context, String title, String content, String leftButtonText, String rightButtonText, int imgResId, final InfoDialog.ClickListener listener) {
        //两个按钮
        final InfoDialog infoDialog = new InfoDialog(context, title, content, leftButtonText, rightButtonText);
        infoDialog.setOnRightClickListener(listener);
        // Same as the previous method but only the right click is wired, with the confirm text
        // color applied.
        infoDialog.setAffirmTextColor(imgResId);
        infoDialog.show();
    }

    /**
     * 设置大标题正文和按钮
     * @param context context
     * @param title title
     * @param content content
     * @param rightButtonText 右边button text
     * @param listener listener
     */
    public static void showDialogWithSubtitle(Context context, String title, String content, String rightButtonText, final InfoDialog.ClickListener listener) {
        //一个按钮
        final InfoDialog infoDialog = new InfoDialog(context, title, content, "", rightButtonText);
        // The right text is passed both to the constructor and to showSingleButton, which switches
        // the layout to one button.
        infoDialog.showSingleButton(rightButtonText);
        infoDialog.setOnRightClickListener(listener);
        infoDialog.show();
    }

    /**
     * 监听左边按钮的Dialog
     * @param context context
     * @param title title
     * @param content content
     * @param leftButtonText 左边button text
     * @param rightButtonText 右边button text
     * @param listener listener
     */
    public static void showDialogWithLeftButton(Context context, String title, String content, String leftButtonText, String rightButtonText, final InfoDialog.ClickListener listener) {
        //两个按钮
        final InfoDialog infoDialog = new InfoDialog(context, title, content, leftButtonText, rightButtonText);
        // Only the left click is wired; the right button has no listener set by this method.
        infoDialog.setOnLeftClickListener(listener);
        infoDialog.show();
    }

    /******************************* 定制弹窗 *******************************/

    /**
     * 弹框
     * @param context context
     * @param title title
     * @param content content
     * @param leftButtonText 左边button text
     * @param rightButtonText 右边button text
     * @param listener listener
     */
    public static void showCustomDialog(Context context, String title, String content, String leftButtonText, String rightButtonText, final PrivacyDialog.PrivacyListener listener) {
        // The variable name says infoDialog but this is a PrivacyDialog with its own listener
        // type.
        final PrivacyDialog infoDialog = new PrivacyDialog(context, title, content, leftButtonText, rightButtonText);
        infoDialog.setOnClickListener(listener);
        infoDialog.show();
    }

    /**
     * 升级弹窗
     */
    public static void showLoadingDialog(Context context, ApkDownloadTask listener, boolean mustUpdate, boolean showNoDataWarning) {
        // mustUpdate is handed to UpdateDialog; the data warning is added before show so it is
        // visible on first display.
        final UpdateDialog infoDialog = new UpdateDialog(context, listener, mustUpdate);
        if(showNoDataWarning){
            infoDialog.showDataWarning();
        }
        infoDialog.show();
    }

    public static void showOptionDialog(Context context, boolean longTermValidity, final ExpireDatePickerDialog.OnDateConfirmListener listener) {
        // longTermValidity is passed to the picker at construction and cannot be changed through
        // this helper afterwards.
        final ExpireDatePickerDialog expireDatePickerDialog = new ExpireDatePickerDialog(context, longTermValidity);
        expireDatePickerDialog.setOnRightClickListener(listener);
        expireDatePickerDialog.show();
    }

    public static void showCloseDialog(Context context, int drawableId, boolean closeInner, final ImagePreviewDialog.OnCloseClickListener listener) {
        // drawableId is the image shown; closeInner is passed straight to ImagePreviewDialog.
        final ImagePreviewDialog imagePreviewDialog = new ImagePreviewDialog(context, drawableId, closeInner);
        imagePreviewDialog.setOnCloseClickListener(listener);
        imagePreviewDialog.show();
    }

    /**
     * 上传签名弹窗
     */
    public static void showSimpleDialog(Context context, UploadSignDialog.OnDialogClickListener listener) {
        final UploadSignDialog uploadSignDialog = new UploadSignDialog(context);
        uploadSignDialog.setOnClickListener(listener);
        uploadSignDialog.show();
    }

    public static void showTextDialog(Context context, String phoneText, final CallMeDialog.SimpleClickListener listener) {
        final CallMeDialog callMeDialog = new CallMeDialog(context);
        // The phone text is set before show so it is present when the dialog first appears.
        callMeDialog.setPhoneText(phoneText);
        callMeDialog.setOnRightClickListener(listener);
        callMeDialog.show();
    }

    public static void showListDialog(Context context, String[] phones, CallPhonesDialog.OnDialogClickListener listener) {
        // The phones array is given to the dialog as is; it is not copied or checked here.
        CallPhonesDialog callPhonesDialog = new CallPhonesDialog(context, phones);
        callPhonesDialog.setOnClickListener(listener);
        callPhonesDialog.show();
    }

    public static void showClickDialog(Context context, final AddShopSuccessDialog.OnDialogClickListener callback) {
        final AddShopSuccessDialog addShopSuccessDialog = new AddShopSuccessDialog(context);
        addShopSuccessDialog.setOnClickListener(callback);
        addShopSuccessDialog.show();
    }

    /**
     * 升级弹窗
     */
    public static void showRightDialog(Context context, UpdateInfoDialog.ClickCallback listener) {
        // Despite the variable name, this builds an UpdateInfoDialog, not an UploadSignDialog.
        final UpdateInfoDialog uploadSignDialog = new UpdateInfoDialog(context);
        uploadSignDialog.setOnRightClickListener(listener);
        uploadSignDialog.show();
    }
}
