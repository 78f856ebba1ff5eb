/*
 * Lets the user pick a province, then a city, then a county from one list, one level at a time,
 * and returns the choice to the caller. Each load method fetches one level, replaces areas and
 * sets level. onItemClick reads level to decide what a tap means, stores the selection and fetches
 * the next level. A county tap returns the three Area objects with RESULT_OK. Two intent flags
 * choose the endpoint set and whether an empty county list ends the pick early. Back returns
 * result code 101 with no data.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.AreaAdapter2;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantAearMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AreaAdapter2 areaAdapter;

    /**
     * The current chain of picks. A pick at a higher level clears the lower ones, so a stale child
     * is never returned with a new parent.
     */
    private Area selectedProvince;
    private Area selectedCity;
    private Area selectedStreet;
    /**
     * The list currently shown. It is replaced, not appended to, on each successful load, so a
     * position in onItemClick indexes the latest level's list.
     */
    private List<Area> areas = new ArrayList<>();
    private TopView topView;
    private TextView provinceView;
    private TextView cityView;
    private TextView streetView;

    /**
     * The level areas holds: 1 province, 2 city, 3 county. It changes only inside success
     * callbacks, so until a response arrives a tap still acts on the previous level, and a second
     * tap sends a second request.
     */
    private int level = 1;
    /**
     * From "isAllAddress": true uses CityListAll/CountyListAll, false uses the Risk variants of
     * those calls.
     */
    private boolean allAddress = false;
    /**
     * From "isAddAddress": in allAddress mode, lets an empty county list finish the pick at city
     * level.
     */
    private boolean addAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area_address);
        allAddress = getIntent().getBooleanExtra("isAllAddress", false);
        addAddress = getIntent().getBooleanExtra("isAddAddress", false);
        initProgressDialog();
        loadProvinces();
    }

    /**
     * clickListener is assigned by a field initializer during construction, before onCreate, so it
     * is already set when it is registered here.
     */
    private void initProgressDialog() {
        topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        provinceView = findViewById(R.id.tv_area_province);
        cityView = findViewById(R.id.tv_area_city);
        streetView = findViewById(R.id.tv_area_street);
        listView = findViewById(R.id.father_list);
        provinceView.setOnClickListener(clickListener);
        cityView.setOnClickListener(clickListener);
        listView.setOnItemClickListener(this);
        areaAdapter = new AreaAdapter2(this, areas);
        listView.setAdapter(areaAdapter);
    }

    /**
     * 获取省份信息
     */
    private void loadProvinces() {
        // Sent with no parameters; the provinces list is the root level.
        NetWorks.ProvinceListAll(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // A code other than "00" leaves the list and level unchanged. setAdapter is called
                // again after setAreas, and setSelection(0) scrolls back to the top for the new
                // level.
                if (data.getCode().equals("00")) {
                    areas = (List<Area>) GsonUtil.gsonToObjectList(data, Area.class);
                    level = 1;
                    areaAdapter.setAreas(areas);
                    listView.setAdapter(areaAdapter);
                    if (null != areas && areas.size() != 0) {
                        listView.setSelection(0);
                    }
                }
            }
        });
    }

    /**
     * 获取市信息
     */
    private void loadCities(String code) {

        // Both branches send the province code as "provinceCode" and handle the response the same
        // way; only the endpoint differs.
        if (allAddress) {
            Map<String, String> map = new HashMap<>();
            map.put("provinceCode", code);
            NetWorks.CityListAll(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        areas = (List<Area>) GsonUtil.gsonToObjectList(data, Area.class);
                        level = 2;
                        areaAdapter.setAreas(areas);
                        listView.setAdapter(areaAdapter);
                        if (null != areas && areas.size() != 0) {
                            listView.setSelection(0);
                        }
                    }
                }
            });
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("provinceCode", code);
            NetWorks.CityListAllRisk(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        areas = (List<Area>) GsonUtil.gsonToObjectList(data, Area.class);
                        level = 2;
                        areaAdapter.setAreas(areas);
                        listView.setAdapter(areaAdapter);
                        if (null != areas && areas.size() != 0) {
                            listView.setSelection(0);
                        }
                    }
                }
            });
        }

    }

    /**
     * 获取县信息
     */
    private void loadCounties(String code) {

        Map<String, String> map = new HashMap<>();

        // Both branches send the city code as "cityCode"; only the all-address branch has the
        // early finish.
        if (allAddress) {
            map.put("cityCode", code);
            NetWorks.CountyListAll(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        areas = (List<Area>) GsonUtil.gsonToObjectList(data, Area.class);
                        level = 3;
                        areaAdapter.setAreas(areas);
                        listView.setAdapter(areaAdapter);
                        if (null != areas && areas.size() != 0) {
                            listView.setSelection(0);
                        }
                        // With both flags set, a city with no counties returns at once, since
                        // there is nothing to tap at level 3. selectedStreet is then null, because
                        // the city tap cleared it. For example, an empty county list for the
                        // chosen city finishes with only the province and city filled.
                        if (addAddress && (areas == null || areas.size() == 0)) {
                            Intent intent = new Intent();
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("selectedProvince", selectedProvince);
                            bundle.putSerializable("selectedCity", selectedCity);
                            bundle.putSerializable("selectedStreet", selectedStreet);
                            intent.putExtras(bundle);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }
                }
            });
        } else {
            map.put("cityCode", code);

            NetWorks.CountyListAllRisk(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onSuccess(CommonData data) {
                    if (data.getCode().equals("00")) {
                        areas = (List<Area>) GsonUtil.gsonToObjectList(data, Area.class);
                        level = 3;
                        areaAdapter.setAreas(areas);
                        listView.setAdapter(areaAdapter);
                        if (null != areas && areas.size() != 0) {
                            listView.setSelection(0);
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Result code 101 with no intent lets the caller tell a back press apart from a completed
        // pick, which uses RESULT_OK.
        setResult(101);
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // Each case checks that areas is non-empty before calling get(position), so a tap on an
        // empty level does nothing.
        switch (level) {
            //根据省返回的结果
            case 1:
                // A province tap resets the city label to the prompt text, hides the county row
                // and clears the lower picks before loading cities.
                if (areas.size() > 0) {
                    selectedCity = null;
                    cityView.setVisibility(View.VISIBLE);
                    cityView.setText(getResources().getString(R.string.click_select));
                    selectedStreet = null;
                    streetView.setVisibility(View.GONE);
                    selectedProvince = areas.get(position);
                    provinceView.setText(selectedProvince.getAreaName());
                    loadCities(selectedProvince.getAreaCode());
                }
                break;
            //根据市返回的结果
            case 2:
                // A city tap shows the county row with the prompt and clears any county pick
                // before loading counties.
                if (areas.size() > 0) {
                    streetView.setText(getResources().getString(R.string.click_select));
                    selectedStreet = null;
                    streetView.setVisibility(View.VISIBLE);
                    selectedCity = areas.get(position);
                    cityView.setText(selectedCity.getAreaName());
                    loadCounties(selectedCity.getAreaCode());
                }
                break;
            //根据县返回的结果
            case 3:
                // A county tap completes the pick. The result holds three Serializable Area extras
                // under "selectedProvince", "selectedCity" and "selectedStreet".
                if (areas.size() > 0) {
                    selectedStreet = areas.get(position);
                    streetView.setText(selectedStreet.getAreaName());
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("selectedProvince", selectedProvince);
                    bundle.putSerializable("selectedCity", selectedCity);
                    bundle.putSerializable("selectedStreet", selectedStreet);
                    intent.putExtras(bundle);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }

    /**
     * 点击监听：返回或重新加载对应级别的地区
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {

        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.tv_area_province:
                    loadProvinces();
                    break;
                case R.id.tv_area_city:
                    loadCities(selectedProvince.getAreaCode());
                    break;
                case R.id.tv_area_street:
                    loadCounties(selectedCity.getAreaCode());
                    break;
                default:
                    break;
            }

        }
    };

}
