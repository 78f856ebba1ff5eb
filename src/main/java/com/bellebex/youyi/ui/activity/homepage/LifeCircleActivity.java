/*
 * Shows a paged list of life-circle merchants, filtered by merchant category and area, and returns
 * the merchant the user taps to the caller. The area is first resolved from the intent's area and
 * city names through locateArea. After that, each onResume, pull-to-refresh or category change
 * resets pageNo to 1, clears merchants and calls loadMerchants, while onLoad fetches the next page
 * of 20. Tapping the province label opens LifeAearActivity, and the area it returns replaces
 * selectedArea, so the next onResume reloads with it. merchants, pageNo and totalPages are shared
 * by all these paths and by the network callbacks.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.HsyLifeMerchantList;
import com.bellebex.youyi.common.bean.MerchantMCC;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.MccListAdapter;
import com.bellebex.youyi.ui.adapter.LifeMerchantAdapter;
import com.bellebex.youyi.ui.view.RefreshLayout;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活圈
 */
public class LifeCircleActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        AdapterView.OnItemClickListener, MccListAdapter.OnItemSelectListener, RefreshLayout.OnLoadListener {

    /**
     * Pages are appended here; onItemClick uses list positions directly as indexes into it.
     */
    private List<HsyLifeMerchant> merchants = new ArrayList<>();

    private LifeMerchantAdapter merchantAdapter;
    private RefreshLayout refreshLayout;
    private View error404View;
    private View noDataView;

    /**
     * A 1-based page number sent as "pageNo"; onLoad raises it and onError steps it back.
     */
    private int pageNo = 1;
    /**
     * The page count from the last successful response; it stays 0 until then, so an onLoad before
     * that simply stops loading.
     */
    private int totalPages = 0;
    private MerchantMCC selectedMcc;
    /**
     * Stays null until locateArea finds a match or a city picker result arrives; loadMerchants
     * sends no request without it.
     */
    private Area selectedArea;

    private TextView provinceNameText;
    private MccListAdapter mccAdapter;

    private List<MerchantMCC> mccList = new ArrayList<>();
    private List<Area> areaList = new ArrayList<>();

