/*
 * Shows an app-update prompt for an ApkDownloadTask and, on confirmation, either installs the
 * cached APK or downloads it while a second dialog shows progress. The constructor runs updateView
 * to fill the prompt. onUpdateClick then hands the task to the shared DownloadManager with
 * downloadCallback. That callback's onStart builds the progress dialog, which onSuccess and
 * onError later close. The forceUpdate flag shapes several steps: it adds a warning line to the
 * title, makes the exit button quit the app, and hides the progress dialog's cancel icon.
 */
package com.bellebex.youyi.ui.view.dialog;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.uitls.FileUtils;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.threelib.download.ApkDownloadTask;
import com.bellebex.youyi.threelib.download.DownloadManager;
import com.bellebex.youyi.threelib.callback.ResultCallback;
import com.pelritra.library.color.DensityUtil;

import java.io.File;

public class UpdateDialog {

    /**
     * May be null, in which case updateView falls back to the text fields; onUpdateClick and the
     * download handlers read its file path.
     */
    private ApkDownloadTask updateInfo;
    private UpdateListener listener;
    public ButtonListener rightListener;
    public ButtonListener leftListener;
    private Context context;
    private Dialog dialog;
    /**
     * Created anew by showProgress each time a download starts, and null until then.
     */
    private Dialog progressDialog;
    private ProgressBar progressBar;
    /**
     * Read only by updateView as the fallback title and content and as button labels; no code here
     * assigns them, so the buttons keep their layout visibility and text.
     */
    private String versionText, contentText, cancelText, okText;
    private TextView titleView, contentView, tipsView;
    private Button cancelButton, okButton;
    /**
     * When true the user cannot opt out: declining exits the app, and a started download cannot be
     * stopped from the progress dialog.
     */
    private boolean forceUpdate;

