/*
 * A chain-store version of the three-level area picker, using the Chain query endpoints and Area's
 * city-name and city-code fields. As in the other picker, level and areas are replaced together on
 * each successful load, and onItemClick uses level to store the tapped Area and fetch the next
 * level. A county tap returns the three picks with RESULT_OK; back returns result code 101. Cities
 * and counties come from the same city endpoint, each queried with its parent's code.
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

public class MerchantChainAearMoreActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private ListView listView;
    private AreaAdapter2 areaAdapter;

    /**
     * The current chain of picks; a tap at a higher level clears the lower ones.
     */
    private Area selectedProvince;
    private Area selectedCity;
    private Area selectedStreet;
    /**
     * Replaced, not appended to, by each successful load, so tap positions index the latest
     * level's list.
     */
    private List<Area> areas = new ArrayList<>();
    private TopView topView;
    private TextView provinceView;
    private TextView cityView;
    private TextView streetView;

    /**
     * 1 province, 2 city, 3 county. It changes only when a response succeeds, so a tap made while
     * a request is pending still acts on the previous level.
     */
    private int level = 1;
    private boolean allAddress = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_area_address);
        allAddress = getIntent().getBooleanExtra("isAllAddress", false);
        initProgressDialog();
        loadProvinces();
    }

    /**
     * clickListener is set by its field initializer during construction, so it is already non-null
     * when it is registered here.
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
        // The root level, requested with no parameters.
        NetWorks.QueryProvinceListChain(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // A code other than "00" leaves the list and level unchanged; on success the
                // adapter is reset and the list scrolls back to the top.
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

        Map<String, String> map = new HashMap<>();
        // The parent's code goes under "pCityCode", the same key used for counties.
        map.put("pCityCode", code);
        NetWorks.QueryCityListChain(map, this, new CommDataObserver<CommonData>(this) {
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

    /**
     * 获取县信息
     */
    private void loadDistricts(String code) {

        Map<String, String> map = new HashMap<>();
        map.put("pCityCode", code);

        NetWorks.QueryCityListChain(map, this, new CommDataObserver<CommonData>(this) {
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

    @Override
    public void onBackPressed() {
        // 101 with no data marks a back press, so the caller can tell it apart from RESULT_OK.
        setResult(101);
        ActivityStack.getInstance().finishActivity(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {

        // Each case checks that areas is non-empty before get(position); any other level value
        // does nothing.
        switch (level) {
            //根据省返回的结果
            case 1:
                // A province tap resets the city label to the prompt, hides the county row and
                // clears the lower picks before loading cities.
                if (areas.size() > 0) {
                    selectedCity = null;
                    cityView.setVisibility(View.VISIBLE);
                    cityView.setText(getResources().getString(R.string.click_select));
                    selectedStreet = null;
                    streetView.setVisibility(View.GONE);
                    selectedProvince = areas.get(position);
                    // Every level reads getCityName/getCityCode, not the area-name and area-code
                    // getters used by the other picker.
                    provinceView.setText(selectedProvince.getCityName());
                    loadCities(selectedProvince.getCityCode());
                }
                break;
            //根据市返回的结果
            case 2:
                // A city tap shows the county row with the prompt and clears the county pick
                // before loading.
                if (areas.size() > 0) {
                    streetView.setText(getResources().getString(R.string.click_select));
                    selectedStreet = null;
                    streetView.setVisibility(View.VISIBLE);
                    selectedCity = areas.get(position);
                    cityView.setText(selectedCity.getCityName());
                    loadDistricts(selectedCity.getCityCode());
                }
                break;
            //根据县返回的结果
            case 3:
                // A county tap completes the pick, returning Serializable extras
                // "selectedProvince", "selectedCity" and "selectedStreet" with RESULT_OK.
                if (areas.size() > 0) {
                    selectedStreet = areas.get(position);
                    streetView.setText(selectedStreet.getCityName());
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
            default:
                break;
        }
    }

    /**
     * 点击监听：返回或重新加载对应级别的地区
     */
    private OnViewClickListener clickListener = new OnViewClickListener() {

        // A label tap reloads that level from the current parent pick; no selection is cleared
        // until the next item tap.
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
                    loadCities(selectedProvince.getCityCode());
                    break;
                case R.id.tv_area_street:
                    loadDistricts(selectedCity.getCityCode());
                    break;
                default:
                    break;
            }
        }
    };

}
