/*
 * Two linked lists pick a merchant category and then a sub-category. loadMcc fills the upper list,
 * highlights and selects its first item and loads that item's sub-categories; a category tap
 * empties and reloads the lower list; a sub-category tap returns both MerchantNFCMCC items and
 * closes the screen. selectedBig is the shared state, and sub-category replies for a category no
 * longer selected are ignored.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantNFCMCC;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.NfcMccAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 商户类别: the upper list holds the categories ("isChain" asks for the chain shops' ones), the
 * lower one the sub-categories of the chosen category. A sub-category tap returns both levels as
 * "nfcmccbig" and "nfcmccsamll".
 */
public class NfcSelectMccActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private List<MerchantNFCMCC> bigList = new ArrayList<>();
    private List<MerchantNFCMCC> smallList = new ArrayList<>();
    private NfcMccAdapter bigAdapter, smallAdapter;
    private MerchantNFCMCC selectedBig;
    /**
     * Read once from the intent; sent as accessMode "1" when true and "0" otherwise.
     */
    private boolean isChain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_select_mcc);
        isChain = getIntent().getBooleanExtra("isChain", false);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(new OnViewClickListener() {
            @Override
            public void onViewClick(View v) {
                finish();
            }
        });
        ListView fatherList = findViewById(R.id.father_list);
        ListView sonList = findViewById(R.id.son_list);
        bigAdapter = new NfcMccAdapter(this, bigList);
        smallAdapter = new NfcMccAdapter(this, smallList);
        // No sub-category is highlighted until one is tapped.
        smallAdapter.setSelectedIndex(-1);
        fatherList.setAdapter(bigAdapter);
        sonList.setAdapter(smallAdapter);
        fatherList.setOnItemClickListener(this);
        sonList.setOnItemClickListener(this);
        loadMcc();
    }

    private void loadMcc() {
        Map<String, String> params = new HashMap<>();
        params.put("accessMode", isChain ? "1" : "0");
        NetWorks.QueryMcc(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                if ("00".equals(data.getCode())) {
                    List<MerchantNFCMCC> list = GsonUtil.gsonToObjectList(data, MerchantNFCMCC.class);
                    // An empty or unparsable reply leaves selectedBig null and the lower list
                    // empty.
                    if (list == null || list.size() == 0) {
                        return;
                    }
                    bigList = list;
                    // The first category is highlighted and its sub-categories are loaded at once.
                    bigAdapter.setItems(bigList);
                    bigAdapter.setSelectedIndex(0);
                    selectedBig = bigList.get(0);
                    loadSubMcc();
                }
            }
        });
    }

    private void loadSubMcc() {
        Map<String, String> params = new HashMap<>();
        // Precondition: selectedBig is set; both callers assign it first.
        params.put("pMcc", selectedBig.getMcc());
        // Captured for the staleness check below. For example, a reply for the first category that
        // arrives after another was tapped finds big != selectedBig and is ignored.
        final MerchantNFCMCC big = selectedBig;
        NetWorks.QuerySubMcc(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // a reply for a category no longer selected is dropped
                if ("00".equals(data.getCode()) && big == selectedBig) {
                    List<MerchantNFCMCC> list = GsonUtil.gsonToObjectList(data, MerchantNFCMCC.class);
                    smallList = list == null ? new ArrayList<MerchantNFCMCC>() : list;
                    smallAdapter.setItems(smallList);
                    // A freshly loaded list starts without a highlighted sub-category.
                    smallAdapter.setSelectedIndex(-1);
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.father_list) {
            bigAdapter.setSelectedIndex(position);
            selectedBig = bigList.get(position);
            // The lower list is emptied at once, so a tap before the reply cannot return a
            // sub-category of the previous category.
            smallList = new ArrayList<>();
            smallAdapter.setItems(smallList);
            loadSubMcc();
        } else {
            smallAdapter.setSelectedIndex(position);
            Bundle bundle = new Bundle();
            bundle.putSerializable("nfcmccbig", selectedBig);
            // position indexes smallList, the list the lower adapter shows.
            bundle.putSerializable("nfcmccsamll", smallList.get(position));
            setResult(RESULT_OK, new Intent().putExtras(bundle));
            finish();
        }
    }
}