    public UpdateDialog(Context context, ApkDownloadTask updateInfo, boolean forceUpdate){
        this.updateInfo = updateInfo;
        this.forceUpdate = forceUpdate;
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void initView(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        this.context = context;
        final View v = inflater.inflate(R.layout.dialog_update, null);
        Drawable drawable = context.getResources().getDrawable(R.drawable.bg_dialog_info);
        v.setBackground(drawable);
        titleView = v.findViewById(R.id.title);
        contentView = v.findViewById(R.id.tv_check_update);
        tipsView = v.findViewById(R.id.update_contenttips);
        cancelButton = v.findViewById(R.id.cancel_udapter);
        okButton = v.findViewById(R.id.ok_udapter);
        dialog = new Dialog(context, R.style.CircularDialog);
        dialog.setContentView(v);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dp2px(context, 300.0F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.getWindow().setAttributes(lp);
        updateView();
    }

    /**
     * With a task, the title is the new-version heading followed by its version, so version 2.1
     * gives that heading plus 2.1. A forced update appends a second line warning that cancelling
     * blocks normal use, and the content shows the task description. Without a task, the title and
     * content are hidden unless their fallback texts are set.
     */
    private void updateView() {
        if ( updateInfo != null ) {
            if ( forceUpdate ) {
                titleView.setText("检测到新版本:" + updateInfo.getVersion() + "\n取消更新将不能正常使用");
            } else {
                titleView.setText("检测到新版本:" + updateInfo.getVersion());
            }
            contentView.setText("内容：\n" + updateInfo.getDescription());
        } else {
            if (!TextUtils.isEmpty(versionText)) {
                if ( forceUpdate ) {
                    titleView.setText("检测到新版本:" + versionText + "\n取消更新将不能正常使用");
                } else {
                    titleView.setText("检测到新版本:" + versionText);
                }
                titleView.setVisibility(View.VISIBLE);
            }else titleView.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(contentText)) {
                contentView.setVisibility(View.VISIBLE);
                contentView.setText(contentText);
            }else contentView.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(cancelText)) {
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(cancelText);
        }
        // Handlers attach only to buttons visible at this point, so the layout's visibility
        // decides whether a button responds at all.
        if(cancelButton.getVisibility() == View.VISIBLE){
            cancelButton.setOnClickListener(this::onExitClick);
        }
        if (!TextUtils.isEmpty(okText)) {
            okButton.setVisibility(View.VISIBLE);
            okButton.setText(okText);
        }
        if(okButton.getVisibility() == View.VISIBLE) {
            okButton.setOnClickListener(this::onUpdateClick);
        }
    }

    /**
     * For a forced update, declining exits the whole app through ActivityStack; the dialog is
     * dismissed either way.
     */
    private void onExitClick(View v) {
        if ( forceUpdate ){
            ActivityStack.getInstance().exitApp(context);
        }
        dismiss();
    }

    /**
     * The cached file is installed only if it exists and DeviceUtils2 reports it as a usable APK.
     * An existing but unusable file is deleted first so the new download starts from nothing. The
     * prompt is dismissed right after, whether installing or downloading, and progress moves to
     * the separate dialog.
     */
    private void onUpdateClick(View v) {
        // Install the cached APK if it is usable, otherwise download it again
        File file = new File(updateInfo.getFilePath());
        if (file.exists()) {
            if (DeviceUtils2.isApkAvailable(context, updateInfo.getFilePath())) {
                DeviceUtils2.installApk(context,updateInfo.getFilePath());
            } else {
                FileUtils.deleteFile(file);
                updateInfo.setListener(downloadCallback);
                DownloadManager.getInstance().startDownload(updateInfo);
            }
        } else {
            updateInfo.setListener(downloadCallback);
            DownloadManager.getInstance().startDownload(updateInfo);
        }
        dismiss();

    }

    /**
     * Replaces the tips text with a warning that downloading on the current network will incur
     * data charges; the caller decides when to show it.
     */
    public void showDataWarning() {
        tipsView.setText("重要提示:当前网络环境下载将产生流量费用！");
    }

    public void setOnClickListener(UpdateListener listener){
        this.listener = listener;

    }

    public void setOnRightClickListener(ButtonListener listener){
        this.rightListener = listener;
    }

    public void setOnLeftClickListener(ButtonListener listener){
        this.leftListener = listener;
    }

    public void show(){
        if(dialog != null && !dialog.isShowing()) dialog.show();
    }

    public void dismiss(){
        if(dialog != null) dialog.dismiss();
    }

    public void setOndismissListener(DialogInterface.OnDismissListener listener){
        dialog.setOnDismissListener(listener);
    }

    /**
     * onSuccess and onError close progressDialog, which exists only after onStart has called
     * showProgress, so these handlers rely on onStart arriving first.
     */
    ResultCallback<ApkDownloadTask> downloadCallback = new ResultCallback<ApkDownloadTask>() {
        @Override
        public void onSuccess(ApkDownloadTask t) {
            progressDialog.cancel();
            DeviceUtils2.installApk(context,t.getFilePath());
        }

        @Override
        public void onStart() {
            showProgress();
        }

        @Override
        public void onFinish() {
        }

        @Override
        public void onError(Throwable throwable) {
            super.onError(throwable);
            // Deleting the partial file means the next onUpdateClick takes the missing-file branch
            // and downloads again, instead of checking a broken file.
            FileUtils.deleteFile(new File(updateInfo.getFilePath()));
            ToastUtils.show(context,"下载失败:"+throwable.toString());
            progressDialog.cancel();
        }

        @Override
        public void onProgress(long current, long total) {
            // Casting to float before dividing avoids integer division: 512 of 2048 bytes gives
            // 0.25 × 100 = 25, which is then truncated to an int percent.
            int progress = (int) ((float) current / total * 100);
            progressBar.setProgress(progress);
        }
    };

    /**
     * Builds a fresh, non-cancelable progress dialog 300dp wide and shows it immediately. For
     * forced updates the close icon is hidden so the download cannot be abandoned; otherwise the
     * icon runs onCancelClick.
     */
    public void showProgress() {
        LayoutInflater inflater = LayoutInflater.from(context);
        final View dapterView = inflater.inflate(R.layout.softupdate_progress, null);
        progressBar = dapterView.findViewById(R.id.update_progress);
        ImageView cancelDapterImg = dapterView.findViewById(R.id.udapter_cancel);
        progressDialog = new Dialog(context, R.style.CircularDialog);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = DensityUtil.dp2px(context, 300.0F);
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        progressDialog.setContentView(dapterView);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setAttributes(lp);
        progressDialog.show();
        if ( !forceUpdate ) {
            cancelDapterImg.setOnClickListener(this::onCancelClick);
        } else {
            cancelDapterImg.setVisibility(View.GONE);
        }
    }

    /**
     * Closes the progress dialog, removes the partial file and calls stopAll on the shared
     * DownloadManager rather than cancelling only this task. The prompt was already dismissed in
     * onUpdateClick, so nothing of this flow remains on screen.
     */
    private void onCancelClick(View v) {
        progressDialog.dismiss();
        FileUtils.deleteFile(new File(updateInfo.getFilePath()));
        DownloadManager.getInstance().stopAll();
    }

    public interface UpdateListener{

    }

    public interface ButtonListener{

    }
}
