/*
 * Final step of the merchant information flow. It displays the collected identity, bank, category
 * and address data. On submit it fetches a token, attaches the stored photos and sends everything
 * to AppMerchantInfoSupply. The progress indicator is hidden when the call completes or fails. On
 * a "00" reply it clears the form and photo holders, closes the earlier flow screens, records the
 * check status for the home page, opens a result screen for statuses 1 to 3 and finishes.
 */
package com.bellebex.youyi.ui.activity.auth;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.bean.AppMerchantInfoSupply;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.SubBank;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.bean.params.MAddInfoImage;
import com.bellebex.youyi.common.bean.params.MImage;
import com.bellebex.youyi.common.bean.params.MerchantAddInfo;
import com.bellebex.youyi.common.bean.params.MerchantImage;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.MerchantCareerActivity;
import com.bellebex.youyi.ui.activity.mine.SuccessResultActivity;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;

import java.util.ArrayList;
import java.util.List;

/**
 * 实名认证 last step: shows what the earlier steps collected (MerchantAddInfo, the bank choices in
 * the extras) and submits it with every photo of MAddInfoImage.
 */
public class MerchantAddNetActivity extends BaseActivity {

    /**
     * Obtained once when the activity is created. The display, the image list and the clearing
     * after success all act on this same object.
     */
    private MerchantAddInfo addInfo = MerchantAddInfo.getAddInfo();

    private OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.back:
                    finish();
                    break;
                // The request starts only once the token arrives in onTokenReceived, so the
                // progress indicator covers the token fetch too.
                case R.id.btn_submit:
                    showProgress();
                    // The same token type as the neighbouring supply submit (MerchantCareerActivity).
                    AccountApi.getInstance().getToken(MerchantAddNetActivity.this, "48", token -> onTokenReceived(token));
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_add_net);
        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        findViewById(R.id.btn_submit).setOnClickListener(clickListener);

        // Province, city and sub-bank come from the previous screen's extras, not from addInfo. A
        // missing one leaves its line blank.
        Bundle extras = getIntent().getExtras();
        Area province = (Area) extras.getSerializable("merchantProvinceBank");
        Area city = (Area) extras.getSerializable("merchantCity");
        SubBank subBank = (SubBank) extras.getSerializable("subBank");
        ((TextView) findViewById(R.id.tv_name)).setText(addInfo.getIdCardName());
        ((TextView) findViewById(R.id.tv_idcard)).setText(addInfo.getIdCardNo());
        ((TextView) findViewById(R.id.tv_bank)).setText(addInfo.getBankName() + " " + addInfo.getBankAccountNo());
        ((TextView) findViewById(R.id.tv_sub_bank)).setText(subBank == null ? "" : subBank.getBankName());
        ((TextView) findViewById(R.id.tv_bank_area)).setText(province == null || city == null ? ""
                : province.getAreaName() + city.getAreaName());
        ((TextView) findViewById(R.id.tv_mcc)).setText(addInfo.getMccname());
        ((TextView) findViewById(R.id.tv_address)).setText(addInfo.getMccAreaName() + addInfo.getAddressDetail());
    }

    /**
     * Runs as the token callback. It builds the photo list, stores it on addInfo, then submits
     * with the token string.
     */
    private void onTokenReceived(Token token) {
        // Every photo taken on the way (ID card 0/1, hand-held 5/6, bank card 3, site 8-11) goes
        // up, each typed by its slot.
        SparseArray<MImage> images = MAddInfoImage.getAddInfo().getImgSparse();
        List<MerchantImage> imgList = new ArrayList<>();
        // SparseArray keeps its keys sorted, so valueAt walks the filled slots in ascending order
        // with no gaps. Photos in slots 0, 1 and 3 give a three-entry list.
        for (int i = 0; i < images.size(); i++) {
            imgList.add(new MerchantImage(images.valueAt(i).getImg(), images.valueAt(i).getImgType()));
        }
        addInfo.setImgList(imgList);
        NetWorks.AppMerchantInfoSupply(addInfo, token.getToken(), this, new CommDataObserver<CommonData>(this) {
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
                // Any other code leaves all data in place, so the user can submit again without
                // refilling the flow.
                if ("00".equals(data.getCode())) {
                    AppMerchantInfoSupply bean = GsonUtil.gsonToObject(data, AppMerchantInfoSupply.class);
                    // Both holders are emptied so that a later run of the flow starts without this
                    // submission's data and photos.
                    addInfo.clearAddinfoData();
                    MAddInfoImage.getAddInfo().clearAddinfoData();
                    // The flow's earlier forms close too, so back from the result leads home.
                    ActivityStack.getInstance().finishActivity(CardInfoActivity.class);
                    ActivityStack.getInstance().finishActivity(BankInfoActivity.class);
                    ActivityStack.getInstance().finishActivity(CareerActivity.class);
                    ActivityStack.getInstance().finishActivity(MerchantCareerActivity.class);
                    // Stored as text, so a check status of 2 becomes "2".
                    HomePageFragment.supplyCheckStatus = String.valueOf(bean.getCheckStatus());
                    // Statuses outside 1 to 3 open no result screen, yet this screen still
                    // finishes below.
                    switch (bean.getCheckStatus()) {
                        case 1:
                            showResult("审核中！");
                            break;
                        case 2:
                            showResult("审核成功！");
                            break;
                        case 3:
                            showResult("审核失败！");
                            break;
                    }
                    finish();
                }
            }
        });
    }

    /**
     * The result screen gets the message as its "msg" extra and is started before finish, so it
     * takes this screen's place.
     */
    private void showResult(String msg) {
        startActivity(new Intent(this, SuccessResultActivity.class).putExtra("msg", msg));
    }
}
