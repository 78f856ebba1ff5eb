/*
 * Adds a new NFC shop or renames an existing one, depending on whether the intent carries a "tag"
 * bean. In add mode, type "0" sends only the shop name. Type "1" (chain) also sends a two-level
 * merchant category and a province/city/county, which are collected from picker screens and come
 * back through onActivityResult. Each request shows a progress dialog that its observer dismisses
 * on completion or error. Only response code "00" counts as success; after a chain add, a dialog
 * lets the user reset the form or go on to shop selection or address entry.
 */
package com.bellebex.youyi.ui.activity.nfc;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MerchantNFCMCC;
import com.bellebex.youyi.common.bean.NfcAddShopInfo;
import com.bellebex.youyi.common.bean.QueryNfcMyShopBean;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DialogUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.view.TopView;
import com.bellebex.youyi.ui.view.dialog.AddShopSuccessDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AddNfcShopActivity extends BaseActivity implements View.OnClickListener {

    private TopView topView;
    private EditText shopNameEdit;
    private Button addButton;
    private ImageView clearIcon;
    private TextView provinceText;
    private TextView mccText;
    //是否已有地址
    private boolean hasAddress = false;
    private LinearLayout chainLayout;
    /**
     * Main and sub category from the category picker; both must be non-null before a chain submit
     * and are sent as mccCode/mccName and mccSubCode/mccSubName.
     */
    private MerchantNFCMCC mainMcc, subMcc;
    /**
     * Regions from the region picker; all three levels are read through getCityCode/getCityName.
     */
    private Area province, city, county;
    /**
     * Non-null puts the screen in rename mode; its id is sent as nfcStoreId.
     */
    private QueryNfcMyShopBean shopBean;
    /**
     * type "0" or "1" chooses the add request and the layout; any other value only sets the title.
     */
    private String titleName, type;
    //省市区及商户类别选择的requestCode
    private int provinceRequestCode = 101, mccRequestCode = 102;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nfc_addshop_edit);
        // The extras are read before initProgressDialog because it configures the views from type,
        // titleName and shopBean.
        shopBean = (QueryNfcMyShopBean) getIntent().getSerializableExtra("tag");
        titleName = getIntent().getStringExtra("titlename");
        type = getIntent().getStringExtra("type");
        hasAddress = getIntent().getBooleanExtra("ishasaddress", false);
        initProgressDialog();
    }

    private void initProgressDialog() {
        topView = findViewById(R.id.top_view);
        topView.setOnclick(this);
        chainLayout = findViewById(R.id.ll_chain);
        // Ordinary shops hide the chain-only section and get the title "普通商户" + titleName; chain
        // shops show it; other types leave its visibility as the layout defines it.
        if ("0".equals(type)) {
            chainLayout.setVisibility(View.GONE);
            topView.setTitleText("普通商户" + titleName);
        } else if ("1".equals(type)) {
            chainLayout.setVisibility(View.VISIBLE);
            topView.setTitleText(titleName);
        }else {
            topView.setTitleText(titleName);
        }
        clearIcon = findViewById(R.id.iv_clear);
        shopNameEdit = findViewById(R.id.tv_company_name);
        addButton = findViewById(R.id.btn_add);
        addButton.setOnClickListener(this);
        clearIcon.setOnClickListener(this);
        provinceText = findViewById(R.id.tv_province);
        mccText = findViewById(R.id.tv_mcc);
        provinceText.setOnClickListener(this);
        mccText.setOnClickListener(this);
        // Rename mode pre-fills the current name. The button label only changes the text shown;
        // submit mode is decided by shopBean in onClick.
        if (shopBean != null) {
            shopNameEdit.setText(shopBean.getNfcMerName());
            clearIcon.setVisibility(View.VISIBLE);
            addButton.setText("确定");
        } else {
            clearIcon.setVisibility(View.GONE);
            addButton.setText("确认添加");
        }
    }

    @Override
    public void onClick(View v) {
        // Taps that isFastClick reports for the same view id are dropped before any branch runs.
        if (ClickUtils.isFastClick(v.getId())) return;
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.btn_add:
                // A name is required in every mode. Chain shops are then checked in order
                // (category pair, province, city, county), and the first missing item shows its
                // toast and stops the submit.
                if (StringUtils.isEmpty(shopNameEdit.getText().toString())) {
                    showToast("请输入店铺名称！");
                    return;
                }
                if ("1".equals(type)) {
                    if (mainMcc == null || subMcc == null) {
                        showToast("请先获取商户类别！");
                        return;
                    } else if (province == null) {
                        showToast("请先选择省！");
                        return;
                    } else if (city == null) {
                        showToast("请先选择城市！");
                        return;
                    } else if (county == null && StringUtils.isEmpty(county.getCityName())) {
                        showToast("请选择城市！");
                        return;
                    }
                }
                // shopBean alone chooses rename (false) or add (true).
                if (shopBean != null)
                    submit(false);
                else
                    submit(true);
                break;
            case R.id.iv_clear:
                shopNameEdit.setText("");
                break;
            //商户类别
            case R.id.tv_mcc:
                // The picker is told whether the shop is a chain, so it can offer the matching
                // categories.
                if ("1".equals(type)) {
                    startActivityForResult(new Intent(this, NfcSelectMccActivity.class).putExtra("isChain", true), mccRequestCode);
                } else {
                    startActivityForResult(new Intent(this, NfcSelectMccActivity.class).putExtra("isChain", false), mccRequestCode);
                }
                break;
            case R.id.tv_province:
                // The region result comes back under provinceRequestCode and fills province, city
                // and county.
                startActivityForResult(new Intent(this, MerchantChainAearMoreActivity.class).putExtra("isAllAddress", true), provinceRequestCode);
                break;
            default:
                break;
        }

    }

    //提交
    private void submit(boolean isAdd) {
        // The progress dialog is shown before branching; each observer below dismisses it in
        // onCompleted or onError.
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        if (isAdd) {
            // An ordinary add sends a NfcAddShopInfo whose name list holds exactly one entry, the
            // typed name.
            NfcAddShopInfo shopInfo = new NfcAddShopInfo();
            List<String> stringList = new ArrayList<>();
            stringList.add(shopNameEdit.getText().toString());
            shopInfo.setNfcStoreNameList(stringList);
            if ("0".equals(type)) {
                NetWorks.AddNfcStoreName(shopInfo, this, new CommDataObserver<CommonData>(this) {
                    @Override
                    public void onCompleted() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(CommonData data) {
                        // The event is logged with the server message whatever the code; only "00"
                        // shows the toast and closes the screen.
                        AnalyticsTracker.trackCountEvent("appNfcAddShop", data.getMessage());
                        if ("00".equals(data.getCode())) {
                            showToast(data.getMessage());
                            finish();
                        }
                    }
                });
            } else if ("1".equals(type)) {
                // mainMcc, subMcc, province and city were checked non-null in onClick before
                // submit was reached.
                map.put("nfcStoreName", shopNameEdit.getText().toString());
                map.put("mccCode", mainMcc.getMcc());
                map.put("mccName", mainMcc.getMccName());
                map.put("mccSubCode", subMcc.getMcc());
                map.put("mccSubName", subMcc.getMccName());
                map.put("provinceCode", province.getCityCode());
                map.put("provinceName", province.getCityName());
                map.put("cityCode", city.getCityCode());
                map.put("cityName", city.getCityName());
                map.put("countyCode", county.getCityCode());
                map.put("countyName", county.getCityName());
                NetWorks.AddNfcStoreNameChain(map, this, new CommDataObserver<CommonData>(this) {
                    @Override
                    public void onCompleted() {
                        dismissProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissProgress();
                    }

                    @Override
                    public void onSuccess(CommonData data) {
                        AnalyticsTracker.trackCountEvent("appNfcAddShop", data.getMessage());
                        if ("00".equals(data.getCode())) {
                            // On success the dialog offers two paths. The left button clears the
                            // name and both picker labels and resets mainMcc and province so
                            // another shop can be entered. The right button leaves this screen.
                            DialogUtils.showClickDialog(AddNfcShopActivity.this, new AddShopSuccessDialog.OnDialogClickListener() {
                                @Override
                                public void onLeftClick() {
                                    mainMcc = null;
                                    province = null;
                                    shopNameEdit.setText("");
                                    mccText.setText("");
                                    provinceText.setText("");
                                }

                                @Override
                                public void onRightClick() {
                                    // hasAddress, read from the "ishasaddress" extra, sends the
                                    // user to shop selection when an address already exists,
                                    // otherwise to address entry first.
                                    if (hasAddress) startNextActivity(NfcSelectShopActivity.class);
                                    else {
                                        startNextActivity(AddressInsertActivity.class);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        } else {
            // A rename sends the store id with the new name, and nothing else.
            map.put("nfcStoreId", shopBean.getId());
            map.put("nfcStoreNameNew", shopNameEdit.getText().toString());
            NetWorks.EditNfcStoreName(map, this, new CommDataObserver<CommonData>(this) {
                @Override
                public void onCompleted() {
                    dismissProgress();
                }

                @Override
                public void onError(Throwable e) {
                    dismissProgress();
                }

                @Override
                public void onSuccess(CommonData data) {
                    AnalyticsTracker.trackCountEvent("appNfcEditShop", data.getMessage());
                    if ("00".equals(data.getCode())) {
                        showToast(data.getMessage());
                        finish();
                    }
                }
            });
        }
    }

    /**
     * Each target opens with fixed extras (title "申请标签", select true, type "1"), and this screen
     * finishes so Back does not return to it.
     */
    private void startNextActivity(Class c) {
        Intent intent = new Intent(this, c);
        intent.putExtra("titlename", "申请标签");
        intent.putExtra("select", true);
        intent.putExtra("type", "1");
        startActivity(intent);
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results are ignored, so earlier selections stay unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == mccRequestCode) {
               // The keys "nfcmccbig" and "nfcmccsamll" must match what the picker puts in; the
               // label shows the sub category name only when both parts arrived.
               Bundle bundle=data.getExtras();
                mainMcc = (MerchantNFCMCC) bundle.getSerializable("nfcmccbig");
                subMcc = (MerchantNFCMCC) bundle.getSerializable("nfcmccsamll");
                if (mainMcc != null && subMcc != null)
                    mccText.setText(subMcc.getMccName());
            } else if (requestCode == provinceRequestCode) {
                Bundle bundle=data.getExtras();
                // The label joins the three names with no separator, e.g. "A" + "B" + "C" shows
                // "ABC".
                province = (Area) bundle.getSerializable("selectedProvince");
                city = (Area) bundle.getSerializable("selectedCity");
                county = (Area) bundle.getSerializable("selectedStreet");
                provinceText.setText(province.getCityName() + city.getCityName() + county.getCityName());
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen through ActivityStack instead of the default back handling.
        ActivityStack.getInstance().finishActivity(this);
    }
}
