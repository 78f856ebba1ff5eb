/*
 * Shows one notice in detail, reading the "tag" boolean extra to decide whether the "official"
 * extra is a NotificationBean or an OfficialListBean announcement. For a notification, its
 * msgNotice JSON is parsed with Gson into a NotificationDetail, and buildNoticeTexts picks the
 * title and body by push message type. An announcement supplies its own title, body and creation
 * time. A missing extra leaves the views as laid out.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.NotificationBean;
import com.bellebex.youyi.common.bean.NotificationDetail;
import com.bellebex.youyi.common.bean.OfficialListBean;
import com.bellebex.youyi.common.uitls.DateUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.ui.view.TopView;
import com.google.gson.Gson;

public class OfficialDetailsActivity extends BaseActivity {
  private TopView topView;
  private TextView titleView;
  private TextView addressView;
  private TextView contentView;
  private TextView dateView;
  private TextView returnBackView;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_officialdetail);
    initViews();
    bindData();
  }

  private void initViews() {
    topView = findViewById(R.id.title);
    topView.init(this, true);
    titleView = findViewById(R.id.title1);
    addressView = findViewById(R.id.address);
    contentView = findViewById(R.id.content);
    dateView = findViewById(R.id.date);
    returnBackView = findViewById(R.id.return_back);
  }

  private void bindData() {
    // Defaults to false, so any caller that omits "tag" is treated as sending an official
    // announcement.
    boolean isNotificationDetail = getIntent().getBooleanExtra("tag", false);
    if (isNotificationDetail) {
      NotificationBean notification = (NotificationBean) getIntent().getSerializableExtra("official");
      if (notification == null) {
        return;
      }
      // Only types 08 through 11 read the parsed detail; the other types take the body from
      // msgContent.
      NotificationDetail notificationDetail = new Gson().fromJson(notification.getMsgNotice(), NotificationDetail.class);
      String[] texts = buildNoticeTexts(notification, notificationDetail);
      topView.setTitleText(texts[0]);
      // Notifications carry their type as the page title, so the separate title line is hidden.
      titleView.setVisibility(View.GONE);
      addressView.setText("尊敬的用户您好！");
      contentView.setText(texts[1]);
      dateView.setText(notification.getPushTime());
    } else {
      OfficialListBean official = (OfficialListBean) getIntent().getSerializableExtra("official");
      if (official == null) {
        return;
      }
      topView.setTitleText("官方公告");
      titleView.setText(official.getAnnounceTitle());
      addressView.setText("尊敬的用户您好！");
      // The eight leading spaces act as a first-line indent; the notification bodies built below
      // use the same prefix.
      contentView.setText("        " + official.getAnnounceContent());
      // The creation time is expected as "yyyy-MM-dd HH:mm:ss" and is shown at day level as
      // "yyyy.MM.dd".
      dateView.setText(DateUtils.convertDateFormat(official.getCreateTime(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
    }
  }

  /**
   * Returns a two-element array: index 0 is the page title and index 1 the body. A type that
   * matches no case leaves both entries null.
   */
  private String[] buildNoticeTexts(NotificationBean notification, NotificationDetail detail) {
    String[] texts = new String[2];
    switch (notification.getPushMsgType()) {
      case "13":
        texts[0] = "提现";
        texts[1] = "        " + notification.getMsgContent();
        break;
      case "12":
        texts[0] = "碰一碰收款";
        texts[1] = "        " + notification.getMsgContent();
        break;
      case "11":
        texts[0] = "碰一碰申请";
        // For types 08 to 11 a non-empty template from the detail wins; only when it is empty is
        // the body assembled from the detail's other fields.
        if (StringUtils.isEmpty(detail.getMsgTemplate())) {
          String content = "        您的商户" + detail.getServerProviderNo() + "发起了碰一碰申请，请及时处理，云帆！";
          texts[1] = content;
        } else {
          texts[1] = "        " + detail.getMsgTemplate();
        }
        break;
      case "10":
        texts[0] = "收回通知";
        if (StringUtils.isEmpty(detail.getMsgTemplate())) {
          String content = "        您的商户手机号为" + detail.getMobileMask() + "已超过48小时未实名，展业码已退回到您的账户，云帆！";
          texts[1] = content;
        } else {
          texts[1] = "        " + detail.getMsgTemplate();
        }
        break;
      case "09":
        texts[0] = "采购通知";
        if (StringUtils.isEmpty(detail.getMsgTemplate())) {
          String content = "        您的下级创客" + detail.getCompanyName() + "于" + detail.getPostTime() + "成功采购" + detail.getQuantity() + "个展业码，云帆！";
          texts[1] = content;
        } else {
          texts[1] = "        " + detail.getMsgTemplate();
        }
        break;
      case "08":
        texts[0] = "撤回通知";
        if (StringUtils.isEmpty(detail.getMsgTemplate())) {
          String content = "        您的上级创客" + detail.getCompanyName() + "撤回了" + detail.getQuantity() + "个展业码，云帆！";
          texts[1] = content;
        } else {
          texts[1] = "        " + detail.getMsgTemplate();
        }
        break;
      case "07":
        texts[0] = "调拨通知";
        texts[1] = "        " + notification.getMsgContent();
        break;
      case "06":
        texts[0] = "开通申请";
        texts[1] = "        " + notification.getMsgContent();
        break;
      case "05":
        texts[0] = "身份证到期提醒";
        texts[1] = "        " + notification.getMsgContent();
        break;
      case "04":
        texts[0] = "昨日收益";
        texts[1] = "        " + notification.getMsgContent();
        break;
    }
    return texts;
  }
}
