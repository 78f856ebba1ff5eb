/*
 * Lets the user pick a province and then a city from two lists filled from the network, and
 * returns both choices to the caller. onCreate wires the views, then loadProvinces fetches the
 * provinces, selects the first one and chains into loadCities, which runs again on every province
 * tap. The selectedProvince and selectedCity fields are shared by the network callbacks, the list
 * taps and the submit button, and submit returns data only once both are set.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.AreaAdapter;
import com.bellebex.youyi.ui.adapter.AreaAdapter2;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantAearActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    /**
     * Each successful response replaces these lists rather than filling them, so onItemClick
     * indexes the list most recently passed to the matching adapter.
     */
    private List<Area> provinceList = new ArrayList<Area>();
    private List<Area> cityList = new ArrayList<Area>();

    private AreaAdapter2 provinceAdapter;
    private AreaAdapter cityAdapter;

    /**
     * Both start as null. selectedCity is reset to null on each province tap and is set only when
     * a city list arrives or a city is tapped, so submit can tell a finished choice from a pending
     * one.
     */
    private Area selectedProvince;
    private Area selectedCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_area);
        // Binds the top bar and both lists. This must run before loadProvinces because its
        // response handler uses provinceAdapter.
        initProgressDialog();
        loadProvinces();
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top);
        topView.setOnclick(clickListener);
        topView.setOkSubmitOnclick(clickListener);
        ListView province = (ListView) findViewById(R.id.father_list);
        ListView city = (ListView) findViewById(R.id.son_list);

        province.setOnItemClickListener(this);
        city.setOnItemClickListener(this);

        provinceAdapter = new AreaAdapter2(this, provinceList);
        // The -1 goes with the empty city list. loadCities later passes 0 when it selects the
        // first city, and -1 again when a province has no cities.
        cityAdapter = new AreaAdapter(this, cityList, -1);
        province.setAdapter(provinceAdapter);
        city.setAdapter(cityAdapter);
    }

    private void loadProvinces() {
        showProgress();
        // The progress dialog is closed in onCompleted and onError. A response whose code is not
        // "00" changes no list and leaves both selections as they were.
        NetWorks.ProvinceListAll(null, this, new CommDataObserver<CommonData>(
                this) {

            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData result) {
                if (result.getCode().equals("00")) {
                    provinceList = GsonUtil.gsonToObjectList(result, Area.class);
                    if (provinceList == null || provinceList.size() == 0) {
                        showToast("没有城市数据");
                        return;
                    }

                    provinceAdapter.setAreas(provinceList);
                    // The first province is picked by default, and its code is what loadCities
                    // sends. For example, a three-province response selects index 0 and loads that
                    // province's cities.
                    selectedProvince = provinceList.get(0);
                    loadCities();
                }
            }
        });
    }

    private void loadCities() {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        // Needs selectedProvince to be non-null, which both callers ensure: loadProvinces sets it
        // first, and onItemClick sets it from the tapped row.
        params.put("provinceCode", selectedProvince.getAreaCode());
        NetWorks.CityListAll(params, this, new CommDataObserver<CommonData>(
                this) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData result) {
                if (result.getCode().equals("00")) {
                    // On an empty result the city list is cleared, so no city is left to tap or
                    // submit.
                    cityList = GsonUtil.gsonToObjectList(result, Area.class);
                    if (cityList == null || cityList.size() == 0) {
                        cityList = new ArrayList<Area>();
                        cityAdapter.setAreas(cityList, -1);
                        showToast("没有城市数据");
                        return;
                    }

                    cityAdapter.setAreas(cityList,0);
                    selectedCity = cityList.get(0);
                }
            }
        });
    }

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.ok_submit:
                    // If either selection is missing, the caller gets result code 101 with no
                    // data, the same code onBackPressed sets, so it never receives a partial
                    // choice.
                    if (selectedProvince == null || selectedCity == null) {
                        setResult(101);
                    } else {
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        data.putSerializable("selectedProvince", selectedProvince);
                        data.putSerializable("selectedCity", selectedCity);
                        // This screen puts "1" under "type" and the bank picker puts "2", so a
                        // caller handling both results can tell them apart.
                        data.putString("type", "1");
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                    }

                    ActivityStack.getInstance().finishActivity(
                            MerchantAearActivity.this);
                    break;
            }
        }
    };

    @Override
    public void onBackPressed() {
        // Overrides back without calling super, so result code 101 is set before the activity is
        // finished through ActivityStack.
        setResult(101);
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        if (adapterView.getId() == R.id.father_list) {
            // The tap does not move provinceAdapter's selection. It drops the current city and
            // reloads cities for the new province, so submit returns 101 until they arrive.
            selectedProvince = provinceList.get(i);
            selectedCity = null;
            loadCities();
        } else if (adapterView.getId() == R.id.son_list) {
            selectedCity = cityList.get(i);
            // Marking index i keeps the highlighted row in step with selectedCity.
            cityAdapter.setSelectedIndex(i);
        }
    }
}
