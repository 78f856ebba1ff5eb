/*
 * Lets the user pick a life-circle city from two linked lists: provinces on one side and the
 * cities of the chosen province on the other. On start it reads the incoming area name and wires
 * both lists to this activity's click handler. It then asks the server for provinces related to
 * that name, selects the first one and loads its cities. Tapping a province reloads the city list.
 * Tapping a city hands that city back to the caller as a RESULT_OK extra and closes the screen.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.AreaAdapter;
import com.bellebex.youyi.ui.adapter.AreaAdapter2;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 生活圈城市选择
 */
public class LifeAearActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Replaced by each successful province fetch; onItemClick indexes it by row position, so it
     * must stay the same list the province adapter shows.
     */
    private List<Area> provinceList = new ArrayList<>();
    private List<Area> cityList = new ArrayList<>();

    /**
     * Set before every loadCities call, which reads its area code and compares its reply against
     * this field.
     */
    private Area selectedProvince;
    private Area selectedCity;

    private AreaAdapter2 provinceAdapter;
    private AreaAdapter cityAdapter;

    private TextView currentCityText;
    /**
     * Taken from the "areaName" intent extra and sent as the filter for the province query; it is
     * null if the caller passed none.
     */
    private String currentAreaName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_aear);
        // Must run before loadProvinces, because it sets currentAreaName and creates the adapters
        // that the network callbacks update.
        initProgressDialog();
        loadProvinces();
    }


    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsTracker.trackPageEnd("选择生活圈城市");
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyticsTracker.trackPageStart("选择生活圈城市");
    }

    private void initProgressDialog() {

        currentAreaName = getIntent().getStringExtra("areaName");

        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View vid) {
                finish();
            }
        });

        ListView fatherList = findViewById(R.id.father_list);
        ListView sonList = findViewById(R.id.son_list);

        fatherList.setOnItemClickListener(this);
        sonList.setOnItemClickListener(this);

        provinceAdapter = new AreaAdapter2(this, provinceList);
        cityAdapter = new AreaAdapter(this, cityList, -1);

        fatherList.setAdapter(provinceAdapter);
        sonList.setAdapter(cityAdapter);


        currentCityText = findViewById(R.id.current_city);
        currentCityText.setText("当前城市：" + currentAreaName);
    }

    private void loadProvinces() {
        Map<String, String> p = new HashMap();
        p.put("areaName", currentAreaName);

        NetWorks.RaletedProvinceList(p, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData t) {
                if (t.getCode().equals("00")) {
                    // An empty or missing list returns early, which leaves the old province list
                    // in place and loads no cities.
                    provinceList = GsonUtil.gsonToObjectList(t, Area.class);
                    if (provinceList == null || provinceList.size() == 0)
                        return;
                    provinceAdapter.setAreas(provinceList);
                    // The first province is auto-selected so that the city list is filled as soon
                    // as the screen opens.
                    selectedProvince = provinceList.get(0);
                    loadCities();
                }
            }
        });
    }

    private void loadCities() {

        Map<String, String> c = new HashMap();
        c.put("provinceCode", selectedProvince.getAreaCode());
        // The label shows the chosen province's name as soon as a province is picked, before any
        // city is chosen.
        currentCityText.setText("当前城市：" + selectedProvince.getAreaName());
        final Area province = selectedProvince;
        NetWorks.CityListAllRisk(c, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData t) {
                // a reply for a province no longer selected is dropped
                if (t.getCode().equals("00") && province == selectedProvince) {
                    List<Area> cities = GsonUtil.gsonToObjectList(t, Area.class);
                    if (cities == null || cities.size() == 0) {
                        showToast("请选择其他城市");
                        return;
                    }
                    // The field is swapped only on a non-empty reply, so an empty reply keeps the
                    // previous province's cities on screen.
                    cityList = cities;
                    cityAdapter.setAreas(cityList, 0);
                    selectedCity = cityList.get(0);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists share this handler; the parent view's id tells a province tap from a city
        // tap.
        int id1 = parent.getId();
        if (id1 == R.id.father_list) {
            selectedProvince = provinceList.get(position);
            if (selectedProvince != null)
                loadCities();

        } else if (id1 == R.id.son_list) {
            selectedCity = cityList.get(position);
            cityAdapter.setSelectedIndex(position);
            if (selectedCity != null) {
                AnalyticsTracker.trackCountEvent("appLocationCity", "成功");
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // LifeCircleActivity.onActivityResult reads "merchantAear" only when "type" equals
                // "1".
                bundle.putSerializable("merchantAear", selectedCity);
                bundle.putString("type", "1");
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
            }
            // The screen closes even when no city was found, and then no result is set for the
            // caller.
            finish();
        }

    }
}
