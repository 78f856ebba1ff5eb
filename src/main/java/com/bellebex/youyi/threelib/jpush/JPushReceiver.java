/*
 * Handles JPush broadcast intents by action. Custom messages of push type "02" are rebroadcast as
 * DATA_REFRESH for an in-app refresh. Other custom messages, and received notifications that have
 * both alert text and extras, are parsed into a NotificationBean, timestamped, stored through
 * NotificationDao and possibly announced by voice. Opening a notification starts the notice list
 * when logged in with parsed extras, and otherwise the welcome screen. Registration, rich-push and
 * connection intents are ignored.
 */
package com.bellebex.youyi.threelib.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.NotificationBean;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.greendao.NotificationDao;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.Logger;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.common.uitls.ToastUtils;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.NoticesActivity;
import com.bellebex.youyi.ui.activity.start.WelcomeActivity;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * desc ：极光推送
 */

public class JPushReceiver extends BroadcastReceiver {

    private final String tag = "JIGUANG-JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            // 注册事件不做处理
        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Logger.logVerbose(tag, "自定义消息:" + bundle.getString("cn.jpush.android.MESSAGE"));
            String msg = bundle.getString("cn.jpush.android.MESSAGE");
            QueryTransStatus  queryTransStatus = GsonUtil.gsonToObject(msg,QueryTransStatus.class) ;
            // Type "02" messages are not stored; receivers of DATA_REFRESH get the raw JSON under
            // "msg".
            if (queryTransStatus != null && queryTransStatus.getPushMsgType() != null && queryTransStatus.getPushMsgType().equals("02")){
                Intent intent1 = new Intent("DATA_REFRESH");
                intent1.putExtra("msg",msg);
                context.sendBroadcast(intent1);
            }else {
                // Any other custom message is stored with the whole message as its extras JSON,
                // and with empty content and title.
                saveNotification(context,bundle.getString("cn.jpush.android.MESSAGE"),"" ,"");
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            String title = bundle.getString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE");
            String message = bundle.getString("cn.jpush.android.ALERT");
            String extra = bundle.getString("cn.jpush.android.EXTRA");//自定义参数

            Logger.logVerbose(tag,"PushReceivedPushReceived");
            Logger.logVerbose(tag,"PushNotificationId"+notifactionId);
            Logger.logVerbose(tag,"PushTitle"+title);
            Logger.logVerbose(tag,"PushMessage"+message);
            Logger.logVerbose(tag,"PushExtra"+extra);

            Logger.logVerbose(tag, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId+"\n" + "title=="+title + "\n message==" + message + "\n" + "extras=" + extra);
            // Uses a non-short-circuit OR, but the result is the same: storing needs both the
            // alert text and the extras to be non-empty.
            if(!(StringUtils.isEmpty(message) | StringUtils.isEmpty(extra))) {
                saveNotification(context, extra, message, title);
            }
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {//用户点击通知
            String message = bundle.getString("cn.jpush.android.ALERT");
            String extra = bundle.getString("cn.jpush.android.EXTRA");//自定义参数
            Logger.logVerbose("PushOpened","PushOpened");
            Logger.logVerbose("PushMessage",message);
            Logger.logVerbose("PushExtra",extra);

            NotificationBean extraBean = null;
            // Extras are parsed here only to choose which screen to open; a null bean means the
            // extras were empty or parsed to null.
            if (!StringUtils.isEmpty(extra)) {
                extraBean = GsonUtil.gsonToObject(extra,NotificationBean.class);
                Log.i("PushTrace","extras 不为空") ;
            }

            if (AppConfig.loggedIn){
               //登录状态

                if (extraBean != null){
                    //打开消息中心
                    Log.i("PushTrace","登录状态 进入消息中心") ;
                    Intent i = new Intent(context, NoticesActivity.class);
                    // NEW_TASK is required to start an activity from a receiver's non-activity
                    // context; CLEAR_TOP clears any activities above an existing instance of the
                    // target.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);

                }else {
                    Log.i("PushTrace","登录状态 但是通知实体是空") ;

                }

            }else {
                if (extraBean != null) {
                    //未登录状态打开app

                    Log.i("PushTrace","未登录 实体不为空  打开app") ;
                    Intent i = new Intent(context, WelcomeActivity.class);
                    // Passes the alert text to the welcome screen under the "notificationBean"
                    // key.
                    i.putExtra("notificationBean", message);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                    context.startActivity(i);

                } else {

                    Log.i("PushTrace","未登录 打开app 实体是空") ;
                    Intent i = new Intent(context, WelcomeActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(i);
                }
            }
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            // 不做处理
        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            // 不做处理
        }
    }


    /**
     * 保存信息并插入到notice
     */
    private NotificationBean saveNotification(Context context,String extras,String msgContent,String title) {
        // Returns null and stores nothing when the extras do not parse to a bean. Otherwise it
        // fills in the title, the content (empty rather than null) and the current time, then
        // inserts the bean.
        NotificationBean notificationBean = GsonUtil.gsonToObject(extras, NotificationBean.class);
        if (notificationBean != null){
            // Push time is written as a dotted date with 24-hour time, in the device's default
            // time zone.
            SimpleDateFormat format = new SimpleDateFormat( "yyyy.MM.dd HH:mm:ss");
            long time = System.currentTimeMillis() ;
            String pushTime = format.format(new Date(time));
            notificationBean.setTitle(title);
            notificationBean.setMsgContent(StringUtils.isEmpty(msgContent) ? "" : msgContent);
            notificationBean.setPushTime(pushTime);
            NotificationDao.insert(notificationBean);
            // Playback runs only after the insert, so the notice is already stored whatever
            // playAudio does.
            playAudio(context,notificationBean,msgContent);
        }
        return notificationBean;
    }

    /**
     * Speaks msgContent only for push type "12" and only when the per-merchant audio switch is on.
     * The merchant number comes from the loaded merchant details, or from the push alias when no
     * details are loaded.
     */
    private void playAudio(Context context,NotificationBean notificationBean,String msgContent){
        if (notificationBean.getPushMsgType() != null ) {
            if (notificationBean.getPushMsgType().equals("12")) {
                try {
                    String mchntNo ;
                    if (AppConfig.merchantDetail == null){
                        mchntNo = notificationBean.getPushAlias();
                    } else {
                        mchntNo = AppConfig.merchantDetail.getMerchantNo();
                    }
                    // Without a merchant number there is no switch key to read, so nothing is
                    // played.
                    if (StringUtils.isEmpty(mchntNo)) return;
                    // The switch key is the merchant number followed by a fixed suffix, so each
                    // merchant has its own setting.
                    boolean switchButton = ChanJetApplication.accountStore.getBoolean(mchntNo + "sp_audio_switch_suffix");
                    if(switchButton) {
                        com.yzy.voice.VoicePlayer.with(context.getApplicationContext()).play(StringUtils.toVoiceText(msgContent));
                    }
                } catch (Exception e) {
                    // Any failure in the lookup or playback is shown as a toast instead of being
                    // thrown from the receiver.
                    ToastUtils.show(context,e.getMessage());
                }
            }
        }
    }
}
