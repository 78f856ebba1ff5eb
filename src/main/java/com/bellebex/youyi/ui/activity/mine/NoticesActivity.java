/*
 * Shows notices in two tabs that share one ListView and one RefreshLayout: the system tab reads
 * the current merchant's notifications from NotificationDao, and the official tab fetches
 * announcements through NetWorks.FindHsyAnnounce. Switching tabs swaps the adapter and sets
 * currentTab, which item clicks, pull-to-refresh and load-more check to pick their source. Both
 * tabs open OfficialDetailsActivity, and the "tag" extra tells it which kind of item it received.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.NotificationBean;
import com.bellebex.youyi.common.bean.OfficialListBean;
import com.bellebex.youyi.common.greendao.NotificationDao;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.NotificationListAdapter;
import com.bellebex.youyi.ui.adapter.OfficialNoticeAdapter;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class NoticesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, RefreshLayout.OnLoadListener {
  private TopView topView;
  private TextView systemNoticeText;
  private TextView officialNoticeText;
  private ImageView redSystemDot;
  private ImageView redOfficialDot;
  private RefreshLayout refreshLayout;
  private ListView listView;
  private NotificationListAdapter notificationAdapter;
  private OfficialNoticeAdapter officialAdapter;
  /**
   * currentTab starts at 0, so the system tab is active when the screen opens.
   */
  private final int systemTabType = 0;
  private final int officialTabType = 1;
  /**
   * Paging state used only by the official tab: onLoad advances currentPage and checks it against
   * totalPages, and resetAndReload sets it back to 1.
   */
  private int currentPage = 1;
  private int totalPages = 0;
  private int currentTab = 0;
  private List<NotificationBean> notifications = new ArrayList<>();
  private List<OfficialListBean> officialNotices = new ArrayList<>();
  private View systemNoticeIcon;
  private View officialNoticeIcon;
  // Ends the footer loading state a moment after "load finished" was shown
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      refreshLayout.setLoading(false);
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_notices);
    initViews();
    loadSystemNotices();
  }

  private void initViews() {
    topView = findViewById(R.id.title);
    topView.setOnclick(this);
    topView.setOkSubmitOnclick(this);
    systemNoticeText = findViewById(R.id.tv_system_notice);
    redSystemDot = findViewById(R.id.iv_red_system_notice);
    officialNoticeText = findViewById(R.id.tv_official_notice);
    redOfficialDot = findViewById(R.id.iv_red_official_notice);
    refreshLayout = findViewById(R.id.list_refresh);
    listView = findViewById(R.id.listView);
    systemNoticeIcon = findSystemNoticeIcon();
    officialNoticeIcon = findOfficialNoticeIcon();
    systemNoticeText.setOnClickListener(this);
    officialNoticeText.setOnClickListener(this);
    refreshLayout.setColorSchemeResources(R.color.main_color);
    refreshLayout.setOnRefreshListener(this);
    refreshLayout.setOnLoadListener(this);
    officialAdapter = new OfficialNoticeAdapter(this, officialNotices);
    notificationAdapter = new NotificationListAdapter(this, notifications);
    // Adding a footer before setAdapter and removing it right after makes the ListView wrap its
    // adapter, so a footer can still be attached later; older Android versions only allowed
    // footers added before setAdapter.
    View footerView = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
    listView.addFooterView(footerView);
    listView.setAdapter(notificationAdapter);
    listView.removeFooterView(footerView);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Only turns the system dot on; a single unread notification is enough, and only the
    // mark-all-read action hides the dot again.
    if (notifications != null && notifications.size() > 0) {
      for (NotificationBean notification : notifications) {
        if (!notification.getRead()) {
          redSystemDot.setVisibility(View.VISIBLE);
          break;
        }
      }
    }
  }

  private void loadSystemNotices() {
    // With no merchant details there is no merchant number to query, so the list keeps what it
    // showed before.
    if (AppConfig.merchantDetail == null) {
      return;
    }
    // This list is the one openNotification and markAllAsRead change in place, and setting the
    // adapter again also switches the ListView back from the official adapter.
    notifications = NotificationDao.queryByMerchantNo(AppConfig.merchantDetail.getMerchantNo());
    notificationAdapter.setNotifications(notifications);
    listView.setAdapter(notificationAdapter);
    notificationAdapter.setOnItemClickListener((v, position) -> openNotification(v, position));
  }

  private void openNotification(View v, int position) {
    // The listener stays attached after a tab switch, so the tab check stops clicks from acting
    // while official notices are shown; a position of -1 is ignored.
    if (position == -1 || currentTab != systemTabType) {
      return;
    }
    notifications.get(position).setRead(true);
    NotificationDao.update(notifications.get(position));
    // Rebinds just this notification's visible row so its read state shows without reloading the
    // list.
    refreshNotificationItem(notifications.get(position));
    // "tag" set to true tells OfficialDetailsActivity to read the extra as a NotificationBean.
    startActivity(new Intent(NoticesActivity.this, OfficialDetailsActivity.class)
      .putExtra("official", notifications.get(position))
      .putExtra("tag", true));
  }

  @Override
  public void onClick(View v) {
    if (ClickUtils.isFastClick(v.getId())) {
      return;
    }
    switch (v.getId()) {
      case R.id.back:
        finish();
        break;
      case R.id.ok_submit:
        onMarkAllReadClick();
        break;
      case R.id.tv_system_notice:
        systemNoticeText.setTextColor(getResources().getColor(R.color.red_light));
        officialNoticeText.setTextColor(getResources().getColor(R.color.text_black333));
        systemNoticeIcon.setVisibility(View.VISIBLE);
        officialNoticeIcon.setVisibility(View.GONE);
        // currentTab changes before loading so the click, refresh and load handlers already see
        // the new tab.
        currentTab = systemTabType;
        loadSystemNotices();
        break;
      case R.id.tv_official_notice:
        systemNoticeText.setTextColor(getResources().getColor(R.color.text_black333));
        officialNoticeText.setTextColor(getResources().getColor(R.color.red_light));
        systemNoticeIcon.setVisibility(View.GONE);
        officialNoticeIcon.setVisibility(View.VISIBLE);
        currentTab = officialTabType;
        listView.setAdapter(officialAdapter);
        loadOfficialNotices();
        break;
    }
  }

  private void onMarkAllReadClick() {
    // Both dots are hidden, but only system notifications are marked read and saved.
    redSystemDot.setVisibility(View.GONE);
    redOfficialDot.setVisibility(View.GONE);
    markAllAsRead();
  }

  private void markAllAsRead() {
    for (NotificationBean notification : notifications) {
      notification.setRead(true);
    }
    // All rows are saved in one updateAll call, and the same list goes back to the adapter so it
    // picks up the change.
    NotificationDao.updateAll(notifications);
    notificationAdapter.setNotifications(notifications);
  }

  private void loadOfficialNotices() {
    // onCompleted and onError both stop the pull and load-more indicators, so they end whether the
    // request succeeds or fails.
    NetWorks.FindHsyAnnounce(null, this, new CommDataObserver<CommonData>(this) {
      @Override
      public void onCompleted() {
        if (refreshLayout.isRefreshing()) {
          refreshLayout.setRefreshing(false);
        }
        if (refreshLayout.isLoading()) {
          refreshLayout.setLoading(false);
        }
      }

      @Override
      public void onError(Throwable e) {
        if (refreshLayout.isRefreshing()) {
          refreshLayout.setRefreshing(false);
        }
        if (refreshLayout.isLoading()) {
          refreshLayout.setLoading(false);
        }
      }

      @Override
      public void onSuccess(CommonData data) {
        // Only a response code equal to AppConfig.channel is used; any other code leaves the list
        // as it was.
        if (AppConfig.channel.equals(data.getCode())) {
          // The parsed list replaces officialNotices, and the item listener reads that field, so
          // clicks map to the rows now shown.
          officialNotices = GsonUtil.gsonToObjectList(data, OfficialListBean.class);
          officialAdapter.setData(officialNotices);
          if (officialNotices.size() > 0) {
            officialAdapter.setOnItemClickListener(new OfficialNoticeAdapter.OnItemClickListener() {
              @Override
              public void onItemClick(View v, int position) {
                if (position == -1 || currentTab != officialTabType) {
                  return;
                }
                startActivity(new Intent(NoticesActivity.this, OfficialDetailsActivity.class)
                  .putExtra("official", (Serializable) officialNotices.get(position)));
              }
            });
          } else {
            showToast("暂无数据");
          }
        }
      }
    });
  }

  @Override
  public void onRefresh() {
    // System notices are read from the local database, so the indicators stop at once; the
    // official tab restarts from page one over the network.
    if (currentTab == systemTabType) {
      if (refreshLayout.isRefreshing()) {
        refreshLayout.setRefreshing(false);
      }
      if (refreshLayout.isLoading()) {
        refreshLayout.setLoading(false);
      }
      loadSystemNotices();
    } else {
      resetAndReload();
    }
  }

  @Override
  public void onLoad() {
    if (currentTab == systemTabType) {
      if (refreshLayout.isRefreshing()) {
        refreshLayout.setRefreshing(false);
      }
      if (refreshLayout.isLoading()) {
        refreshLayout.setLoading(false);
      }
    } else {
      // Example: with totalPages 3 and currentPage 2, the page becomes 3 and a request is sent;
      // the next pull makes it 4, past 3, so the footer shows the finished text and the handler
      // ends loading one second later.
      currentPage++;
      if (totalPages >= currentPage) {
        refreshLayout.setListViewFooterText("正在加载 ...");
        loadOfficialNotices();
      } else {
        refreshLayout.setListViewFooterText("加载完成");
        handler.sendEmptyMessageDelayed(0, 1000);
      }
    }
  }

  private void resetAndReload() {
    // Clearing the list and adapter first keeps old rows from showing while page one loads.
    currentPage = 1;
    officialNotices.clear();
    officialAdapter.setData(officialNotices);
    loadOfficialNotices();
  }

  private View findSystemNoticeIcon() {
    return findViewById(R.id.iv_system_notice);
  }

  private View findOfficialNoticeIcon() {
    return findViewById(R.id.iv_official_notice);
  }

  private void refreshNotificationItem(NotificationBean notification) {
    // Visible positions map to children by offset: with rows 5 to 9 on screen and the notification
    // at 7, its view is child 2, and getView rebinds that existing view in place.
    int firstVisiblePosition = listView.getFirstVisiblePosition();
    int lastVisiblePosition = listView.getLastVisiblePosition();
    for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
      NotificationBean visibleItem = (NotificationBean) listView.getItemAtPosition(i);
      if (visibleItem.getId() == notification.getId()) {
        View visibleView = listView.getChildAt(i - firstVisiblePosition);
        notificationAdapter.updateNotification(i, notification);
        notificationAdapter.getView(i, visibleView, listView);
      }
    }
  }
}
