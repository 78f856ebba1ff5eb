/*
 * Shows the merchant's settlement card and the reporting progress of three payment channels
 * (WeChat, Alipay, UnionPay QR), and lets the user start or repeat a report. Each resume calls
 * queryReportStatus, which stores the three channel statuses, folds them into reportStatus and
 * then calls refreshStatusView to redraw the screen. Tapping a channel icon fetches a token,
 * submits that channel's report and, on a "00" reply, runs the same query-and-redraw cycle again.
 * The settlement card and the per-channel limit flags are static state read from
 * ReceivablesFragment_Parent, not held by this fragment.
 */
package com.bellebex.youyi.ui.fragment.main.juhe;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.bean.Token;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.activity.mpos69.CompanyInsertmf69Activity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.mf.mpos.types.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReceivablesFragment_mf69 extends BaseFragment implements View.OnClickListener {

    private ImageView cardImage;
    private RelativeLayout bankLayout;
    private TextView cardName;
    private TextView cardNo;
    private LongPressImageView qrCodeImage;
    private Button reportButton;
    private TextView statusText;
    private TextView unreportText;
    private ImageView insertImage;
    private TextView successText;
    private View rootView;
    /**
     * Status codes seen by the rest of the class: "0", "1" and "3" drive the whole-report prompts,
     * "2" counts as reported and "4" as in progress. The defaults of "0" are replaced by the first
     * successful query.
     */
    private String reportStatus = "0";
    private String unionQrStatus = "0";
    private String wxStatus = "0";
    private String alipayStatus = "0";
    private List<DeviceBeanInfo> deviceList = new ArrayList<>();

    /**
     * Analytics only start when the fragment is really on screen, but the status query runs on
     * every resume. This way a report finished in another activity shows up when the user returns.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageStart("POS报备页");
        }
        queryReportStatus();
    }

    /**
     * Ends the analytics page under the same visibility test used in onResume, so start and end
     * calls stay paired.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (!isHidden() && getUserVisibleHint()) {
            AnalyticsTracker.trackPageEnd("POS报备页");
        }
    }

    /**
     * The inflated view is cached, so initViews and its listener wiring run only once per fragment
     * instance. A cached view may still be attached to an earlier container, and Android refuses
     * to add a view that already has a parent, so it is detached before being returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_receivables_mf69, container, false);

            initViews();
        }
        ViewGroup vg = (ViewGroup) rootView.getParent();
        if (vg != null) {
            vg.removeView(rootView);
        }
        return rootView;
    }

    private void initViews() {
        qrCodeImage = rootView.findViewById(R.id.iv_show_qrcode);
        reportButton = (Button) rootView.findViewById(R.id.btn_baobei);
        reportButton.setOnClickListener(this);
        insertImage = rootView.findViewById(R.id.tv_juhe_insert);
        insertImage.setOnClickListener(this);
        statusText = (TextView) rootView.findViewById(R.id.tv_showtext);
        unreportText = (TextView) rootView.findViewById(R.id.tv_sn_success);
        successText = (TextView) rootView.findViewById(R.id.tv_showtext_success);
        bankLayout = (RelativeLayout) rootView.findViewById(R.id.yinlian_bank);
        bankLayout.setOnClickListener(this);
        cardImage = (ImageView) rootView.findViewById(R.id.card_image);
        cardName = (TextView) rootView.findViewById(R.id.card_name);
        cardNo = (TextView) rootView.findViewById(R.id.card_no);


    }

    /**
     * Redraws the card area and status text from the current status fields and the parent's static
     * settlement card. Any open connection through Config is closed first. With no card, only the
     * "add card" prompt is set and the status widgets keep their previous state.
     */
    private void refreshStatusView() {
        if (Config.isConnected()) {
            Config.disconnect();
        }
        if (ReceivablesFragment_Parent.settleCard == null) {
            cardImage.setImageResource(R.mipmap.icon_card);
            cardName.setText("添加结算银行卡");
        } else {
            // Shows only the last four characters of the trimmed account number, wrapped in
            // parentheses.
            String cardTail = ReceivablesFragment_Parent.settleCard.getBankAccountNo().trim();
            cardName.setText(ReceivablesFragment_Parent.settleCard.getBankName());
            cardImage.setImageResource(PayUtils.getBankIcon(ReceivablesFragment_Parent.settleCard.getBankName()));
            cardNo.setText("(" + cardTail.substring(cardTail.length() - 4, cardTail.length()) + ")");
            insertImage.setVisibility(View.GONE);
            statusText.setText("");
            // When all three channels share "0", "1" or "3", a single whole-report prompt is
            // shown. The button reads "立即报备" for a new report, is hidden while the report is
            // pending, and reads "重新报备" after a failure.
            if (reportStatus.equals("0") || reportStatus.equals("1") || reportStatus.equals("3")) {
                bankLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                if (reportStatus.equals("0")) {
                    reportButton.setText("立即报备");
                    reportButton.setVisibility(View.VISIBLE);
                    statusText.setText(getString(R.string.need_insertmf69));

                } else if (reportStatus.equals("1")) {
                    reportButton.setVisibility(View.GONE);
                    statusText.setText(getString(R.string.need_insertmf69_ing));
                } else {
                    reportButton.setVisibility(View.VISIBLE);
                    reportButton.setText("重新报备");
                    statusText.setText(getString(R.string.need_insertmf69_fail));
                }
            } else {
                // Per-channel breakdown, reached for "2", "4" and any mixed set of statuses.
                // Reported channels collect in successPay and in-progress ones in pendingPay. Any
                // other channel either shows its limit message or offers its insert icon.
                StringBuffer successPay = new StringBuffer();
                StringBuffer pendingPay = new StringBuffer();
                bankLayout.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                if (!wxStatus.equals("2")) {
                    //微信
                    if (wxStatus.equals("4")) {
                        pendingPay.append("微信" + " ");
                    } else {
                        if (ReceivablesFragment_Parent.unionWxLimited) {
                            reportButton.setVisibility(View.VISIBLE);
                            reportButton.setText(getString(R.string.confirm_ding));
                            statusText.setText(getString(R.string.need_insertjuhe_wxlimit));
                        } else {
                            insertImage.setVisibility(View.VISIBLE);
                            // The tag is the unionPayType later sent by submitUnionReport. WeChat,
                            // Alipay and UnionPay are checked in that order, so when several
                            // channels are unreported and not limited, the last one checked owns
                            // the tag and icon. For example, if WeChat and UnionPay are both
                            // unreported, the tag ends as "3".
                            insertImage.setTag("1");
                            insertImage.setImageResource(R.mipmap.icon_juhe_insert_wx);
                        }
                    }
                } else {
                    successPay.append("微信" + " ");
                }

                if (!alipayStatus.equals("2")) {
                    //支付宝
                    if (alipayStatus.equals("4")) {
                        pendingPay.append("支付宝" + " ");
                    } else {
                        // A limited channel overwrites statusText with its own limit message, so
                        // only the last limited channel's text survives to the prefixing step
                        // below.
                        if (ReceivablesFragment_Parent.unionAlipayLimited) {
                            reportButton.setVisibility(View.VISIBLE);
                            reportButton.setText(getString(R.string.confirm_ding));
                            statusText.setText(getString(R.string.need_insertjuhe_alilimit));
                        } else {
                            insertImage.setTag("2");
                            insertImage.setVisibility(View.VISIBLE);
                            insertImage.setImageResource(R.mipmap.icon_juhe_insert_ali);
                        }
                    }
                } else {
                    successPay.append("支付宝" + " ");
                }
                if (!unionQrStatus.equals("2")) {
                    //银联
                    if (unionQrStatus.equals("4")) {
                        pendingPay.append("银联");
                    } else {
                        if (ReceivablesFragment_Parent.unionPayLimited) {
                            reportButton.setVisibility(View.VISIBLE);
                            reportButton.setText(getString(R.string.confirm_ding));
                            statusText.setText(getString(R.string.need_insertjuhe_unionlimit));
                        } else {
                            insertImage.setTag("3");
                            insertImage.setVisibility(View.VISIBLE);
                            insertImage.setImageResource(R.mipmap.icon_juhe_insert_union);
                        }
                    }
                } else {
                    successPay.append("银联");
                }

                // The buffers grow as "微信 " (3 chars), "支付宝 " (4) and "银联" (2). The success
                // buffer is therefore empty only when no channel succeeded.
                if (successPay.length() > 0) {
                    if (pendingPay.length() > 0) {
                        // Worked case: WeChat "2", Alipay "4" and UnionPay "0" (not limited) give
                        // the text "微信 报备成功\n支付宝 报备中...", with the UnionPay insert icon tagged
                        // "3".
                        statusText.setText(successPay + "报备成功\n" + pendingPay + "报备中..." + statusText.getText().toString());
                    } else {
                        statusText.setText(successPay + "报备成功\n" + statusText.getText().toString());
                    }
                } else if (pendingPay.length() > 0) {
                    statusText.setText(pendingPay + "报备中..." + statusText.getText().toString());
                }
                bankLayout.setVisibility(View.VISIBLE);
                // This runs after every channel check, so a button made visible for a limited
                // channel above ends up hidden in this branch.
                reportButton.setVisibility(View.GONE);

            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != getActivity().RESULT_OK) {
            return;
        }
    }

    /**
     * Repeated taps on the same view are dropped by ClickUtils before any action runs.
     */
    @Override
    public void onClick(View v) {
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.btn_baobei: {
                // The report screen opens only while the label contains "报备". Both "立即报备" and
                // "重新报备" pass this test.
                if (reportButton.getText().toString().contains("报备")) {
                    startActivity(new Intent(getActivity(), CompanyInsertmf69Activity.class));
                }
                break;
            }
            case R.id.tv_juhe_insert: {
                // The tag holds the channel code set in refreshStatusView, and it is passed on as
                // the report type.
                if (!StringUtils.isEmpty(insertImage.getTag().toString())) {
                    initProgressDialog(insertImage.getTag().toString());
                }
                break;
            }
            case R.id.yinlian_bank: {
                // Without a settlement card the user is sent to add one; otherwise the card screen
                // opens.
                if (ReceivablesFragment_Parent.settleCard == null) {
                    startActivity(new Intent(getActivity(), BankCardNewActivity.class));
                } else {
                    startActivity(new Intent(getActivity(), BankCardGActivity.class));
                }
                break;
            }

            default:
                break;
        }
    }

    /**
     * Shows progress while the token is fetched. The token callback hands off to reportWithToken,
     * which dismisses this dialog before the submit opens its own.
     */
    private void initProgressDialog(String type) {
        showProgress();
        AccountApi.getInstance().getToken(getActivity(), "56", token -> reportWithToken(type, token));
    }

    private void reportWithToken(String type, Token token) {
        dismissProgress();
        submitUnionReport(type, token.getToken());
    }

    /**
     * Sends the channel type and token to the report endpoint. Progress is dismissed on completion
     * or error. Only a reply code of "00" triggers a fresh status query, which in turn redraws the
     * view.
     */
    private void submitUnionReport(String type, String sign) {
        showProgress();
        HashMap<String, String> map = new HashMap<>();
        map.put("unionPayType", type);
        map.put("token", sign);
        NetWorks.MerchantUnionCompanyReportAdd(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
            @Override
            public void onCompleted() {
                dismissProgress();
            }

            @Override
            public void onError(Throwable e) {
                dismissProgress();
            }

            @Override
            public void onSuccess(CommonData value) {
                if (value.getCode().equals("00")) {
                    queryReportStatus();
                }
            }
        });

    }

    /**
     * Fetches the merchant's channel statuses and derives reportStatus from them. If the result is
     * null, the previous statuses are kept, yet the view is still redrawn from them.
     */
    private void queryReportStatus() {
        AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), new AccountApi.DataCallback() {
            @Override
            public void onSuccess(Object data) {
                QueryNeedSupplyStatus result = (QueryNeedSupplyStatus) data;
                if (result != null) {
                    wxStatus = result.getCompanyUnionWxReportStatus();
                    alipayStatus = result.getCompanyUnionAlipayReportStatus();
                    unionQrStatus = result.getCompanyUnionPayQrCodeReportStatus();
                    // the overall status takes the shared value when all three channels agree;
                    // mixed statuses use a value that leads to the per-channel breakdown
                    if (wxStatus.equals("0") && alipayStatus.equals("0") && unionQrStatus.equals("0")) {
                        reportStatus = "0";
                    } else if (wxStatus.equals("1") && alipayStatus.equals("1") && unionQrStatus.equals("1")) {
                        reportStatus = "1";
                    } else if (wxStatus.equals("2") && alipayStatus.equals("2") && unionQrStatus.equals("2")) {
                        reportStatus = "2";
                    } else if (wxStatus.equals("3") && alipayStatus.equals("3") && unionQrStatus.equals("3")) {
                        reportStatus = "3";
                    } else if (wxStatus.equals("4") && alipayStatus.equals("4") && unionQrStatus.equals("4")) {
                        reportStatus = "4";
                    } else {
                        // Mixed statuses map to "2" because that value routes refreshStatusView
                        // into the per-channel branch. For example, WeChat "2" with Alipay "0"
                        // ends up there.
                        reportStatus = "2";
                    }
                }
                refreshStatusView();
            }


        });
    }

}
