/*
 * Drives the app's home tab. It shows today's transaction totals, a looping banner with indicator
 * dots, and tiles that open other screens. The root view is inflated once and reused. Creating it
 * starts a merchant-detail query whose callback chains into a supply-status query. That query
 * stores the onboarding status in the static supplyCheckStatus, which gates tile navigation and
 * can raise prompt dialogs. Each resume re-queries today's totals and the membership status.
 */
package com.bellebex.youyi.ui.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.CountTransInfo;
import com.bellebex.youyi.common.bean.MemberStatusBean;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DateUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.HtmlViewActivity;
import com.bellebex.youyi.ui.activity.UseBooksActivity;
import com.bellebex.youyi.ui.activity.UseNewContentActivity;
import com.bellebex.youyi.ui.activity.UserAgreement1Activity;
import com.bellebex.youyi.ui.activity.auth.AddCardInfoHandActivity;
import com.bellebex.youyi.ui.activity.homepage.OrderActivity;
import com.bellebex.youyi.ui.activity.mine.MemberBuyActivity;
import com.bellebex.youyi.ui.activity.mpos.DeviceListActivity;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * Serves as both the banner's page-change listener and the tiles' click listener, so a single
 * onClick switch routes every tile id.
 */
public class HomePageFragment extends BaseFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private ViewPager guideViewPager;
    private ViewGroup guidePointLayout;
    private ImageView pointView;
    private ImageView[] pointViews;
    /**
     * Cached root view, reused across onCreateView calls so the banner, dots and listeners are
     * built only once.
     */
    private View v;
    private TextView totalAmountView, totalCountView;
    /**
     * Its length sets the adapter's modulo, the number of dots and the pager's start page.
     */
    private int[] bannerImages = new int[]{R.mipmap.home_banner9};
    /**
     * Stays 0 until a member-status query succeeds, and is sent as the "isMember" extra by
     * startTitledActivity.
     */
    private int memberFlag = 0;
    /**
     * 0未提交 1审核中 2已通过 3失败
     */
    public static String supplyCheckStatus = "0";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating only on the first call means later calls keep the existing views, and the
        // merchant query in initProgressDialog runs once per fragment instance.
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_home_page, container, false);

            initViews(v);

            initProgressDialog();
        }
        // A view may have only one parent, so the cached view is detached from its old container
        // before the system adds it to the new one; adding it while still attached would throw
        // IllegalStateException.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null) {
            parent.removeView(v);
        }
        return v;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Page time is tracked only while the fragment is shown and user-visible, matching the
        // start call made in onResume.
        if (!isHidden() && getUserVisibleHint())
            AnalyticsTracker.trackPageEnd("首页");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint())
            AnalyticsTracker.trackPageStart("首页");
        // These refresh on every resume, so returning from another screen shows current totals and
        // membership.
        loadTransInfo();
        loadMemberStatus();
    }

    /** memberFlag (1 while a membership runs) for 会员卡's "isMember"; read on each resume, so a purchase counts. */
    private void loadMemberStatus() {
        NetWorks.MemberStatusQuery(null, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                // On any code other than "00", memberFlag keeps its previous value.
                if ("00".equals(data.getCode())) {
                    MemberStatusBean statusBean = GsonUtil.gsonToObject(data, MemberStatusBean.class);
                    memberFlag = statusBean == null ? 0 : statusBean.getStatus();
                }
            }
        });
    }

    /**
     * The merchant-detail result itself is ignored; its arrival only triggers the supply-status
     * query.
     */
    private void onRefreshRequired(Object result) {
        loadSupplyStatus();
    }

    /**
     * No dialog is created here; this starts the merchant-detail query, which leads to
     * loadSupplyStatus. A synchronous exception is only printed, so the view still appears and
     * supplyCheckStatus keeps its previous value.
     */
    private void initProgressDialog() {
        try {
            HomePageFragment activity = this;
            AccountApi.getInstance().queryMerchantDetail(getActivity(),activity::onRefreshRequired);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * The dots must exist before setCurrentItem, because selecting a page calls onPageSelected,
     * which indexes pointViews; initGuidePoints reads the field v, assigned in onCreateView before
     * this call.
     */
    private void initViews(View v) {
        initGuidePoints();
        guideViewPager = v.findViewById(R.id.guide_vp);
        guideViewPager.setAdapter(new BannerAdapter(bannerImages));
        guideViewPager.addOnPageChangeListener(this);
        // Starting at length*100 (100 with one image) lets the user swipe backward as well as
        // forward through the Integer.MAX_VALUE virtual pages.
        guideViewPager.setCurrentItem(bannerImages.length * 100);

        v.findViewById(R.id.home_get_mon).setOnClickListener(this);
        v.findViewById(R.id.home_jinrong).setOnClickListener(this);
        v.findViewById(R.id.home_device).setOnClickListener(this);
        v.findViewById(R.id.home_nfc).setOnClickListener(this);
        v.findViewById(R.id.home_withdrawcard).setOnClickListener(this);
        v.findViewById(R.id.pro_).setOnClickListener(this);
        v.findViewById(R.id.tan_).setOnClickListener(this);

        totalAmountView = v.findViewById(R.id.total_int);
        totalCountView = v.findViewById(R.id.total_num);
    }

    /**
     * Start and end dates are both today as yyyy-MM-dd, so the totals cover today only.
     */
    private void loadTransInfo() {
        //创建hashmap
        Map<String, String> parameter = new HashMap<>();
        //时间
        parameter.put("transDateStart", DateUtils.formatNow("yyyy-MM-dd"));
        parameter.put("transDateEnd", DateUtils.formatNow("yyyy-MM-dd"));

        NetWorks.CountTransInfo(parameter, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onError(Throwable e) {
                // On failure both figures are reset to zero rather than left as they were.
                totalAmountView.setText("0.00");
                totalCountView.setText("0");
            }

            @Override
            public void onSuccess(CommonData baseCommonBean) {
                // On any other code the two views keep their current text.
                if ("00".equals(baseCommonBean.getCode())) {
                    CountTransInfo transInfo = GsonUtil.gsonToObject(baseCommonBean, CountTransInfo.class);
                    // Empty amounts count as "0.00". BigDecimal sums exactly and keeps the largest
                    // scale, so "12.50"+"3.25"+"0.00"+"0.00" shows as "15.75".
                    BigDecimal quicktotalAmount = new BigDecimal(StringUtils.isEmpty(transInfo.getQuicktotalAmount()) ? "0.00" : transInfo.getQuicktotalAmount());
                    BigDecimal postotalAmount = new BigDecimal(StringUtils.isEmpty(transInfo.getPostotalAmount()) ? "0.00" : transInfo.getPostotalAmount());
                    BigDecimal qrcodetotalAmount = new BigDecimal(StringUtils.isEmpty(transInfo.getQrcodetotalAmount()) ? "0.00" : transInfo.getQrcodetotalAmount());//扫码 0.00 交易金额
                    BigDecimal nfcConsumeTotalAmount = new BigDecimal(StringUtils.isEmpty(transInfo.getNfcConsumeTotalAmount()) ? "0.00" : transInfo.getNfcConsumeTotalAmount());
                    BigDecimal totalAmount = quicktotalAmount.add(postotalAmount).add(qrcodetotalAmount).add(nfcConsumeTotalAmount);//总计
                    totalAmountView.setText(totalAmount.toString());

                    // Each count falls back to "0" when empty.
                    long totalCount = Long.valueOf(StringUtils.isEmpty(transInfo.getQuicktotalCount()) ? "0" : transInfo.getQuicktotalCount()) + Long.valueOf(StringUtils.isEmpty(transInfo.getQrcodetotalCount()) ? "0" : transInfo.getQrcodetotalCount()) +
                            Long.valueOf(StringUtils.isEmpty(transInfo.getPostotalCount()) ? "0" : transInfo.getPostotalCount()) + Long.valueOf(StringUtils.isEmpty(transInfo.getNfcConsumeTotalCount()) ? "0" : transInfo.getNfcConsumeTotalCount());
                    totalCountView.setText(totalCount + "");
                }
            }
        });
    }

    /**
     * When isAuthorized returns false, nothing opens and its toast is the only feedback.
     */
    private void startIfAuthorized(Class clazz) {
        if (isAuthorized(this)) {
            startTitledActivity(clazz);
        }
    }

    /** Whether the merchant's onboarding has passed; if not, page tells why (the 我的 page's gate too). */
    static boolean isAuthorized(BaseFragment page) {
        // "0", "3" and "1" each show a toast and return false; "2", or any other value, returns
        // true.
        if (supplyCheckStatus.equals("0")) {
            page.showToast("请先实名认证!");
        } else if (supplyCheckStatus.equals("3")) {
            page.showToast("审核未通过!");
        } else if (supplyCheckStatus.equals("1")) {
            page.showToast("实名认证审核中!");
        } else {
            return true;
        }
        return false;
    }

    /**
     * Every target receives the same extras: memberFlag as "isMember", plus fixed "titlename" and
     * "type" values.
     */
    private void startTitledActivity(Class clazz) {
        Intent intent = new Intent(getActivity(), clazz);
        intent.putExtra("isMember", memberFlag);
        intent.putExtra("titlename", "申请标签");
        intent.putExtra("type", "1");
        startActivity(intent);
    }

    /**
     * This String overload opens UseBooksActivity with the "tag" extra: pro_ passes "0" and tan_
     * passes "1".
     */
    private void initProgressDialog(String type) {
        Intent intent = new Intent(getActivity(), UseBooksActivity.class);
        intent.putExtra("tag", type);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        // The fast-click check is keyed by view id, so rapid repeat taps on the same tile are
        // dropped.
        if (ClickUtils.isFastClick(v.getId()))
            return;
        switch (v.getId()) {
            case R.id.home_device:
                startIfAuthorized(DeviceListActivity.class);
                break;
            // These two tiles only show an in-development toast.
            case R.id.home_get_mon:
            case R.id.home_nfc:
                showToast("开发中...");
                break;
            case R.id.home_jinrong:
                startIfAuthorized(OrderActivity.class);
                break;
            case R.id.home_withdrawcard:
                startIfAuthorized(MemberBuyActivity.class);
                break;
            case R.id.pro_:
                initProgressDialog("0");
                break;
            case R.id.tan_:
                initProgressDialog("1");
                break;
        }
    }

    /**
     * Confirming the dialog runs showLoadingAndRefresh, which calls checkRiskAndJumpAuth with
     * true.
     */
    private void showRenewIdCardDialog() {
        HomePageFragment activity = this;
        DialogUtils.showSimpleDialog(getActivity(),activity::showLoadingAndRefresh);
    }

    private void showLoadingAndRefresh() {
        setLoadingVisible(true);
    }
    /**
     * Passes the flag through unchanged to AccountApi.checkRiskAndJumpAuth.
     */
    public void setLoadingVisible(boolean isLoading) {
        AccountApi.getInstance().checkRiskAndJumpAuth(getActivity(), isLoading);
    }
    /**
     * Called only from onRefreshRequired, so it runs after the merchant-detail query answers.
     */
    private void loadSupplyStatus() {
        HomePageFragment activity = this;
        AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), activity::handleSupplyStatus);
    }

    private void handleSupplyStatus(Object result) {
        // The cast expects the callback to deliver a QueryNeedSupplyStatus. Storing the status
        // statically lets isAuthorized and other pages read it.
        QueryNeedSupplyStatus needSupplyBean = (QueryNeedSupplyStatus) result;
        supplyCheckStatus = needSupplyBean.getSupplyCheckStatus();
        // Both prompts apply only when the status is "2"; other statuses set the field and show
        // nothing.
        if (supplyCheckStatus.equals("2")) {
            // Asks for the hand-held ID photo when the flag is "1"; "立即补全" opens
            // AddCardInfoHandActivity.
            if(!StringUtils.isEmpty(needSupplyBean.getIsNeedSupplyHoldIdCardImg()) && needSupplyBean.getIsNeedSupplyHoldIdCardImg().equals("1")) {
                HomePageFragment activity = this;
                DialogUtils.showDialogWithRightButton(getActivity(), "提示", "为不影响您的正常使用\n请在我的页面补全手持身份证照片", "取消", "立即补全",activity::openAddCardInfo);
            }
            // The renewal dialog needs all three: perfect-info "0", ID expiring soon "1", and a
            // non-empty ID check status other than "1". It can appear in the same call as the
            // photo dialog.
            if (!StringUtils.isEmpty(needSupplyBean.getIsNeedPerfectInfo()) && needSupplyBean.getIsNeedPerfectInfo().equals("0")
                    && !StringUtils.isEmpty(needSupplyBean.getIsIdCardNoSoonExpired()) && needSupplyBean.getIsIdCardNoSoonExpired().equals("1")
                    && !StringUtils.isEmpty(needSupplyBean.getIdCardNoCheckStatus()) && !needSupplyBean.getIdCardNoCheckStatus().equals("1")) {
                showRenewIdCardDialog();
            }
        }
    }
    /**
     * Goes through startTitledActivity, so this screen gets the same isMember, titlename and type
     * extras.
     */
    private void openAddCardInfo() {
        startTitledActivity(AddCardInfoHandActivity.class);
    }
    /**
     * Adds one dot per banner image, sized 40x6 pixels. Dot 0 starts with banner_nor and the
     * others with banner_sel, matching what onPageSelected sets for the chosen dot.
     */
    private void initGuidePoints() {
        guidePointLayout = v.findViewById(R.id.guide_ll_point);
        pointViews = new ImageView[bannerImages.length];
        for (int i = 0; i < bannerImages.length; i++) {
            pointView = new ImageView(getActivity());
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 6);
            params.setMargins(0, 0, 10, 10);
            pointView.setLayoutParams(params);
            pointViews[i] = pointView;
            if (i == 0) {
                pointViews[i].setBackgroundResource(R.mipmap.banner_nor);
            } else {
                pointViews[i].setBackgroundResource(R.mipmap.banner_sel);
            }
            guidePointLayout.addView(pointViews[i]);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The modulo maps a virtual page to a real image; with one image, page 100 maps to 0. The
        // chosen dot gets banner_nor and each other dot gets banner_sel.
        int selectPosition = position % bannerImages.length;
        for (int i = 0, length = bannerImages.length; i < length; i++) {
            pointViews[selectPosition].setBackgroundResource(R.mipmap.banner_nor);
            if (selectPosition != i) {
                pointViews[i].setBackgroundResource(R.mipmap.banner_sel);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Builds a fresh ImageView for each virtual page, reusing images by modulo.
     */
    class BannerAdapter extends PagerAdapter {
        int[] images;

        public BannerAdapter(int[] images) {
            this.images = images;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView iv = new ImageView(getActivity());
            iv.setScaleType(ImageView.ScaleType.FIT_XY);
            // Captured so the click handler knows which real image was tapped.
            final int finalPositon = position % images.length;
            iv.setImageResource(images[position % images.length]);
            BannerAdapter activity = this;
            iv.setOnClickListener(view -> activity.onBannerClicked(finalPositon, view));
            container.addView(iv, 0);
            return iv;
        }
        private void onBannerClicked(int finalPositon, View v) {
            if (!ClickUtils.isFastClick(v.getId())) {
                // The real image index chooses the target. Index 0 opens UserAgreement1Activity
                // with type "15".
                if (finalPositon == 0) {
                    Intent it = new Intent(getActivity(), UserAgreement1Activity.class);
                    it.putExtra("type", "15");
                    startActivity(it);
                } else if (finalPositon == 1) {
                    startActivity(new Intent(getActivity(), UseNewContentActivity.class).putExtra("title", "设备使用说明").putExtra("type", "1"));
                } else if (finalPositon == 2) {
                    String url = "https://d.xiumi.us/stage/v5/3Lr4h/222618878";
                    startActivity(new Intent(getActivity(), HtmlViewActivity.class).putExtra("title", "碰一碰使用说明").putExtra("url", url));
                }
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view that instantiateItem returned for this page.
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            // Makes the banner effectively endless; instantiateItem wraps each position with
            // modulo.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the view itself, so identity comparison is enough.
            return view == object;
        }
    }
}
