/*
 * Lets the user pick a bank type and then a branch of it in the city passed in by the caller,
 * optionally filtered by a name typed into a search field, and returns both choices. onCreate
 * wires the views and reads the city, then loadBankTypes selects the first type and chains into
 * loadSubBanks. A type tap or a search action calls loadSubBanks again. selectedBankType and
 * selectedSubBank are shared by the callbacks, the list taps and submit, which returns data only
 * when both are set.
 */
package com.bellebex.youyi.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.BankType;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.SubBank;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.adapter.BankTypeAdapter;
import com.bellebex.youyi.ui.adapter.SubBankAdapter;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MerchantBankActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {

    private List<BankType> bankTypes = new ArrayList<BankType>();
    private List<SubBank> subBanks = new ArrayList<SubBank>();

    private BankTypeAdapter bankTypeAdapter;
    private SubBankAdapter subBankAdapter;

    private BankType selectedBankType;
    private SubBank selectedSubBank;

    /**
     * Read once from the intent; every branch query sends its area code as cityCode.
     */
    private Area selectedCity;

    private EditText bankNameEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_bank);
        initProgressDialog();
        loadBankTypes();
    }

    private void initProgressDialog() {
        TopView topView = (TopView) findViewById(R.id.top);
        topView.setOnclick(clickListener);
        topView.setOkSubmitOnclick(clickListener);
        ListView banks = (ListView) findViewById(R.id.father_list);
        ListView subBanks = (ListView) findViewById(R.id.son_list);
        bankNameEdit = (EditText) findViewById(R.id.et_bankname);

        banks.setOnItemClickListener(this);
        subBanks.setOnItemClickListener(this);

        bankTypeAdapter = new BankTypeAdapter(this, bankTypes, -1);
        subBankAdapter = new SubBankAdapter(this, this.subBanks, -1);
        banks.setAdapter(bankTypeAdapter);
        subBanks.setAdapter(subBankAdapter);

        // The caller must start this screen with extras that hold an Area under "selectedCity".
        // getExtras() is dereferenced directly, and loadSubBanks calls getAreaCode() on this
        // value.
        selectedCity = (Area) getIntent().getExtras().get("selectedCity");
        bankNameEdit.setOnEditorActionListener(this::onSearchAction);
    }

    private boolean onSearchAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // Only the search action triggers a query. For example, typing "  abc " sends "abc", and
        // blank input sends "", the same value the initial load and type taps use.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            loadSubBanks(StringUtils.isEmpty(bankNameEdit.getText().toString().trim()) ? "" : bankNameEdit.getText().toString().trim());
        }
        // Returning false leaves the action unconsumed, so the framework's default handling still
        // runs.
        return false;
    }

    private void loadBankTypes() {
        showProgress();
        NetWorks.BankTypeListAll(null, this, new CommDataObserver<CommonData>(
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
                // A code other than "00" leaves both lists empty and no type selected, so submit
                // returns 101.
                if (result.getCode().equals("00")) {
                    bankTypes = GsonUtil.gsonToObjectList(result,
                            BankType.class);
                    if (bankTypes == null || bankTypes.size() == 0) {
                        showToast("没有银行信息，返回重试");
                        return;
                    }

                    // Index 0 goes with selecting the first type, whose code loadSubBanks then
                    // sends, so branches appear without a tap.
                    bankTypeAdapter.updateData(bankTypes, 0);
                    selectedBankType = bankTypes.get(0);
                    loadSubBanks("");
                }
            }
        });
    }

    private void loadSubBanks(String s) {
        showProgress();
        Map<String, String> params = new HashMap<String, String>();
        // Reads selectedBankType and selectedCity, so both must be set whenever this runs.
        params.put("bankCode", selectedBankType.getTypeCode());
        params.put("cityCode", selectedCity.getAreaCode());
        // bankName carries the search text. loadBankTypes and type taps send an empty string.
        params.put("bankName", s);
        NetWorks.SubBankList(params, this, new CommDataObserver<CommonData>(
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
                    // The field is reassigned before the empty check, so it may be null after this
                    // response. That is why onItemClick checks subBanks for null on both a type
                    // tap and a branch tap.
                    subBanks = GsonUtil.gsonToObjectList(result,
                            SubBank.class);
                    // An empty result keeps the previous subBanks list and selectedSubBank. After
                    // a bank type switch, that list is the cleared one and no branch is selected.
                    if (subBanks == null || subBanks.size() == 0) {
                        showToast("查询数据为空，请重新选择！");
                        return;
                    }
                    subBankAdapter.setBanks(subBanks, 0);
                    // Defaulting to the first branch lets submit work without a branch tap.
                    selectedSubBank = subBanks.get(0);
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
                    // If either choice is missing, the caller gets result code 101 with no data,
                    // the same code onBackPressed sets.
                    if (selectedSubBank == null || selectedBankType == null) {
                        setResult(101);
                    } else {
                        Intent intent = new Intent();
                        Bundle data = new Bundle();
                        data.putSerializable("selectedSubBank", selectedSubBank);
                        data.putSerializable("selectedBankType", selectedBankType);
                        // "2" here versus "1" in MerchantAearActivity lets a caller handling both
                        // pickers tell the results apart.
                        data.putString("type", "2");
                        intent.putExtras(data);
                        setResult(RESULT_OK, intent);
                    }

                    ActivityStack.getInstance().finishActivity(
                            MerchantBankActivity.this);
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
            selectedBankType = bankTypes.get(i);
            // Dropping the old branch before the reload means a submit made during the request
            // returns 101 rather than a branch of the previous type.
            selectedSubBank = null;
            bankTypeAdapter.setSelectedIndex(i);
            if (subBanks == null) {
                subBanks = new ArrayList<SubBank>();
            }
            // Empties the current list in place and shows it with -1, so the old type's branches
            // vanish while the new ones load. The search text is not reapplied, because the reload
            // sends "".
            subBanks.removeAll(subBanks);
            subBankAdapter.setBanks(subBanks, -1);
            loadSubBanks("");
        } else if (adapterView.getId() == R.id.son_list) {
            // Guards the tap against subBanks being null or empty after an empty query result,
            // where get(i) would otherwise throw.
            if (subBanks != null && subBanks.size() > 0) {
                selectedSubBank = subBanks.get(i);
                subBankAdapter.setSelectedIndex(i);
            }
        }
    }
}
