/*
 * Lists the merchant category codes fetched from the server and returns the tapped one to the
 * caller as a serializable "merchantMcc" extra. The adapter is attached at once on an empty list
 * and given the fetched list later. The view therefore exists from the start and shows no rows
 * until a "00" reply with data arrives.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantMCC;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.MccAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择MCC: lists the merchant categories and returns the tapped one as "merchantMcc".
 */
public class SelectPosMccActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Starts empty. After a load it is replaced by the parsed list, which is also handed to the
     * adapter, so row positions and this list stay in step.
     */
    private List<MerchantMCC> mccList = new ArrayList<>();
    private MccAdapter mccAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pos_mcc);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        ListView listView = findViewById(R.id.listview);
        mccAdapter = new MccAdapter(this, mccList);
        // No row is checked until the user picks one.
        mccAdapter.setSelectedIndex(-1);
        listView.setAdapter(mccAdapter);
        listView.setOnItemClickListener(this);
        loadMcc();
    }

    private void loadMcc() {
        NetWorks.FindMcc(null, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    List<MerchantMCC> list = GsonUtil.gsonToObjectList(data, MerchantMCC.class);
                    // A null parse keeps the current list and the adapter unchanged.
                    if (list != null) {
                        mccList = list;
                        mccAdapter.setItems(mccList);
                    }
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The selection mark is set just before finishing. The caller gets mccList.get(position),
        // so the first row returns index 0 of the loaded list.
        mccAdapter.setSelectedIndex(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("merchantMcc", mccList.get(position));
        setResult(RESULT_OK, new Intent().putExtras(bundle));
        finish();
    }
}
