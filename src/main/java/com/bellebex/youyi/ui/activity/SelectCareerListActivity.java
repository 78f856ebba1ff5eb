/*
 * Loads the full career list from the server and lets the user pick one, which goes back to the
 * caller as a serializable "career" extra. The list view gets its adapter only after a successful
 * load. Until then, or if the reply code is not "00", the screen shows no rows and no tap can
 * reach onItemClick. The same careers list backs both the adapter and the result lookup.
 */
package com.bellebex.youyi.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CareerBean;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.CareerListAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择职业: lists every career (反洗钱职业) and returns the tapped one as "career".
 */
public class SelectCareerListActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<CareerBean> careers = new ArrayList<>();
    private CareerListAdapter careerAdapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_career_list);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        listView = findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        loadCareers();
    }

    private void loadCareers() {
        NetWorks.listCareerAll(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    List<CareerBean> list = GsonUtil.gsonToObjectList(data, CareerBean.class);
                    // A null parse keeps the empty starting list, so a "00" reply with no data
                    // still sets an adapter with zero rows.
                    if (list != null) {
                        careers = list;
                    }
                    careerAdapter = new CareerListAdapter(SelectCareerListActivity.this, careers);
                    // No row is checked until the user picks one.
                    careerAdapter.setSelectedPosition(-1);
                    listView.setAdapter(careerAdapter);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Marks the row before closing. The caller receives careers.get(position), so tapping row
        // 0 returns the first career in the parsed list's order.
        careerAdapter.setSelectedPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("career", careers.get(position));
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
