/*
 * Runs a payment-collection screen with four channel tabs chosen by payChannel: UNION, WECHAT and
 * ALIPAY show a server-made QR code for the entered amount and poll its order status, while POSN
 * drives a Bluetooth card reader and hands the card data on to a signature screen. onResume fires
 * several independent server queries; their callbacks set the onboarding, limit, bind and card
 * flags, and querySupplyStatus then calls refreshPayView to rebuild the layout for the current
 * tab. For the QR tabs, refreshQrCode either reuses the cached QrCodeSwept for an unchanged amount
 * or requests a new one, and showQrCode stores its orderNo and starts a five-second polling chain
 * through handler message 0. The location callback fills the location fields sent with every QR
 * request and resolves an area and then a life-circle merchant, which the UNION request needs. A
 * success seen while paused is held in pendingSuccess and shown on the next resume.
 */
package com.bellebex.youyi.ui.fragment.main.juhe;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.ActivityStack;
import com.bellebex.youyi.common.base.BaseFragment;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.DeviceBean;
import com.bellebex.youyi.common.bean.DeviceBeanInfo;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.HsyLifeMerchantList;
import com.bellebex.youyi.common.bean.InsertLimit;
import com.bellebex.youyi.common.bean.IsSuggestAround;
import com.bellebex.youyi.common.bean.PosData;
import com.bellebex.youyi.common.bean.QrCodeSwept;
import com.bellebex.youyi.common.bean.QueryAccountSettleCard;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.scan.QrCodeEncoder;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.FileSaveUtils;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.PayUtils;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.homepage.LifeCircleActivity;
import com.bellebex.youyi.ui.activity.homepage.ReceivablesSuccessActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantInsertALiActivity;
import com.bellebex.youyi.ui.activity.homepage.piggybank.MerchantWechatActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.activity.mine.BankCardNewActivity;
import com.bellebex.youyi.ui.activity.mpos.BindPosDeviceActivity;
import com.bellebex.youyi.ui.activity.mpos.MerchantInsertPosActivity;
import com.bellebex.youyi.ui.activity.mpos.SearchBluetoothActivity;
import com.bellebex.youyi.ui.activity.mpos.SignaturePadActivity;
import com.bellebex.youyi.ui.view.LongPressImageView;
import com.google.gson.Gson;
import com.mf.mpos.types.Config;
import com.mf.mpos.result.CardReadResult;
import com.mf.mpos.types.PosConstants;
import com.sobot.chat.core.http.OkHttpUtils;

import rx.Subscriber;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//收款
public class ReceivablesFragment_old extends BaseFragment implements View.OnClickListener {
	private LinearLayout moneyLayout, moneyBlock, posInputLayout;
	private RelativeLayout payBackground, unionBankLayout, posReceiveLayout;
	private LinearLayout lifeCircleLayout, screenCutLayout;//生活圈  截屏的layout
	private TextView unionTab, wechatTab, alipayTab, posTab;
	private LongPressImageView qrImageView;//二维码
	private TextView moneyText, statusText, putMoneyText;
	private TextView cardNameText, cardNoText;

	private ImageView cardImage;
	private Button reportButton, posConfirmButton;
	private LocationHelper locationHelper;
	private Bitmap unionLogo, wechatLogo, alipayLogo;
	private View rootView;
	private EditText posAmountInput, dialogAmountInput;
	private TextView posSnText, posHintText;

	private Dialog inputDialog;
	private QueryAccountSettleCard settleCard;
	/**
	 * Static, so it is held at class level rather than per fragment; initViews resets it to null
	 * each time the view is built. It is set from the first result of queryLifeMerchants or from
	 * the LifeCircleActivity result (request 101). requestUnionQr reads its group code and id.
	 */
	public static HsyLifeMerchant selectedMerchant;//商圈信息
	/**
	 * Taken from accountStore under the merchant number when the view is built; otherwise
	 * searchArea chooses it. Its areaCode scopes queryLifeMerchants, and its name is sent as the
	 * city name to PosData.
	 */
	private Area currentArea;
	/**
	 * Set only when a terminal's body number equals the serial passed to queryTerminals.
	 * updateTerminalParams sends its body number.
	 */
	private DeviceBeanInfo selectedDevice;
	/**
	 * Replaced by the first page, of up to 100 entries, each time queryTerminals gets a non-empty
	 * list.
	 */
	private List<DeviceBeanInfo> deviceList = new ArrayList<>();

	//生成的二维码
	private QrCodeSwept wechatQrCode, alipayQrCode, unionQrCode;

	//记录定位信息
	private String city = "", province = "", address = "", locationDescribe = "";
	/**
	 * The location fields start empty or zero until onLocationReceived gets a fix with a city. An
	 * empty province is treated as "not located yet" by select_life and by the merchant lookup.
	 * All of them go into every QR request.
	 */
	private double latitude, longitude;//经度和纬度


	/**
	 * Amounts are kept as strings with two decimals, so that equality checks between them work;
	 * the dialog handler pads input, for example "5" to "5.00". totalAmount starts at "0.00",
	 * which refreshQrCode treats as no amount. orderNo is set by showQrCode and sent by
	 * queryPayStatus.
	 */
	private String ipAddress, totalAmount = "0.00", orderNo = "", posPayAmount = "0.00";
	/**
	 * The amount each channel's cached QR code was made for. The request methods copy totalAmount
	 * into these before sending. refreshQrCode compares them with totalAmount to decide whether to
	 * reuse the cached code.
	 */
	private String unionAmount = "0.00", wechatAmount = "0.00", alipayAmount = "0.00";

	/**
	 * The needInsert flags and posNeedReport come from querySupplyStatus, and posNeedBind comes
	 * from queryTerminals. refreshPayView reads them to decide whether a tab shows its QR code or
	 * a prompt with an action button.
	 */
	private boolean alipayNeedInsert = false, wechatNeedInsert = false, unionNeedInsert = false,
		posNeedReport = false, posNeedBind = false;

	/**
	 * Set by queryAroundMerch. refreshPayView reads it only for the UNION tab, to show or hide the
	 * life-circle selector.
	 */
	private boolean suggestAroundMerch = false;//是否建议设置商圈

	/**
	 * These three limit flags are set by queryInsertLimit from a status equal to 1. They matter
	 * only when the matching onboarding flag is also true: the prompt then uses the confirm_ding
	 * label, and pressing the button finishes the host activity.
	 */
	private boolean alipayLimited = false;//支付宝进件限额
	private boolean wechatLimited = false;//微信进件限额
	private boolean posLimited = false;//POS进件限额
	/**
	 * Pixel size passed to QrCodeEncoder for every QR bitmap, including the local fallback code.
	 */
	private int qrWidth = 677, qrHeight = 677;

	/**
	 * Starts on UNION. It picks the layout in refreshPayView, the logo in showQrCode, the
	 * transTypeCode in queryPayStatus and the channel name sent to analytics.
	 */
	private PayChannel payChannel = PayChannel.UNION;
	private boolean deviceMatched = false;//pos sn码匹配成功
	/**
	 * Set in onPause and cleared at the end of onResume. While it is true, a status "2" result
	 * only records pendingSuccess = 1 instead of leaving the screen.
	 */
	private boolean paused = false;//是否暂停
	private int pendingSuccess = 0;

	/**
	 * POSN has no case in queryPayStatus or showQrCode, so it never gets a transTypeCode or a QR
	 * bitmap.
	 */
	enum PayChannel {
		UNION, WECHAT, ALIPAY, POSN
	}

