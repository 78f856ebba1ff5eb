/*
 * Hosts the collection screen: a tab host of payment-method child fragments, plus a location
 * lookup that picks an area and a nearby merchant. The view is inflated and set up once, tabs are
 * built, a location helper is created and a system config value is fetched; each onResume then
 * refreshes the suggest-around flag, settle card, channel limits and supply status from the
 * server. Results land in public static fields that other classes can read, so the latest reply
 * overwrites earlier ones. Location runs onLocationResult, then searchArea when no named area is
 * known, then queryLifeMerchant, which sets selectedMerchant; a pick made in LifeCircleActivity
 * replaces it through onActivityResult.
 */
package com.bellebex.youyi.ui.fragment.main.juhe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TabHost;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.HsyLifeMerchantList;
import com.bellebex.youyi.common.bean.InsertLimit;
import com.bellebex.youyi.common.bean.IsSuggestAround;
import com.bellebex.youyi.common.bean.QueryAccountSettleCard;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.homepage.LifeCircleActivity;
import com.bellebex.youyi.ui.view.TabFragmentTabHost;
import com.bellebex.youyi.ui.view.TabsViewIndicatorLeft;
import com.mf.mpos.types.Config;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceivablesFragment_Parent extends BaseFragment implements View.OnClickListener {

    private View rootView;
    private TabFragmentTabHost tabHost;
    private LinearLayout screenCutLayout, selectLifeLayout;

    /**
     * These are final fields set from literals, so they are constant variables and can serve as
     * case labels in updatePosState.
     */
    private final String juheLabel = "聚合码", unionLabel = "云闪付", alipayLabel = "支付宝", posLabel = "碰一碰", posTag = "POS";
    /**
     * These stay empty until a fix with a non-empty city arrives; onClick reads an empty
     * provinceName as "no location yet".
     */
    public static String cityName = "", provinceName = "", addressStr = "", locationDesc = "";
    public static double latitude, longitude;
    /**
     * Seeded in onCreateView from the account store, otherwise filled by searchArea; a non-null
     * area with a name lets a fix skip the area search.
     */
    public static Area currentArea;
    public static boolean suggestAroundMerch;
    private LocationHelper locationHelper;
    public static HsyLifeMerchant selectedMerchant; // 当前选中的社区
    private boolean needUnionpayQrcode = false;
    private boolean companyAuthorized = false;

    /**
     * Each is set by queryInsertLimit and keeps its previous value when that reply's code is not
     * "00".
     */
    public static boolean alipayLimited, wxLimited, posLimited, unionAlipayLimited, unionPayLimited,
            unionWxLimited;
    public static QueryAccountSettleCard settleCard; // 收款信息
    public static String sysConfigValue;

    public static String extraText;

    @Override
    public void onResume() {
        super.onResume();

        queryIsSuggestAround(); // 是否显示附近商户界面

        queryAccountSettleCard(); // 账户信息（收款帐号等）

        queryInsertLimit(); // 查询在此是否有使用权限（是否到达限制）

        queryNeedSupplyStatus(); // 查询云闪付渠道的进件状态
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation and setup happen only on the first call; later calls reuse the cached view.
        if (rootView == null) {
            if (AppConfig.merchantDetail != null) {
                // The stored value is keyed by merchant number and cast to Area.
                currentArea = (Area) ChanJetApplication.accountStore.get(AppConfig.merchantDetail.getMerchantNo());
            }
            rootView = inflater.inflate(R.layout.fragment_receivables_parent, container, false);

            initProgressDialog();

            initLocation();

            DeviceUtils2.loadSysConfig(false, new AccountApi.DataCallback() {
                @Override
                public void onSuccess(Object data) {
                    // The reply is kept as a string for other readers; this fragment does not read
                    // it.
                    sysConfigValue = (String) data;
                }
            });
        }
        // A view can have only one parent, so the reused view is detached from its old container
        // before it is returned for re-attachment.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initProgressDialog() {
        // Clearing the static selection lets searchArea query merchants again for this new view.
        selectedMerchant = null;

        screenCutLayout = rootView.findViewById(R.id.screen_cut);

        selectLifeLayout = rootView.findViewById(R.id.select_life);
        selectLifeLayout.setOnClickListener(this);

        initTabHost();
        initTabs();
    }

    private void initTabHost() {
        tabHost = rootView.findViewById(android.R.id.tabhost);
        // Setup has to run before any addTab; tab fragments go into child_container under the
        // child fragment manager, so they are nested in this fragment.
        tabHost.setup(getActivity(), getChildFragmentManager(), R.id.child_container);
    }

    private void initTabs() {
        // companyAuthorized is read once, when the tabs are first built. queryNeedSupplyStatus
        // sets it later, from onResume, and then hides the POS tab built here.
        if (companyAuthorized) {
            addTab(juheLabel, R.mipmap.icon_receivables_juhe, ReceivablesFragment_old.class);
            addTab(unionLabel, R.mipmap.icon_receivables_yinlian, ReceivablesFragment_union.class);
            addTab(alipayLabel, R.mipmap.icon_receivables_alipay, ReceivablesFragment_ali.class);
        } else {
            addTab(juheLabel, R.mipmap.icon_receivables_juhe, ReceivablesFragment_old.class);
            addTab(unionLabel, R.mipmap.icon_receivables_yinlian, ReceivablesFragment_union.class);
            addTab(alipayLabel, R.mipmap.icon_receivables_alipay, ReceivablesFragment_ali.class);
            addTab(posLabel, R.mipmap.icon_receivables_pos, ReceivablesFragment_pos.class);
        }
    }

    /**
     * The label is also the tab tag, and the tag of its indicator. updatePosState switches on these
     * same strings, so renaming a label changes which branch runs.
     */
    private void addTab(String tag, int resId, Class fragmentClass) {
        TabsViewIndicatorLeft indicatorView = new TabsViewIndicatorLeft(getActivity());
        indicatorView.setTabHint(tag);
        indicatorView.setTabIcon(resId);
        indicatorView.setTag(tag);
        TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(indicatorView);
        tabHost.addTab(spec, fragmentClass, null);
        tabHost.setOnTabChangedListener(tabId -> onTabChanged(tabId));
    }

    /**
     * Each tab change runs updatePosState against the newly current tag.
     */
    private void onTabChanged(String tabId) {
        updatePosState();
    }

    private void updatePosState() {
        // On the code tabs, Config.disconnect() runs whenever Config.isConnected() holds. Nothing
        // is done on the pos tab.
        switch (tabHost.getCurrentTabTag()) {
            case juheLabel:
            case alipayLabel:
            case unionLabel:
                if (Config.isConnected()) {
                    Config.disconnect();
                }
                break;
            case posLabel:
                break;
        }
    }

    private void initLocation() {
        // Each fix from the helper is handed to onLocationResult; the error branches there post
        // their toasts with runOnUiThread.
        locationHelper = new LocationHelper(getActivity(), bdLocation -> onLocationResult(bdLocation));
    }

    private void onLocationResult(BDLocation location) { // 定位结果
        // A null location fails this test and is ignored by the else-if chain below.
        if (location != null && location.getLocType() != BDLocation.TypeServerError) {
            // A fix without a city stops the helper and reports an address failure instead.
            if (!StringUtils.isEmpty(location.getCity())) {
                try {
                    provinceName = location.getProvince();
                    cityName = location.getCity();
                    addressStr = location.getAddrStr();
                    locationDesc = location.getLocationDescribe();
                    latitude = location.getLatitude();
                    longitude = location.getLongitude();
                    // The flag comes from the onResume supply-status reply, so a fix that arrives
                    // before that reply does not call addCupMer.
                    if (needUnionpayQrcode) {
                        addCupMer();
                    }
                    // The helper keeps running until a fix carries a province; only then does the
                    // area or merchant lookup start.
                    if (!StringUtils.isEmpty(provinceName)) {
                        locationHelper.stop();
                        if (currentArea == null || StringUtils.isEmpty(currentArea.getAreaName())) {
                            searchArea();
                        } else {
                            queryLifeMerchant();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                locationHelper.stop();
                getActivity().runOnUiThread(() -> showAddressError());
            }
        } else if (location == null) {
            return;
        } else if (location.getLocType() == BDLocation.TypeServerError) {
            getActivity().runOnUiThread(() -> showServerLocateError());
        } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
            getActivity().runOnUiThread(() -> showNetworkError());
        } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
            getActivity().runOnUiThread(() -> showNoLocationDataError());
        }
    }

    private void showAddressError() {
        showToast("地址定位失败");
    }

    private void showServerLocateError() {
        showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
    }

    private void showNetworkError() {
        showToast("网络不同导致定位失败，请检查网络是否通畅");
    }

    private void showNoLocationDataError() {
        showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
    }

    /**
     * Looks up areas by province name; the first result is the default and a later city match
     * replaces it.
     */
    private void searchArea() {
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("areaName", provinceName);
        NetWorks.AreaSearch(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    List result = GsonUtil.gsonToObjectList(data, Area.class);
                    if (result != null && result.size() != 0) {
                        currentArea = (Area) result.get(0);
                        String city = cityName;
                        // cityName is non-empty here, since onLocationResult only reaches this
                        // after its city test, so the last-character substring stays in range.
                        String str = cityName.substring(cityName.length() - 1, cityName.length());
                        // 去掉城市名末尾的“市”或“县”再匹配区域
                        if (str.contains("市") || str.contains("县")) {
                            city = cityName.substring(0, cityName.length() - 1);
                        }
                        for (int i = 0; i < result.size(); i++) {
                            Area area = (Area) result.get(i);
                            // Matching works both ways: for cityName "成都市" the trimmed "成都"
                            // matches an area named "成都" or "成都市", whichever contains the other.
                            if (area.getAreaName().contains(city) || city.contains(area.getAreaName())) {
                                currentArea = area;
                                break;
                            }
                        }
                        // A merchant already picked, for example from LifeCircleActivity, is not
                        // overwritten by the first nearby result.
                        if (selectedMerchant == null) {
                            queryLifeMerchant();
                        }
                    }
                }
            }
        });
    }

    /**
     * Asks for the first page of ten merchants in the current area with an empty mccCode and
     * selects the first one returned.
     */
    private void queryLifeMerchant() { // 查询附近商家
        showProgress();
        Map<String, String> map = new HashMap<>();
        map.put("mccCode", "");
        if (currentArea != null) {
            map.put("areaCode", currentArea.getAreaCode());
            map.put("pageSize", "10");
            map.put("pageNo", "1");
            NetWorks.GetHsyLifeMerchants(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData data) {
                    // Unlike the other replies, success here is a code equal to AppConfig.channel;
                    // other codes leave selectedMerchant unchanged with no toast.
                    if (data.getCode().equals(AppConfig.channel)) {
                        HsyLifeMerchantList result = GsonUtil.gsonToObject(data, HsyLifeMerchantList.class);
                        if (result.getLifeMerchants() != null && result.getLifeMerchants().size() > 0) {
                            selectedMerchant = (HsyLifeMerchant) result.getLifeMerchants().get(0);
                        } else {
                            showToast("定位失败，请重新定位！");
                        }
                    }
                }
            });
        } else {
            // Without an area no request is sent, so the progress shown above is dismissed here.
            dismissProgress();
            showToast("请开启定位，稍后重试！");
        }
    }

    private void queryAccountSettleCard() { // 获取提现信息（账号等等）
        // No parameters are sent; settleCard keeps its previous value unless the code is "00".
        NetWorks.QueryAccountSettleCard(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    settleCard = GsonUtil.gsonToObject(data, QueryAccountSettleCard.class);
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 101, the LifeCircleActivity launch in onClick, is handled,
        // and the chosen merchant arrives as the serializable extra "hsyLifeMerchant".
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 101:
                        selectedMerchant = (HsyLifeMerchant) data.getExtras().getSerializable("hsyLifeMerchant");
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_life:
                // An empty province means no usable fix yet, so a fresh location helper is created
                // and the user is asked to retry.
                if (StringUtils.isEmpty(provinceName)) {
                    initLocation();
                    showToast("正在定位中，稍后重试！");
                } else {
                    Intent lifeCircleIntent = new Intent(getContext(), LifeCircleActivity.class);
                    // The province goes out under the key "areaName", matching the parameter name
                    // searchArea uses for it.
                    lifeCircleIntent.putExtra("areaName", provinceName);
                    lifeCircleIntent.putExtra("cityName", cityName);
                    startActivityForResult(lifeCircleIntent, 101);
                }
                break;
        }
    }

    private void queryInsertLimit() {
        NetWorks.IsInsertUpperLimit(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                if (data.getCode().equals("00")) {
                    InsertLimit limit = GsonUtil.gsonToObject(data, InsertLimit.class);
                    // Each flag is true only for a status of exactly 1; any other value clears it.
                    alipayLimited = (limit.getAlipayLimitStatus() == 1) ? true : false; // 支付宝
                    wxLimited = (limit.getWxLimitStatus() == 1) ? true : false; // 微信
                    posLimited = (limit.getPosLimitStatus() == 1) ? true : false; // pos
                    unionAlipayLimited = (limit.getUnionAlipayLimitStatus() == 1) ? true : false; // 云闪付支付宝
                    unionPayLimited = (limit.getUnionPayLimitStatus() == 1) ? true : false; // 云闪付银联
                    unionWxLimited = (limit.getUnionWxLimitStatus() == 1) ? true : false; //云闪付微信
                }
            }
        });
    }

    private void queryNeedSupplyStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                QueryNeedSupplyStatus status = (QueryNeedSupplyStatus) data;
                if (status != null) {
                    // Once set, companyAuthorized is never reset to false in this instance, so
                    // later resumes keep the POS tab hidden.
                    if (status.getCompanyUserAuthStatus().equals("2")) {
                        companyAuthorized = true;
                        hidePosTab();
                    }
                    // For example isNeedUnionpay "1" with channel status "0" sets the flag, as
                    // does status "3" on its own; "1" with "2" clears it.
                    if ((status.getIsNeedUnionpay().equals("1") && status.getUnionpayQrcodeChnMerStatus().equals("0"))
                            || status.getUnionpayQrcodeChnMerStatus().equals("3")) {
                        needUnionpayQrcode = true;
                    } else {
                        needUnionpayQrcode = false;
                    }
                }
            }
        });
    }

    /** An authorized company collects without the POS tab, which the tabs built before this reply hold. */
    private void hidePosTab() {
        // Moving to tab 0, the first tab built, first keeps a hidden POS tab from staying on
        // screen as the current one.
        if (posLabel.equals(tabHost.getCurrentTabTag())) {
            tabHost.setCurrentTab(0);
        }
        // The indicator is found by the label tag that addTab gave it.
        tabHost.findViewWithTag(posLabel).setVisibility(View.GONE);
    }

    private void queryIsSuggestAround() {
        NetWorks.QueryIsSuggestAroundMerch(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onSuccess(CommonData data) {
                // This reply is parsed without a code check, so its flag is read from whatever
                // body the server returns.
                IsSuggestAround result = GsonUtil.gsonToObject(data, IsSuggestAround.class);
                suggestAroundMerch = (result.getIsSuggestAroundMerch() == 1) ? true : false;
            }
        });
    }

    /**
     * Sends the city and an address built by joining province, city and street address, such as
     * provinceName "四川省" and cityName "成都市" followed by addressStr.
     */
    private void addCupMer() {
        HashMap<String, String> params = new HashMap<>();
        params.put("cityName", cityName);
        params.put("address", provinceName + cityName + addressStr);
        NetWorks.AddCupMer(params, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData data) {
                data.getCode().equals("00");
            }
        });
    }
}
