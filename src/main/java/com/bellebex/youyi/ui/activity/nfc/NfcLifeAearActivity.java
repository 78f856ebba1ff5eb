/*
 * Two linked lists pick a province and then a city. loadProvinces fills the upper list and loads
 * the first province's cities, a province tap clears the lower list and loads that province's
 * cities, and a city tap returns both Area objects and closes the screen. selectedProvince is the
 * state both paths share, and each city reply is checked against it so that only the current
 * province's cities are shown.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.youyi.R;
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

/**
 * 选择省市 for the NFC merchant: provinces above, the chosen province's cities below. A city tap
 * returns the province as "merchantAear" and the city as "merchantCity" (NFC areas fill
 * cityCode/cityName).
 */
public class NfcLifeAearActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Replaced wholesale by each load; the adapters get the new list through setAreas.
     */
    private List<Area> provinceList = new ArrayList<>();
    private List<Area> cityList = new ArrayList<>();
    private Area selectedProvince;
    private AreaAdapter2 provinceAdapter;
    private AreaAdapter cityAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_life_aear);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        ListView fatherList = findViewById(R.id.father_list);
        ListView sonList = findViewById(R.id.son_list);
        provinceAdapter = new AreaAdapter2(this, provinceList);
        cityAdapter = new AreaAdapter(this, cityList, -1);
        fatherList.setAdapter(provinceAdapter);
        sonList.setAdapter(cityAdapter);
        // One listener serves both lists; onItemClick tells them apart by the parent's id.
        fatherList.setOnItemClickListener(this);
        sonList.setOnItemClickListener(this);
        loadProvinces();
    }

    private void loadProvinces() {
        NetWorks.QueryProvinceList(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    List<Area> list = GsonUtil.gsonToObjectList(data, Area.class);
                    // An empty or unparsable reply leaves both lists empty and no province
                    // selected.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    provinceList = list;
                    provinceAdapter.setAreas(provinceList);
                    // The first province's cities show at once.
                    selectedProvince = provinceList.get(0);
                    loadCities();
                }
            }
        });
    }

    private void loadCities() {
        Map<String, String> params = new HashMap<>();
        // Precondition: selectedProvince is set, since both callers assign it first.
        params.put("pCityCode", selectedProvince.getCityCode());
        // Captured to spot stale replies. Example: the user taps province A, then B before A's
        // cities arrive; A's reply then finds province != selectedProvince and is dropped, so B's
        // cities are not overwritten.
        final Area province = selectedProvince;
        NetWorks.QueryCityList(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // a reply for a province no longer selected is dropped
                if ("00".equals(data.getCode()) && province == selectedProvince) {
                    List<Area> list = GsonUtil.gsonToObjectList(data, Area.class);
                    cityList = list == null ? new ArrayList<Area>() : list;
                    cityAdapter.setAreas(cityList, -1);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.father_list) {
            selectedProvince = provinceList.get(position);
            // Emptied at once, so a city tap before the reply cannot pair the new province with a
            // city of the old one.
            cityList = new ArrayList<>();
            cityAdapter.setAreas(cityList, -1);
            loadCities();
        } else {
            cityAdapter.setSelectedIndex(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("merchantAear", selectedProvince);
            // position indexes cityList, the list the lower adapter shows.
            bundle.putSerializable("merchantCity", cityList.get(position));
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }
}