	/**
	 * The default constructor binds the handler to the looper of the thread that creates the
	 * fragment. Message 0 is the polling tick: showQrCode and handleTransStatus post it with a
	 * 5000 ms delay, and each tick runs one status query for the current channel.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					queryPayStatus(payChannel);
					break;
			}
		}
	};

	/**
	 * Each resume registers the refresh receiver, which pairs with the unregister in onPause. It
	 * then starts five asynchronous queries whose responses can arrive in any order; only
	 * querySupplyStatus redraws the layout, while the other flags take effect on the next
	 * refreshPayView.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if (!isHidden() && getUserVisibleHint()) {
			AnalyticsTracker.trackPageStart("收款页");
		}
		getActivity().registerReceiver(dataRefreshReceiver, new IntentFilter("DATA_REFRESH"));
		queryTerminals("");
		queryAroundMerch();
		queryInsertLimit();
		querySupplyStatus();
		querySettleCard();
		// Trace: onPause removes pending ticks and unregisters the receiver, but a status query
		// already in flight can still answer with "2" while paused. handleTransStatus then sets
		// pendingSuccess to 1, and this check opens the success page once the fragment is back.
		if (paused && pendingSuccess == 1) { //如果在其他页面支付成功，会把状态设成1
			showResultPage(2, "恭喜您收款成功！");
		}
		// Both values are reset after the check, so a success is shown at most once and a stale
		// flag cannot carry over to a later resume.
		paused = false;
		pendingSuccess = 0;
	}

	/**
	 * Removing message 0 stops the polling chain while hidden, because only a running query can
	 * post the next tick. This keeps registration balanced with onResume.
	 */
	@Override
	public void onPause() {
		super.onPause();
		if (!isHidden() && getUserVisibleHint()) {
			AnalyticsTracker.trackPageEnd("收款页");
		}
		handler.removeMessages(0);
		getActivity().unregisterReceiver(dataRefreshReceiver);
		paused = true;
		pendingSuccess = 0;
	}