    private String areaName = "";
    private String cityName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_circle);
        // Either extra may be null; the name matching in locateArea is skipped when cityName is
        // null.
        areaName = getIntent().getStringExtra("areaName");
        cityName = getIntent().getStringExtra("cityName");
        initViews();

        pageNo = 1;
        merchants.clear();
        merchantAdapter.setMerchants(merchants);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Android delivers onActivityResult before onResume, so an area just picked triggers a
        // fresh page-1 load here.
        refreshLayout.setRefreshing(true);
        if (selectedArea == null)
            locateArea();
        else {
            pageNo = 1;
            merchants.clear();
            merchantAdapter.setMerchants(merchants);
            loadMerchants();
        }
    }

    private void initViews() {
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(backClickListener);
        error404View = findViewById(R.id.error_404);

        noDataView = findViewById(R.id.no_data);

        refreshLayout = findViewById(R.id.life_circle_list_refresh);
        refreshLayout.setColorSchemeResources(R.color.title_bg_c);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);

        ListView listView = findViewById(R.id.life_circle_list);

        listView.setDividerHeight(0);
        merchantAdapter = new LifeMerchantAdapter(this, merchants);
        // The footer is added before setAdapter and removed right after, so ListView wraps the
        // adapter for footers while no footer stays visible.
        View foot = LayoutInflater.from(this).inflate(R.layout.listview_footer, null, false);
        listView.addFooterView(foot);
        listView.setAdapter(merchantAdapter);
        listView.removeFooterView(foot);
        listView.setOnItemClickListener(this);

        // The province view shares the back listener, and its id routes the tap to the area
        // picker.
        findViewById(R.id.province).setOnClickListener(backClickListener);

        RecyclerView mccView = findViewById(R.id.mcc_list);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mccView.setLayoutManager(layoutManager);

        // The adapter starts empty; loadMccList later fills it and selects index 0.
        mccAdapter = new MccListAdapter(mccList, -1);
        mccAdapter.setOnItemClickListener(this);

        mccView.setAdapter(mccAdapter);

        provinceNameText = findViewById(R.id.province_name);
        provinceNameText.setText(areaName);

        loadMccList();
    }

    private void loadMerchants() {
        refreshLayout.setRefreshing(true);
        Map<String, String> p = new HashMap();

        // A null category and the synthetic "全部" entry both send an empty mccCode.
        if (selectedMcc != null)
            p.put("mccCode", selectedMcc.getCode());
        else
            p.put("mccCode", "");

        if (selectedArea != null) {
            p.put("areaCode", selectedArea.getAreaCode());
        } else {
            showToast("请开启定位，稍后重试！");
            return;
        }
        // The page size of 20 is also the threshold used in the clearing test below.
        p.put("pageSize", "20");
        p.put("pageNo", "" + pageNo);

        NetWorks.GetHsyLifeMerchants(p, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onError(Throwable e) {
                // Undoes onLoad's increment so the next load asks for the same page; for example,
                // a failed page 3 leaves pageNo at 2.
                if (pageNo > 1)
                    pageNo--;
                refreshLayout.setRefreshing(false);
                if (refreshLayout.isLoading())
                    refreshLayout.setLoading(false);
                super.onError(e);
            }

            @Override
            public void onSuccess(CommonData t) {
                refreshLayout.setRefreshing(false);
                if (refreshLayout.isLoading())
                    refreshLayout.setLoading(false);
                // A success reply is recognised by comparing its code with AppConfig.channel, not
                // with the literal "00" used by the other calls.
                if (t.getCode().equals(AppConfig.channel)) {

                    HsyLifeMerchantList list = GsonUtil.<HsyLifeMerchantList>gsonToObject
                            (t, HsyLifeMerchantList.class);

                    totalPages = Integer.parseInt(list.getPages());
                    List<HsyLifeMerchant> tmpMerchants = list.getLifeMerchants();

                    // For example, with 20 merchants already held and a page bringing 7, 20 is not
                    // under 20, so the 7 are appended for 27. With 4 held and a reply of 4, the
                    // list is cleared first and ends with 4.
                    if (tmpMerchants.size() < 20 && merchants.size() < 20)
                        merchants.clear();
                    if (tmpMerchants.size() > 0) {
                        for (int i = 0; i < tmpMerchants.size(); i++) {
                            merchants.add(tmpMerchants.get(i));
                        }
                    }

                    merchantAdapter.setMerchants(merchants);

                    // An empty result shows the no-data view, while a reply with a non-success
                    // code shows the error view instead.
                    if (merchants.size() == 0) {
                        noDataView.setVisibility(View.VISIBLE);
                    } else {
                        noDataView.setVisibility(View.GONE);
                        error404View.setVisibility(View.GONE);
                    }

                } else {
                    error404View.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                }
            }
        });
    }

    private OnViewClickListener backClickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View vid) {
            int i = vid.getId();
            if (i == R.id.back) {
                finish();

            } else if (i == R.id.province) {
                startSelectActivity(LifeAearActivity.class, 0);

            }
        }
    };

    private void startSelectActivity(Class activity, int type) {
        Intent intent = new Intent(LifeCircleActivity.this, activity);
        if (type == 0)
            intent.putExtra("areaName", areaName);
        // 0x65 is the request code that onActivityResult checks.
        startActivityForResult(intent, 0x65);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK with request 0x65 and type "1" replaces the area; any other result leaves
        // selectedArea unchanged.
        switch (resultCode) {
            case RESULT_OK:
                if (requestCode == 0x65) {
                    Bundle bundle = data.getExtras();
                    String type = bundle.getString("type");
                    if (type.equals("1")) {
                        selectedArea = (Area) bundle.getSerializable("merchantAear");
                        provinceNameText.setText(selectedArea.getAreaName());

                    }
                }
                break;
        }
    }

    private void loadMccList() {
        NetWorks.MccSel(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData t) {
                if (t.getCode().equals("00")) {
                    mccList = GsonUtil.gsonToObjectList(t, MerchantMCC.class);
                    if (mccList == null || mccList.size() == 0)
                        return;

                    // A synthetic "全部" category with an empty code is put first and selected, so
                    // all categories load by default.
                    MerchantMCC merchantMCC = new MerchantMCC();
                    merchantMCC.setCode("");
                    merchantMCC.setShortName("全部");
                    merchantMCC.setName("全部");
                    mccList.add(0, merchantMCC);
                    mccAdapter.setData(mccList, 0);
                    selectedMcc = mccList.get(0);

                }
            }
        });
    }

    private void locateArea() {

        Map<String, String> p = new HashMap();
        p.put("areaName", areaName);
        NetWorks.AreaSearch(p, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData t) {
                if (t.getCode().equals("00")) {
                    areaList = GsonUtil.gsonToObjectList(t, Area.class);
                    if (areaList == null || areaList.size() == 0) {
                        refreshLayout.setRefreshing(false);
                        if (refreshLayout.isLoading())
                            refreshLayout.setLoading(false);
                        return;
                    }

                    // The first area whose name contains cityName, or is contained in it, wins.
                    // For example, a cityName of "X市" matches an area named "X".
                    for (int i = 0; i < areaList.size(); i++) {
                        Area area = areaList.get(i);
                        if (cityName != null && (area.getAreaName().contains(cityName)
                                || cityName.contains(area.getAreaName()))) {
                            selectedArea = area;
                            break;
                        }
                    }
                    // When no area matches, the spinner stops and the list stays empty until the
                    // user picks an area.
                    if (selectedArea == null) {
                        refreshLayout.setRefreshing(false);
                        if (refreshLayout.isLoading())
                            refreshLayout.setLoading(false);
                        return;
                    }
                    provinceNameText.setText(selectedArea.getAreaName());

                    pageNo = 1;
                    merchants.clear();
                    merchantAdapter.setMerchants(merchants);
                    loadMerchants();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        if (selectedArea == null)
            locateArea();
        else {
            pageNo = 1;
            merchants.clear();
            merchantAdapter.setMerchants(merchants);
            loadMerchants();
        }
    }

    @Override
    public void onLoad() {

        // pageNo is raised before the check. For example, with totalPages 3 and pageNo 3 it
        // becomes 4, 3 >= 4 fails and loading stops, with pageNo left at 4 until the next reset.
        pageNo++;
        if (totalPages >= pageNo) {
            loadMerchants();
        } else {
            refreshLayout.setLoading(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions map directly onto merchants because the footer was removed.
        HsyLifeMerchant merchant = merchants.get(position);
        if (null != merchant) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putSerializable("hsyLifeMerchant", merchant);
            // selectedArea is non-null here, because merchants load only once an area is set.
            bundle.putString("mccareaCode", selectedArea.getAreaCode());
            intent.putExtras(bundle);
            setResult(RESULT_OK, intent);
        }
        // The screen closes after any tap; a result is set only for a non-null merchant.
        finish();
    }

    @Override
    public void onItemSelected(int position) {

        // A category change restarts paging at page 1 with an empty list.
        mccAdapter.setSelectedIndex(position);
        selectedMcc = mccList.get(position);
        pageNo = 1;
        merchants.clear();
        merchantAdapter.setMerchants(merchants);
        loadMerchants();
    }
}