	/**
	 * The view is inflated and wired only on the first call. Later calls detach the cached
	 * rootView from its old parent and return it, so fields, listeners and cached QR codes
	 * survive. The IP address is fetched asynchronously, so ipAddress stays null until its
	 * callback runs, and QR requests sent before then carry that null.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (rootView == null) {
			if (AppConfig.merchantDetail != null) {
				currentArea = (Area) ChanJetApplication.accountStore.get(AppConfig.merchantDetail.getMerchantNo());
			}

			rootView = inflater.inflate(R.layout.fragment_receivables_juhe, container, false);
			initProgressDialog();
			initViews();
			initLocation();

			//获取ip地址
			DeviceUtils2.getIpAddress(false, new AccountApi.DataCallback() {
				@Override
				public void onSuccess(Object data) {
					ipAddress = (String) data;
				}
			});
		}
		// A View can have only one parent, so the cached view must be removed from the previous
		// container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}


	/**
	 * Decodes the three channel logo bitmaps once. showQrCode passes the one that matches
	 * payChannel to QrCodeEncoder.createQrCode.
	 */
	private void initProgressDialog() {
		unionLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_union);
		wechatLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_wechat);
		alipayLogo = BitmapFactory.decodeResource(getResources(), R.mipmap.icon_pay_alipay);
	}

	/**
	 * Clears the static selectedMerchant first, so a merchant chosen by an earlier instance is not
	 * reused. Then it binds every view and routes all click listeners to this fragment's onClick.
	 */
	private void initViews() {
		selectedMerchant = null;
		qrImageView = (LongPressImageView) rootView.findViewById(R.id.iv_show_qrcode);
		qrImageView.setOnLongClickListener(view -> onImageLongClick(view));
		moneyLayout = (LinearLayout) rootView.findViewById(R.id.ll_layout_money);
		reportButton = (Button) rootView.findViewById(R.id.btn_baobei);
		reportButton.setOnClickListener(this);
		statusText = (TextView) rootView.findViewById(R.id.tv_showtext);
		moneyBlock = (LinearLayout) rootView.findViewById(R.id.ll_money);
		moneyText = (TextView) rootView.findViewById(R.id.tv_money);
		putMoneyText = (TextView) rootView.findViewById(R.id.put_manoy);
		payBackground = (RelativeLayout) rootView.findViewById(R.id.ll_receivables);
		payBackground.setBackgroundResource(R.mipmap.receivables_bg_alipay);

		wechatTab = (TextView) rootView.findViewById(R.id.tv_wechat);
		unionTab = (TextView) rootView.findViewById(R.id.tv_union);
		alipayTab = (TextView) rootView.findViewById(R.id.tv_alipay);
		posReceiveLayout = (RelativeLayout) rootView.findViewById(R.id.ll_pos_receive);
		posInputLayout = (LinearLayout) rootView.findViewById(R.id.ll_pos_input);
		posSnText = (TextView) rootView.findViewById(R.id.tv_pos_snno);
		posAmountInput = (EditText) rootView.findViewById(R.id.pos_inputmanoy);
		posConfirmButton = (Button) rootView.findViewById(R.id.btn_pos_);
		posTab = (TextView) rootView.findViewById(R.id.tv_pos);
		posHintText = (TextView) rootView.findViewById(R.id.tv_postext);
		// Normalizes the POS amount as the user types. Calling setText fires onTextChanged again,
		// but the rewritten text never matches a rewriting branch a second time, so the re-entry
		// stops after one pass.
		posAmountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				// "." becomes "0.". "05" becomes "0.5", with the cursor placed at 3 by the second
				// setSelection. "1.234" is cut to "1.23", because more than two characters after
				// the dot trigger the truncation.
				if (charSequence.length() == 1 && charSequence.toString().equals(".")) {
					posAmountInput.setText("0.");
					posAmountInput.setSelection(2);
				} else if (charSequence.length() == 2 && charSequence.charAt(0) == '0' && charSequence.charAt(1) != '.') {
					posAmountInput.setText("0." + charSequence.charAt(1));
					posAmountInput.setSelection(2);
					posAmountInput.setSelection(charSequence.length() + 1);
				} else {
					if (charSequence.toString().contains(".")) {
						if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
							charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
							posAmountInput.setText(charSequence);
							posAmountInput.setSelection(charSequence.length());
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {
			}
		});
		posConfirmButton.setOnClickListener(this);
		wechatTab.setOnClickListener(this);
		unionTab.setOnClickListener(this);
		alipayTab.setOnClickListener(this);
		posTab.setOnClickListener(this);

		screenCutLayout = (LinearLayout) rootView.findViewById(R.id.screen_cut);
		unionBankLayout = (RelativeLayout) rootView.findViewById(R.id.yinlian_bank);
		unionBankLayout.setOnClickListener(this);
		cardImage = (ImageView) rootView.findViewById(R.id.card_image);
		cardNameText = (TextView) rootView.findViewById(R.id.card_name);
		cardNoText = (TextView) rootView.findViewById(R.id.card_no);
		rootView.findViewById(R.id.tv_save_qrcode).setOnClickListener(this);
		rootView.findViewById(R.id.put_manoy).setOnClickListener(this);

		lifeCircleLayout = (LinearLayout) rootView.findViewById(R.id.select_life);
		lifeCircleLayout.setOnClickListener(this);
	}


	/**
	 * Saves the same screenshot as the save button. Returning false tells the view system the long
	 * click was not consumed.
	 */
	private boolean onImageLongClick(View view) {
		saveQrCodeImage();
		return false;
	}

	/**
	 * A "DATA_REFRESH" broadcast cancels the pending tick and queries the status at once. If the
	 * order is still open, handleTransStatus reschedules, so the chain keeps going at a single
	 * pace.
	 */
	private BroadcastReceiver dataRefreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("DATA_REFRESH".equals(intent.getAction())) {
				//收到刷新通知后向服务端查询当前订单状态
				handler.removeMessages(0);
				queryPayStatus(payChannel);
			}
		}
	};

	/**
	 * 处理轮询返回的结果
	 *
	 * @param transStatus
	 */
	private void handleTransStatus(QueryTransStatus transStatus) {
		// Status "0" and "1" keep polling. "2" is success, "3" is a timeout toast, "4" asks for
		// payment again, and "5" opens the failure page with respMsg. Only "0" and "1" post
		// another tick, so every other value, including unknown ones, ends the chain.
		String orderStatus = transStatus.getOrderStatus();
		// Removing before sending keeps at most one tick queued, even when a broadcast-triggered
		// query and a timed query overlap.
		if (orderStatus.equals("0") || orderStatus.equals("1")) {
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000);
		} else if (orderStatus.equals("2")) {
			// On the paused path only the flag is recorded. onResume later shows the page without
			// calling reportPayResult.
			if (paused) {
				pendingSuccess = 1;
			} else {
				reportPayResult(transStatus.getOrderAmount(), true, "收款成功");
				showResultPage(2, "恭喜您收款成功！");//支付成功
			}
		} else if (orderStatus.equals("3")) {
			showToast("支付超时");
			reportPayResult(transStatus.getOrderAmount(), false, "支付超时");
		} else if (orderStatus.equals("4")) {
			reportPayResult(transStatus.getOrderAmount(), false, "重新付款");
			showToast("重新付款");
		} else if (orderStatus.equals("5")) {
			reportPayResult(transStatus.getOrderAmount(), false, transStatus.getRespMsg());
			showResultPage(5, transStatus.getRespMsg());//支付失败
		}
	}

	/**
	 * The amount string is parsed with Double.valueOf, and the channel is the tab selected when
	 * the result arrives, sent by its enum name such as "WECHAT".
	 */
	private void reportPayResult(String orderAmount, boolean success, String msg) {
		AnalyticsTracker.trackReceipt(payChannel.name(), Double.valueOf(orderAmount), success, msg);
	}

	/**
	 * 显示支付结果页面
	 *
	 * @param payStatus
	 */
	private void showResultPage(int payStatus, String msg) {
		// The CLEAR_TOP and SINGLE_TOP flags reuse an existing result activity; paystatus 2 means
		// success and 5 means failure. The hosting activity is then finished through
		// ActivityStack, so the screen is left after any final result.
		startActivity(new Intent(getActivity(), ReceivablesSuccessActivity.class)
			.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
			.putExtra("titlename", "收款结果")
			.putExtra("paystatus", payStatus)
			.putExtra("msg", msg));
		ActivityStack.getInstance().finishActivity(getActivity());
	}

	/**
	 * Rebuilds the visible state for payChannel from the flags. The button label it sets later
	 * decides what onClick does: text containing "报备" opens onboarding, "绑定" opens binding and
	 * "连接" opens the Bluetooth search. The limited variants use the confirm_ding resource, so
	 * which branch they take depends on that resource's text.
	 */
	private void refreshPayView() {
		// The save button is shown by default, and only the POSN branch hides it again.
		rootView.findViewById(R.id.tv_save_qrcode).setVisibility(View.VISIBLE);
		switch (payChannel) {
			case UNION:
				// Leaving for a QR tab disconnects the card reader if it is connected.
				if (Config.isConnected()) {
					Config.disconnect();
				}
				// UNION has no onboarding check here: it always shows the QR area and asks
				// refreshQrCode for a code.
				if (suggestAroundMerch) {
					lifeCircleLayout.setVisibility(View.VISIBLE);
				} else {
					lifeCircleLayout.setVisibility(View.INVISIBLE);
				}
				posReceiveLayout.setVisibility(View.GONE);
				qrImageView.setVisibility(View.VISIBLE);
				moneyLayout.setVisibility(View.VISIBLE);
				unionBankLayout.setVisibility(View.VISIBLE);
				statusText.setVisibility(View.GONE);
				reportButton.setVisibility(View.GONE);

				refreshQrCode(payChannel);
				break;
			case WECHAT:
				if (Config.isConnected()) {
					Config.disconnect();
				}
				posReceiveLayout.setVisibility(View.GONE);
				qrImageView.setVisibility(View.VISIBLE);
				// While onboarding is pending, a placeholder image replaces the QR code and no
				// request is made, so no polling can start on this tab.
				if (wechatNeedInsert) { //微信是否进件
					qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
					moneyLayout.setVisibility(View.GONE);
					unionBankLayout.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					if (wechatLimited) {
						reportButton.setVisibility(View.VISIBLE);
						reportButton.setText(getString(R.string.confirm_ding));
						statusText.setText(getString(R.string.need_insertwxlimit));
					} else {
						reportButton.setText("立即报备");
						reportButton.setVisibility(View.VISIBLE);
						statusText.setText(getString(R.string.need_insertwx));
					}
				} else {
					moneyLayout.setVisibility(View.VISIBLE);
					unionBankLayout.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					reportButton.setVisibility(View.GONE);
					refreshQrCode(payChannel);
				}
				break;
			case ALIPAY:
				if (Config.isConnected()) {
					Config.disconnect();
				}
				posReceiveLayout.setVisibility(View.GONE);
				qrImageView.setVisibility(View.VISIBLE);
				if (alipayNeedInsert) { //支付宝是否进件
					qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
					moneyLayout.setVisibility(View.GONE);
					unionBankLayout.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					if (alipayLimited) {
						reportButton.setVisibility(View.VISIBLE);
						reportButton.setText(getString(R.string.confirm_ding));
						statusText.setText(getString(R.string.need_insertalilimit));
					} else {
						reportButton.setText("立即报备");
						reportButton.setVisibility(View.VISIBLE);
						statusText.setText(getString(R.string.need_insertali));
					}
				} else {
					moneyLayout.setVisibility(View.VISIBLE);
					unionBankLayout.setVisibility(View.VISIBLE);
					statusText.setVisibility(View.GONE);
					reportButton.setVisibility(View.GONE);
					refreshQrCode(payChannel);
				}
				break;
			case POSN:
				rootView.findViewById(R.id.tv_save_qrcode).setVisibility(View.GONE);
				// POSN has three states, checked in order: onboarding report needed, then a
				// terminal to bind, then the reader connection.
				if (posNeedReport) { //POS终端是否进件
					qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
					posReceiveLayout.setVisibility(View.GONE);
					moneyLayout.setVisibility(View.GONE);
					unionBankLayout.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					if (posLimited) { //POS终端是否进件限额
						reportButton.setVisibility(View.VISIBLE);
						reportButton.setText(getString(R.string.confirm_ding));
						statusText.setText(getString(R.string.need_insertposlimit));
					} else {
						reportButton.setText("立即报备");
						reportButton.setVisibility(View.VISIBLE);
						statusText.setText(getString(R.string.need_insertpos));
					}
				} else if (!posNeedReport && posNeedBind) {
					qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
					posReceiveLayout.setVisibility(View.GONE);
					moneyLayout.setVisibility(View.GONE);
					unionBankLayout.setVisibility(View.GONE);
					statusText.setVisibility(View.VISIBLE);
					reportButton.setText("立即绑定");
					reportButton.setVisibility(View.VISIBLE);
					statusText.setText(getString(R.string.need_insertbindpos));
				} else if (!posNeedReport && !posNeedBind) {
					// Not connected: the "蓝牙连接" label makes the button open
					// SearchBluetoothActivity for request 103.
					if (!Config.isConnected()) {
						qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
						moneyLayout.setVisibility(View.GONE);
						unionBankLayout.setVisibility(View.GONE);
						posReceiveLayout.setVisibility(View.GONE);
						reportButton.setVisibility(View.VISIBLE);
						reportButton.setText("蓝牙连接");
						statusText.setVisibility(View.VISIBLE);
						statusText.setText(getString(R.string.need_open_bt));
					} else {
						reportButton.setVisibility(View.GONE);
						moneyLayout.setVisibility(View.GONE);
						statusText.setVisibility(View.GONE);
						qrImageView.setVisibility(View.GONE);
						unionBankLayout.setVisibility(View.VISIBLE);
						posReceiveLayout.setVisibility(View.VISIBLE);
					}
				}
				break;
		}
	}


	/**
	 * Each call creates a new LocationHelper whose callback is onLocationReceived. select_life
	 * calls it again when no province has been stored yet.
	 */
	private void initLocation() {
		locationHelper = new LocationHelper(getActivity(), location -> onLocationReceived(location));
	}

	/**
	 * A fix with a city stores the location, files the merchant when UNION onboarding is needed,
	 * and resolves an area once a province is known. Any exception in that block is printed and
	 * swallowed, so a bad fix cannot end the callback with a crash.
	 */
	private void onLocationReceived(BDLocation bdLocation) {
		// A null location fails this check and is ignored by the else branch.
		if (bdLocation != null && bdLocation.getLocType() != BDLocation.TypeServerError) {
			// An empty city counts as a failed fix: updates stop and a toast is shown.
			if (!StringUtils.isEmpty(bdLocation.getCity())) {
				try {

					province = bdLocation.getProvince();
					city = bdLocation.getCity();
					address = bdLocation.getAddrStr();
					locationDescribe = bdLocation.getLocationDescribe();
					latitude = bdLocation.getLatitude();
					longitude = bdLocation.getLongitude();
					// This runs for every fix that has a city until updates stop, so it can be
					// sent more than once if a fix has a city but no province.
					if (unionNeedInsert) {
						addCupMerchant();
					}
					// Updates stop only once a province exists. A stored area is used as it is;
					// otherwise searchArea looks one up.
					if (!StringUtils.isEmpty(province)) {
						locationHelper.stop();
						if (currentArea == null || StringUtils.isEmpty(currentArea.getAreaName())) {
							searchArea();
						} else { //如果有默认商圈，则直接查询商圈
							queryLifeMerchants();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// The toast goes through runOnUiThread because it is shown from the location
				// callback.
				locationHelper.stop();
				getActivity().runOnUiThread(() -> showLocateFailed());
			}
		} else if (bdLocation != null) {
			// TypeServerError is excluded from the first condition, so it lands here. Location
			// types other than the three checked here show nothing.
			if (bdLocation.getLocType() == BDLocation.TypeServerError) {
				getActivity().runOnUiThread(() -> showServerLocateFailed());
			} else if (bdLocation.getLocType() == BDLocation.TypeNetWorkException) {
				getActivity().runOnUiThread(() -> showNetworkLocateFailed());
			} else if (bdLocation.getLocType() == BDLocation.TypeCriteriaException) {
				getActivity().runOnUiThread(() -> showNoLocationData());
			}
		}
	}

	private void showLocateFailed() {
		showToast("地址定位失败");
	}

	private void showServerLocateFailed() {
		showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
	}

	private void showNetworkLocateFailed() {
		showToast("网络不同导致定位失败，请检查网络是否通畅");
	}

	private void showNoLocationData() {
		showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
	}

	/**
	 * 默认商圈查询
	 */
	private void searchArea() {
		// Searches areas by province name. The first result is the default, and it is replaced by
		// the first area whose name contains the city name or is contained in it. A merchant is
		// then fetched only if none is selected yet.
		showProgress();
		Map<String, String> map = new HashMap<>();
		map.put("areaName", province);
		NetWorks.AreaSearch(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {

			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onError(Throwable e) {
				dismissProgress();
			}

			@Override
			public void onSuccess(CommonData commonData) {
				if (commonData.getCode().equals("00")) {
					List<Area> areaList = GsonUtil.gsonToObjectList(commonData, Area.class);
					if (areaList == null || areaList.size() == 0) {
						return;
					}
					currentArea = areaList.get(0);
					String cityName = city;
					// Example: "杭州市" loses its last character and becomes "杭州", which then matches
					// an area named "杭州" in either direction. The city is non-empty here because
					// the only caller checks it.
					if (city.substring(city.length() - 1, city.length()).contains("市") ||
						city.substring(city.length() - 1, city.length()).contains("县")) {
						cityName = city.substring(0, city.length() - 1);
					}

					for (int i = 0; i < areaList.size(); i++) {
						Area area = areaList.get(i);
						if (area.getAreaName().contains(cityName) || cityName.contains(area.getAreaName())) {
							currentArea = area;
							break;
						}
					}

					// A merchant already chosen by the user is kept, and the default lookup is
					// skipped.
					if (selectedMerchant == null) {
						queryLifeMerchants();
					}
				}
			}
		});
	}

	/**
	 * 查询商圈信息 默认商圈
	 */
	private void queryLifeMerchants() {
		// Needs currentArea. It asks for the first page of 10 merchants in the area with an empty
		// mccCode and takes the first one as selectedMerchant.
		showProgress();
		Map<String, String> map = new HashMap<>();
		map.put("mccCode", "");
		if (currentArea != null) {
			map.put("areaCode", currentArea.getAreaCode());
			map.put("pageSize", "10");
			map.put("pageNo", "1");
			NetWorks.GetHsyLifeMerchants(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {

				@Override
				public void onCompleted() {
					dismissProgress();
				}

				@Override
				public void onError(Throwable e) {
					dismissProgress();
				}

				@Override
				public void onSuccess(CommonData commonData) {
					// Success here is a code equal to AppConfig.channel, not "00".
					if (commonData.getCode().equals(AppConfig.channel)) {
						HsyLifeMerchantList hsyLifeMerchantList = GsonUtil.gsonToObject(commonData, HsyLifeMerchantList.class);
						if (hsyLifeMerchantList.getLifeMerchants() != null && hsyLifeMerchantList.getLifeMerchants().size() > 0) {
							selectedMerchant = (HsyLifeMerchant) hsyLifeMerchantList.getLifeMerchants().get(0);
							// With the initial "0.00" no QR code is requested, so one is only made
							// once an amount has been entered.
							if (Double.parseDouble(totalAmount) > 0 && !StringUtils.isEmpty(province)) {
								requestUnionQr();
							} else {
								dismissProgress();
							}
						} else {
							showToast("定位失败，请重新定位！");
						}

					}
				}
			});
		} else {
			dismissProgress();
			showToast("请开启定位，稍后重试！");
		}
	}

	/**
	 * Fills the settlement card row. settleCard also decides whether the row opens the add-card or
	 * the card-detail screen.
	 */
	private void querySettleCard() {
		NetWorks.QueryAccountSettleCard(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onSuccess(CommonData commonData) {

				if (commonData.getCode().equals("00")) {
					settleCard = GsonUtil.gsonToObject(commonData, QueryAccountSettleCard.class);
					if (settleCard == null) {
						cardImage.setImageResource(R.mipmap.icon_card);
						cardNameText.setText("添加结算银行卡");
					} else {
						// The account number must have at least four characters after trimming.
						// For example, "6222000012345678" is shown as "(5678)".
						String accNo = settleCard.getBankAccountNo().trim();
						cardNameText.setText(settleCard.getBankName());
						cardImage.setImageResource(PayUtils.getBankIcon(settleCard.getBankName()));
						cardNoText.setText("(" + accNo.substring(accNo.length() - 4, accNo.length()) + ")");
					}
				}
			}
		});
	}

	/**
	 * 请求银联收二维码
	 */
	private void requestUnionQr() {
		// unionAmount is set before the request is sent, so refreshQrCode treats this amount as
		// served. The cached code is cleared until the response arrives. selectedMerchant must be
		// non-null, because its group code and id are read here.
		showProgress();
		Map<String, String> paramsMap = new HashMap<>();
		unionAmount = totalAmount;
		unionQrCode = null;
		paramsMap.put("txnAmt", unionAmount);
		paramsMap.put("transMerchGroupCode", selectedMerchant.getMerchGroupCode());
		paramsMap.put("transMerchId", selectedMerchant.getMerchId());
		paramsMap.put("ipMsg", ipAddress);
		paramsMap.put("localDetailAddress", address + locationDescribe);
		paramsMap.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
		paramsMap.put("deviceType", DeviceUtils2.getDeviceType());
		paramsMap.put("osVersion", DeviceUtils2.getOsVersion());
		paramsMap.put("longitude", longitude + "");
		paramsMap.put("latitude", latitude + "");
		NetWorks.GenerateQRCode(paramsMap, getContext(), new Subscriber() {

			@Override
			public void onNext(Object t) {
				CommonData commonData = (CommonData) t;
				handleResult(commonData);
			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onError(Throwable e) {
				dismissProgress();
			}

			// On "00" the returned code is parsed and shown, which starts polling. Any other code
			// except "-100001" draws a local QR code and stops polling, because that code carries
			// no orderNo to query.
			public void handleResult(CommonData commonData) {
				if ("00".equals(commonData.getCode())) {
					AnalyticsTracker.trackCountEvent("appReceiveUnionOther", "银联生成码成功");
					unionQrCode = GsonUtil.gsonToObject(commonData, QrCodeSwept.class);
					showQrCode(unionQrCode);
				} else {
					AnalyticsTracker.trackCountEvent("appReceiveUnionOther", "银联生成码失败" + commonData.getMessage());
					// The local code is the comma-joined text "mobile,groupCode,merchId,amount",
					// for example ending in ",5.00". On "-100001" the current image is left
					// unchanged.
					if (!commonData.getCode().equals("-100001")) {
						Bitmap bitmap = QrCodeEncoder.createQrCode(ChanJetApplication.accountStore
							.getString("user_mobile", "") + ","
							+ selectedMerchant.getMerchGroupCode() + ","
							+ selectedMerchant.getMerchId() + "," + unionAmount, qrWidth, qrHeight, null);
						qrImageView.setImageBitmap(bitmap);
						handler.removeMessages(0);
					}
				}
			}
		});
	}

	/**
	 * 微信二维码
	 */
	private void requestWechatQr() {
		// Same request as the UNION one without the merchant fields. A failed response shows the
		// placeholder image and cancels any pending tick.
		wechatAmount = totalAmount;
		wechatQrCode = null;
		Map<String, String> map = new HashMap<>();
		map.put("txnAmt", wechatAmount);
		map.put("ipMsg", ipAddress);
		map.put("localDetailAddress", address + locationDescribe);
		map.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
		map.put("deviceType", DeviceUtils2.getDeviceType());
		map.put("osVersion", DeviceUtils2.getOsVersion());
		map.put("longitude", longitude + "");
		map.put("latitude", latitude + "");
		NetWorks.WxPayMainSweepConsume(map, getContext(), new Subscriber() {

			@Override
			public void onNext(Object t) {
				CommonData commonData = (CommonData) t;
				handleResult(commonData);
			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onError(Throwable e) {
				dismissProgress();
			}

			public void handleResult(CommonData commonData) {
				if ("00".equals(commonData.getCode())) {
					AnalyticsTracker.trackCountEvent("appReceiveWechatOther", "微信生成码成功");
					wechatQrCode = GsonUtil.gsonToObject(commonData, QrCodeSwept.class);
					showQrCode(wechatQrCode);
				} else {
					AnalyticsTracker.trackCountEvent("appReceiveWechatOther", "微信生成码失败" + commonData.getMessage());
					qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
					handler.removeMessages(0);
				}
			}
		});
	}

	/**
	 * 支付宝二维码
	 */
	private void requestAlipayQr() {
		// Mirrors the WECHAT request. Its success response caches alipayQrCode and shows it.
		alipayAmount = totalAmount;
		alipayQrCode = null;
		Map<String, String> map = new HashMap<>();
		map.put("txnAmt", alipayAmount);
		map.put("ipMsg", ipAddress);
		map.put("localDetailAddress", address + locationDescribe);
		map.put("networkType", DeviceUtils2.getNetworkType(getActivity()));
		map.put("deviceType", DeviceUtils2.getDeviceType());
		map.put("osVersion", DeviceUtils2.getOsVersion());
		map.put("longitude", longitude + "");
		map.put("latitude", latitude + "");

		NetWorks.AliPayMainSweepConsume(map, getContext(), new Subscriber() {

			@Override
			public void onNext(Object t) {
				CommonData commonData = (CommonData) t;
				handleResult(commonData);
			}

			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onError(Throwable e) {
				dismissProgress();
			}

			public void handleResult(CommonData commonData) {
				if ("00".equals(commonData.getCode())) {
					AnalyticsTracker.trackCountEvent("appReceiveAliOther", "支付宝生成码成功");
					alipayQrCode = GsonUtil.gsonToObject(commonData, QrCodeSwept.class);
					showQrCode(alipayQrCode);
				} else {
					AnalyticsTracker.trackCountEvent("appReceiveAliOther", "支付宝生成码失败" + commonData.getMessage());
					qrImageView.setImageResource(R.mipmap.shoukuanzhanghao);
					handler.removeMessages(0);
				}
			}
		});
	}

	/**
	 * Only RESULT_OK results are handled. 101 is a life-circle merchant choice, 102 is a finished
	 * terminal binding, and 103 is the Bluetooth connection screen, whose "ksn" extra carries the
	 * reader serial.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == 101) {//商圈选择
			Serializable serializable = data.getExtras().getSerializable("hsyLifeMerchant");
			HsyLifeMerchant hsyLifeMerchant = (HsyLifeMerchant) serializable;
			// Choosing the same merchant id again keeps the current QR code and its polling.
			if (selectedMerchant != null && hsyLifeMerchant != null && selectedMerchant.getMerchId().equals(hsyLifeMerchant.getMerchId())) { //选择了同一个商圈就不再重复获取二维码
				return;
			}
			selectedMerchant = hsyLifeMerchant;
			// A new merchant regenerates the code only on the UNION tab. With no amount yet, the
			// amount dialog opens instead.
			if (payChannel == PayChannel.UNION) {
				if (Double.parseDouble(totalAmount) > 0) {
					requestUnionQr();
				} else {
					showInputDialog();
				}
			}
		} else if (requestCode == 102) {//绑定POS设备
			// Binding is assumed done on return, so the POSN tab moves on to its connection check
			// without querying the terminals again.
			posNeedBind = false;
			refreshPayView();
		} else if (requestCode == 103) {//blue bind
			if (Config.isConnected()) {
				// queryTerminals receives this formatted text as the value to match against each
				// terminal's body number. refreshPayView then shows the entry layout, since the
				// reader is connected.
				String snText = String.format(getResources().getString(R.string.receivesn), data.getStringExtra("ksn"));
				posSnText.setText(snText);
				posReceiveLayout.setVisibility(View.VISIBLE);
				qrImageView.setVisibility(View.GONE);
				moneyLayout.setVisibility(View.GONE);
				queryTerminals(snText);
				refreshPayView();
			} else {
				showToast("设备连接失败，请重新连接");
			}
		}
	}

	/**
	 * 查询交易状态
	 *
	 * @param channel
	 */
	private void queryPayStatus(PayChannel channel) {
		// Queries the order last shown by showQrCode, with a transTypeCode chosen by channel; POSN
		// adds none. A reply equal to AppConfig.channel goes to handleTransStatus, while
		// "03000002" and any other reply leave no tick queued, which ends polling.
		Map<String, String> map = new HashMap<>();
		map.put("orderNo", orderNo);
		switch (channel) {
			case UNION:
				map.put("transTypeCode", "1217");
				break;
			case WECHAT:
				map.put("transTypeCode", "1205");
				break;
			case ALIPAY:
				map.put("transTypeCode", "1202");
				break;
		}
		NetWorks.QueryTransStatus(map, getContext(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onSuccess(CommonData commonData) {
				if (commonData.getCode().equals(AppConfig.channel)) {
					QueryTransStatus transStatus = GsonUtil.gsonToObject(commonData, QueryTransStatus.class);
					handleTransStatus(transStatus);
				} else if (commonData.getCode().equals("03000002")) {
					handler.removeMessages(0);
				}
			}
		});
	}


	/**
	 * Does nothing while totalAmount is 0 or below. Example: a UNION code made for 10.00, then a
	 * switch to WECHAT and back with the same amount, reuses unionQrCode. showQrCode then restarts
	 * polling on its orderNo.
	 */
	private void refreshQrCode(PayChannel si) {
		if (Double.parseDouble(totalAmount) > 0) {
			switch (si) {
				case UNION:
					// With no merchant yet, queryLifeMerchants selects one and requests the code
					// itself if an amount and a province exist.
					if (!unionAmount.equals(totalAmount) || unionQrCode == null) {//判断金额是否有修改  修改了再去重新获取二维码
						if (selectedMerchant != null) {//判断商圈 是否有默认商圈或者手动选择的商圈 有的话再去获取  如果没取到默认商圈就获取
							requestUnionQr();
						} else queryLifeMerchants();
					} else {
						showQrCode(unionQrCode);
					}
					break;
				case WECHAT:
					if (!wechatAmount.equals(totalAmount) || wechatQrCode == null) {
						requestWechatQr();
					} else {
						showQrCode(wechatQrCode);
					}
					break;
				case ALIPAY:
					if (!alipayAmount.equals(totalAmount) || alipayQrCode == null) {
						requestAlipayQr();
					} else {
						showQrCode(alipayQrCode);
					}
					break;
			}
		}
	}

	/**
	 * orderNo is replaced before drawing, so polling follows the code now on screen. The logo
	 * comes from payChannel, not from the code object.
	 */
	private void showQrCode(QrCodeSwept qrCodeSwept) {
		showProgress();
		Bitmap qrBitmap = null;
		if (qrCodeSwept != null) {
			String src = qrCodeSwept.getQrCode();
			orderNo = qrCodeSwept.getOrderNo();
			try {
				switch (payChannel) {
					case UNION:
						qrBitmap = QrCodeEncoder.createQrCode(src, qrWidth, qrHeight, unionLogo);
						break;
					case WECHAT:
						qrBitmap = QrCodeEncoder.createQrCode(src, qrWidth, qrHeight, wechatLogo);
						break;
					case ALIPAY:
						qrBitmap = QrCodeEncoder.createQrCode(src, qrWidth, qrHeight, alipayLogo);
						break;
				}
			} catch (Exception e) {
				dismissProgress();
				showToast("LOGO获取失败");
			}

			// If encoding with the logo throws or returns null, the code is encoded again without
			// a logo, so a bitmap is still shown.
			if (qrBitmap == null) {
				qrBitmap = QrCodeEncoder.createQrCode(src, qrWidth, qrHeight, null);
			}

			qrImageView.setImageBitmap(qrBitmap);
			// Each QR display removes earlier ticks and starts a new 5 s poll chain.
			handler.removeMessages(0);
			handler.sendEmptyMessageDelayed(0, 5000);
		} else {
			showToast("生成失败，请重试！");
		}
		dismissProgress();
	}

	/**
	 * Handles the fragment's views and both amount-dialog buttons, which createInputDialogView
	 * also routes here.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.back_manoy:
				dismissInputDialog();
				break;
			case R.id.btn_baobei:
				// Text containing "报备" opens the channel's onboarding screen, or finishes the host
				// activity when that channel is limited. On UNION nothing happens.
				if (reportButton.getText().toString().contains("报备")) {
					switch (payChannel) {
						case UNION:
							break;
						case WECHAT:
							if (wechatLimited) {
								getActivity().finish();
							} else {
								Intent intent = new Intent(getActivity(), MerchantWechatActivity.class);
								startActivity(intent);
							}
							break;
						case ALIPAY:
							if (alipayLimited) {
								getActivity().finish();
							} else {
								Intent intent = new Intent(getActivity(), MerchantInsertALiActivity.class);
								startActivity(intent);
							}
							break;
						case POSN:
							if (posLimited) {
								getActivity().finish();
							} else {
								Intent intent = new Intent(getActivity(), MerchantInsertPosActivity.class);
								startActivity(intent);
							}
							break;
					}
				} else if (reportButton.getText().toString().contains("绑定")) {
					// The result comes back as request 102 in onActivityResult.
					Intent intent = new Intent(getActivity(), BindPosDeviceActivity.class);
					startActivityForResult(intent, 102);
				} else if (reportButton.getText().toString().contains("连接")) {
					Intent intent = new Intent(getActivity(), SearchBluetoothActivity.class).putExtra("isReceive", true);
					startActivityForResult(intent, 103);
				}
				break;
			case R.id.put_manoy:
				showInputDialog();
				break;
			case R.id.ok_manoy:
				// Pads input to two decimals: "5" becomes "5.00", "5." becomes "5.00" and "5.5"
				// becomes "5.50". The watcher already caps input at two decimals.
				String newPrice = dialogAmountInput.getText().toString();
				if (StringUtils.isEmpty(newPrice)) {
					showToast("收款金额不能为空！");
					return;
				}
				if (newPrice.contains(".")) {
					int decimalNo = newPrice.length() - 1 - newPrice.toString().indexOf(".");
					if (decimalNo == 1) {
						newPrice += "0";
					} else if (decimalNo == 0) {
						newPrice += "00";
					}
				} else {
					newPrice += ".00";
				}

				dismissInputDialog();
				// Example: entering "0" gives "0.00", which equals the initial amount, so the
				// dialog just closes and nothing is requested.
				if (totalAmount.equals(newPrice)) { //没有修改金额就不去重新获取二维码
					return;
				}
				totalAmount = newPrice;
				moneyBlock.setVisibility(View.VISIBLE);
				moneyText.setText("¥" + totalAmount);
				putMoneyText.setText("修改");
				refreshQrCode(payChannel);
				break;
			case R.id.tv_wechat:
				if (payChannel == PayChannel.WECHAT) return;
				// payChannel must be set before refreshPayView, which reads it. Reselecting the
				// current tab returns early, so no request is repeated.
				payChannel = PayChannel.WECHAT;
				lifeCircleLayout.setVisibility(View.INVISIBLE);
				refreshPayView();
				wechatTab.setTextColor(Color.parseColor("#07C562"));
				alipayTab.setTextColor(getResources().getColor(R.color.text_black333));
				unionTab.setTextColor(getResources().getColor(R.color.text_black333));
				posTab.setTextColor(getResources().getColor(R.color.text_black333));
				payBackground.setBackgroundResource(R.mipmap.receivables_bg_wechat);
				break;
			case R.id.tv_union:
				if (payChannel == PayChannel.UNION) return;
				payChannel = PayChannel.UNION;
				refreshPayView();
				wechatTab.setTextColor(getResources().getColor(R.color.text_black333));
				alipayTab.setTextColor(getResources().getColor(R.color.text_black333));
				unionTab.setTextColor(getResources().getColor(R.color.red_light));
				posTab.setTextColor(getResources().getColor(R.color.text_black333));
				payBackground.setBackgroundResource(R.mipmap.receivables_bg);
				break;
			case R.id.tv_alipay:
				if (payChannel == PayChannel.ALIPAY) return;
				lifeCircleLayout.setVisibility(View.INVISIBLE);
				payChannel = PayChannel.ALIPAY;
				refreshPayView();
				wechatTab.setTextColor(getResources().getColor(R.color.text_black333));
				alipayTab.setTextColor(getResources().getColor(R.color.text_blue_pay));
				unionTab.setTextColor(getResources().getColor(R.color.text_black333));
				posTab.setTextColor(getResources().getColor(R.color.text_black333));
				payBackground.setBackgroundResource(R.mipmap.receivables_bg_alipay);
				break;
			case R.id.tv_pos:
				if (payChannel == PayChannel.POSN) return;
				lifeCircleLayout.setVisibility(View.INVISIBLE);
				payChannel = PayChannel.POSN;
				refreshPayView();
				wechatTab.setTextColor(getResources().getColor(R.color.text_black333));
				alipayTab.setTextColor(getResources().getColor(R.color.text_black333));
				unionTab.setTextColor(getResources().getColor(R.color.text_black333));
				posTab.setTextColor(getResources().getColor(R.color.red_light));
				payBackground.setBackgroundResource(R.mipmap.receivables_bg);
				break;
			case R.id.select_life:
				// An empty province means no fix has arrived yet, so location is started again.
				// Otherwise LifeCircleActivity opens with the province and city, and its choice
				// returns as request 101.
				if (StringUtils.isEmpty(province)) {
					initLocation();
					showToast("正在定位中，稍后重试！");
				} else {
					Intent lifecircle = new Intent(getContext(), LifeCircleActivity.class);
					lifecircle.putExtra("areaName", province);
					lifecircle.putExtra("cityName", city);
					startActivityForResult(lifecircle, 101);
				}
				break;
			case R.id.btn_pos_:
				// When connected, Config.cancel() is called first on every press. With "取消" the entry
				// form is shown again; with "确定" the card read starts.
				if (Config.isConnected()) {
					Config.cancel();
					if (posConfirmButton.getText().toString().contains("取消")) {//商家要求取消就不掉用pos
						posInputLayout.setVisibility(View.VISIBLE);
						posHintText.setVisibility(View.GONE);
						posConfirmButton.setText("确定");
					} else if (posConfirmButton.getText().toString().contains("确定")) { //执行pos交易
						// Uses the same two-decimal padding as the dialog. The result is stored in
						// posPayAmount before the read starts, because openSignaturePad sends it
						// later.
						String newPrice1 = posAmountInput.getText().toString();
						if (StringUtils.isEmpty(newPrice1)) {
							showToast("收款金额不能为空！");
							return;
						}
						if (newPrice1.contains(".")) {
							int decimalNo = newPrice1.length() - 1 - newPrice1.toString().indexOf(".");
							if (decimalNo == 1) {
								newPrice1 += "0";
							} else if (decimalNo == 0) {
								newPrice1 += "00";
							}
						} else {
							newPrice1 += ".00";
						}
						posPayAmount = newPrice1;
						posInputLayout.setVisibility(View.GONE);
						posHintText.setVisibility(View.VISIBLE);
						posConfirmButton.setText("取消");
						posHintText.setText("请将银行卡贴于设备上");
						// startPosRead runs on this worker thread, so its UI work goes through
						// OkHttpUtils.runOnUiThread.
						new Thread() {
							@Override
							public void run() {
								super.run();
								startPosRead(getString(R.string.open_pos));
							}
						}.start();
					}
				} else {
					showToast("请先连接设备...");
					refreshPayView();
				}
				break;
			case R.id.yinlian_bank:
				// With no settlement card loaded, the row opens the add-card screen.
				if (settleCard == null) {
					startActivity(new Intent(getActivity(), BankCardNewActivity.class));
				} else {
					startActivity(new Intent(getActivity(), BankCardGActivity.class));
				}
				break;
			case R.id.tv_save_qrcode:
				saveQrCodeImage();
				break;
		}
	}

	/**
	 * Acts only when the reader is connected and msg equals the open_pos string. A successful
	 * NOERROR read goes to handlePosResult; a result other than NOERROR is shown as a toast with
	 * its display name.
	 */
	void startPosRead(String msg) {
		if (!Config.isConnected()) {
			return;
		}
		if (msg.equals(getString(R.string.open_pos))) { //准备拔卡的动作准备,等待用户挥卡
			int posx = 60;
			CardReadResult result = Config.readCard(
				Long.parseLong("256"), PosConstants.TransFunc.FUNC_SALE, posx, false);
			// A result is handed on only when the error code is NOERROR and isSuccess() is also
			// true.
			if (result.result.equals(PosConstants.ErrorCode.NOERROR)) {
				if (result.isSuccess()) {//读卡成功
					handlePosResult(result);
				} else {
					String error = "终端未连接,请先连接终端..";
					if (error.equals("RIID卡")) {
						handler.sendEmptyMessage(11);
					} else if (error.equals("强制使用IC卡")) {
						handler.sendEmptyMessage(22);
					} else if (error.equals("超时")) {
						handler.sendEmptyMessage(33);
					} else if (error.equals("校验错误")) {
						handler.sendEmptyMessage(44);
					}
				}
			} else {
				// This method runs on a worker thread, so the toast is posted to the UI thread.
				OkHttpUtils.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToast("带你玩你--" + result.result.toDisplayName());
					}
				});
			}
		}
	}

	/**
	 * Card data copied from CardReadResult by handlePosResult, then copied again into PosData by
	 * openSignaturePad.
	 */
	private String posCardNo = "", posTrack2 = "", posTrack3 = "",
		posPeriod = "", posRandom = "", posCrdnum = "", posIcData = "",
		posPinBlock = "";

	/**
	 * A null track3 is stored as "" so that PosData receives a string. The PAN serial is stored as
	 * posCrdnum.
	 */
	private void handlePosResult(CardReadResult result) {
		if (result.result.equals(PosConstants.ErrorCode.NOERROR)) {
			posCardNo = result.pan;
			posTrack2 = result.track2;
			posTrack3 = result.track3;
			if (posTrack3 == null) {
				posTrack3 = "";
			}
			posPeriod = result.expiry;
			posRandom = result.randomData;
			posCrdnum = result.panSn;
			posIcData = result.icData;
			openSignaturePad();
		}
	}

	private void openSignaturePad() {
		// The reader is cancelled and disconnected before the card data is handed over.
		Config.cancel();
		if (Config.isConnected()) {
			Config.disconnect();
		}
		// The card data goes through the PosData singleton for SignaturePadActivity to read.
		// Without a current area, an empty city name is sent.
		PosData.getPosData().setPayAmt(posPayAmount);
		PosData.getPosData().setCardNo(posCardNo);
		// The terminal number is the literal "termno" and the media type is the literal "02".
		PosData.getPosData().setTermNo("termno");
		PosData.getPosData().setTrack2(posTrack2);
		PosData.getPosData().setTrack3(posTrack3);
		PosData.getPosData().setRandom(posRandom);
		PosData.getPosData().setMediaType("02");
		PosData.getPosData().setPeriod(posPeriod);
		PosData.getPosData().setCrdnum(posCrdnum);
		PosData.getPosData().setIcdata(posIcData);
		PosData.getPosData().setPinblk(posPinBlock);
		PosData.getPosData().setIpaddress(ipAddress);
		PosData.getPosData().setLongitude(longitude);
		PosData.getPosData().setLatitude(latitude);
		PosData.getPosData().setCityNames(currentArea != null ? currentArea.getAreaName() : "");
		// The caller runs on a worker thread, so the toast and the activity start are posted to
		// the UI thread.
		OkHttpUtils.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showToast("去签名");
				Intent intent = new Intent(getActivity(), SignaturePadActivity.class);
				startActivity(intent);
			}
		});

	}


	/**
	 * Safe to call before any dialog exists, or after it has already closed.
	 */
	private void dismissInputDialog() {
		if (inputDialog != null && inputDialog.isShowing()) {
			inputDialog.dismiss();
		}
	}

	/**
	 * 非固定金额输入框
	 */
	private void showInputDialog() {
		// Each call builds a new dialog and view, so inputDialog and dialogAmountInput always
		// refer to the latest one. The window is placed at the bottom at full width, and its
		// attributes are set after show().
		inputDialog = new Dialog(getActivity(), R.style.CustomDialog);
		inputDialog.setContentView(createInputDialogView());
		inputDialog.show();
		inputDialog.setCanceledOnTouchOutside(false);
		Window window = inputDialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		WindowManager.LayoutParams params = window.getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(params);
	}


	/**
	 * Both dialog buttons are handled by the fragment's onClick. The watcher applies the same
	 * amount rules as the POS input.
	 */
	private View createInputDialogView() {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_money, null);
		view.findViewById(R.id.back_manoy).setOnClickListener(this);
		view.findViewById(R.id.ok_manoy).setOnClickListener(this);
		dialogAmountInput = (EditText) view.findViewById(R.id.manoy);
		// Examples: "." becomes "0.", "07" becomes "0.7" and "3.456" becomes "3.45".
		dialogAmountInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
				if (charSequence.length() == 1 && charSequence.toString().equals(".")) {
					dialogAmountInput.setText("0.");
					dialogAmountInput.setSelection(2);
				} else if (charSequence.length() == 2 && charSequence.charAt(0) == '0' && charSequence.charAt(1) != '.') {
					dialogAmountInput.setText("0." + charSequence.charAt(1));
					dialogAmountInput.setSelection(2);
					dialogAmountInput.setSelection(charSequence.length() + 1);
				} else {
					if (charSequence.toString().contains(".")) {
						if (charSequence.length() - 1 - charSequence.toString().indexOf(".") > 2) {
							charSequence = charSequence.toString().subSequence(0, charSequence.toString().indexOf(".") + 3);
							dialogAmountInput.setText(charSequence);
							dialogAmountInput.setSelection(charSequence.length());
						}
					}
				}
			}

			@Override
			public void afterTextChanged(Editable editable) {

			}
		});

		return view;
	}

	/**
	 * 将二维码收款码保存在本地
	 */
	private void saveQrCodeImage() {
		// Captures screenCutLayout through its drawing cache and saves it under a timestamped
		// name. A toast is shown only when the save reports success. The cache is turned off again
		// afterwards.
		boolean flag = false;
		screenCutLayout.setDrawingCacheEnabled(true);
		flag = FileSaveUtils.saveBitmap(screenCutLayout.getDrawingCache(),
			"/screen_cut" + StringUtils.getTimestamp(), getContext());//截屏
		if (flag) {
			showToast("收款码保存成功！");
		}
		screenCutLayout.setDrawingCacheEnabled(false);
	}

	/**
	 * 查询进件限额
	 */
	private void queryInsertLimit() {
		// Updates the three limit flags only on "00" and does not redraw. If the supply-status
		// response arrives first, that redraw uses the previous limit values.
		NetWorks.IsInsertUpperLimit(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onSuccess(CommonData commonData) {
				if (commonData.getCode().equals("00")) {
					InsertLimit insertLimit = GsonUtil.gsonToObject(commonData, InsertLimit.class);
					alipayLimited = insertLimit.getAlipayLimitStatus() == 1;
					wechatLimited = insertLimit.getWxLimitStatus() == 1;
					posLimited = insertLimit.getPosLimitStatus() == 1;
				}
			}
		});
	}

	/**
	 * 设备是否要求补充进件信息
	 */
	private void querySupplyStatus() {
		// A channel needs onboarding when it is required ("1") and its status is "0", or when its
		// status is "3" whatever the requirement. For example, isNeedWxpay "0" with wxInsertStatus
		// "3" gives true. The POS report is needed on status "0" or "3".
		AccountApi.getInstance().queryNeedSupplyStatus(getActivity(), new AccountApi.DataCallback() {
			@Override
			public void onSuccess(Object data) {
				QueryNeedSupplyStatus queryNeedSupplyStatus = (QueryNeedSupplyStatus) data;
				if (queryNeedSupplyStatus != null) {
					if ((queryNeedSupplyStatus.getIsNeedAlipay().equals("1") && queryNeedSupplyStatus.getAlipayInsertStatus().equals("0")) ||
						queryNeedSupplyStatus.getAlipayInsertStatus().equals("3")) {
						alipayNeedInsert = true;
					} else {
						alipayNeedInsert = false;
					}
					if ((queryNeedSupplyStatus.getIsNeedWxpay().equals("1") && queryNeedSupplyStatus.getWxInsertStatus().equals("0"))
						|| queryNeedSupplyStatus.getWxInsertStatus().equals("3")) {
						wechatNeedInsert = true;
					} else {
						wechatNeedInsert = false;
					}
					if ((queryNeedSupplyStatus.getIsNeedUnionpay().equals("1") && queryNeedSupplyStatus.getUnionpayQrcodeChnMerStatus().equals("0"))
						|| queryNeedSupplyStatus.getUnionpayQrcodeChnMerStatus().equals("3")) {
						unionNeedInsert = true;
					} else {
						unionNeedInsert = false;
					}
					if (queryNeedSupplyStatus.getPosReportStatus().equals("0") || queryNeedSupplyStatus.getPosReportStatus().equals("3")) {
						posNeedReport = true;
					} else {
						posNeedReport = false;
					}
					// This is the only query started in onResume that redraws the tab, so it
					// applies the flags gathered so far.
					refreshPayView();
				}
			}
		});
	}

	/**
	 * 查询是否建议设置商圈
	 */
	private void queryAroundMerch() {
		// Sets the visibility directly, whatever tab is selected. refreshPayView applies the flag
		// again whenever the UNION tab is drawn.
		NetWorks.QueryIsSuggestAroundMerch(null, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onSuccess(CommonData commonData) {
				IsSuggestAround isSuggestAround = GsonUtil.gsonToObject(commonData, IsSuggestAround.class);
				suggestAroundMerch = isSuggestAround.getIsSuggestAroundMerch() == 1;
				if (suggestAroundMerch) {
					lifeCircleLayout.setVisibility(View.VISIBLE);
				} else {
					lifeCircleLayout.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	/**
	 * 查询终端设备列表
	 */
	private void queryTerminals(String ksnStr) {
		// Clears deviceMatched, then fetches up to 100 terminals. An empty list sets posNeedBind,
		// which takes effect on the next refreshPayView. onResume passes "", so only the bind flag
		// is updated there.
		deviceMatched = false;
		Map<String, String> map = new HashMap<>();
		map.put("pageNo",  "1");
		map.put("pageSize", "100");
		NetWorks.TerminalList(map, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onSuccess(CommonData commonData) {
				if ("00".equals(commonData.getCode())) {
					DeviceBean deviceBean = GsonUtil.gsonToObject(commonData, DeviceBean.class);
					if (deviceBean.getTerminalList() == null || deviceBean.getTerminalList().size() <= 0) {
						posNeedBind = true;
						return;
					}
					deviceList = deviceBean.getTerminalList();
					posNeedBind = false;
					if (StringUtils.isEmpty(ksnStr)) return;
					// The first terminal whose body number equals ksnStr is selected, and its
					// parameters are updated once.
					for (DeviceBeanInfo info : deviceList) {
						if (ksnStr.equals(info.getBodyNo())) {
							selectedDevice = info;
							deviceMatched = true;
							updateTerminalParams();
							return;
						}
					}

				}
			}
		});
	}

	/**
	 * 商户报备
	 */
	private void addCupMerchant() {
		// Sends the city and the concatenation of province, city and address, and is called from
		// the location callback while UNION onboarding is needed.
		HashMap<String, String> params = new HashMap<>();
		params.put("cityName", city);
		params.put("address", province + city + address);
		NetWorks.AddCupMer(params, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onSuccess(CommonData commonData) {
				if (commonData.getCode().equals("00")) {

				}
			}
		});
	}

	/**
	 * 更新终端参数
	 */
	private void updateTerminalParams() {
		// Needs a selected terminal. It sends transCode "S29300" with an empty traceNo and the
		// terminal's body number.
		if (selectedDevice == null) {
			showToast("当前设备不可用");
			return;
		}
		HashMap<String, String> paramsMap = new HashMap<>();
		paramsMap.put("transCode", "S29300");
		paramsMap.put("traceNo", "");
		paramsMap.put("termSn", selectedDevice.getBodyNo());
		NetWorks.ParamterUpdate(paramsMap, getActivity(), new CommDataObserver<CommonData>(getActivity()) {
			@Override
			public void onCompleted() {
				dismissProgress();
			}

			@Override
			public void onSuccess(CommonData commonData) {
				if (commonData.getCode().equals("00")) {

				}
			}
		});
	}


}
