/*
 * Collects an amount for a scanned payment code, submits it as a passive-scan charge on one of
 * four endpoints, then polls the order until it reaches a final state. The pay button routes by
 * payType and the union switch to a submit method. Each accepted submit stores orderNo and
 * schedules handler message 1, which calls queryTransStatus; its result goes to handleTransStatus,
 * which reschedules, shows a toast or opens the result screen. Location callbacks fill province,
 * city, address and coordinates, which searchArea and queryMerchants turn into an Area and a
 * default merchant. onPause and onResume suspend and restart polling and hold back a success that
 * arrives while paused.
 */
package com.bellebex.youyi.ui.activity.homepage;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.AccountApi;
import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.Area;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.HsyLifeMerchant;
import com.bellebex.youyi.common.bean.HsyLifeMerchantList;
import com.bellebex.youyi.common.bean.ProtocolPay;
import com.bellebex.youyi.common.bean.QueryAccountSettleCard;
import com.bellebex.youyi.common.bean.QueryNeedSupplyStatus;
import com.bellebex.youyi.common.bean.QueryTransStatus;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.LocationHelper;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.mine.BankCardGActivity;
import com.bellebex.youyi.ui.view.OnViewClickListener;
import com.bellebex.youyi.ui.view.TopView;


import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReceivablesWalletActivity
  extends BaseActivity
{
  /**
   * Area matched by searchArea from the located province and city; once it is set while there is
   * still no merchant, locate queries merchants directly instead of locating again.
   */
  private Area area;
  private String city = "";
  private TextView bankNoText;
  private  EditText amountEdit;
  // Message 1 polls the status of the current order
  @SuppressLint({"HandlerLeak"})
  Handler handler = new Handler()
  {
    @Override
    public void handleMessage(Message msg)
    {
      if (msg.what == 1) {
        ReceivablesWalletActivity.this.queryTransStatus();
      }
    }
  };
  /**
   * Filled asynchronously by the IP lookup started in onCreate; until that callback runs, every
   * request sends the empty string.
   */
  private String ipMsg = "";
  private LocationHelper locationHelper;
  private double longitude;
  private Button okPayButton;
  /**
   * Set from an accepted submit response; queryTransStatus sends it, and the refresh receiver acts
   * only once it is non-empty.
   */
  private String orderNo = "";
  /**
   * Overwritten in onCreate from the "paytype" extra; "2", "3" and "4" each pick the icon, label,
   * analytics names, submit endpoint and status type code.
   */
  private String payType = "2";
  private ImageView payTypeIcon;
  private TextView payTypeText;
  /**
   * True between onPause and onResume; handleTransStatus checks it to defer a success result.
   */
  private boolean paused = false;
  /**
   * Records whether a poll was scheduled when the screen paused, so onResume can restart it
   * immediately.
   */
  private boolean pollPaused = false;
  /**
   * Set to 1 when a success arrives while paused; onResume shows the success screen for it, and
   * both lifecycle methods reset it to 0.
   */
  private int pendingResultCode = 0;
  private String province = "";
  private String addrStr ="";
  private String locationDescribe = "";
  /**
   * Lets another component ask for an immediate status check of the current order.
   */
  private BroadcastReceiver dataRefreshReceiver = new BroadcastReceiver()
  {
    @Override
    public void onReceive(Context context, Intent intent)
    {
      if ("DATA_REFRESH".equals(intent.getAction()) && !StringUtils.isEmpty(ReceivablesWalletActivity.this.orderNo))
      {
        // Refresh the order status from the server
        ReceivablesWalletActivity.this.handler.removeMessages(1);
        ReceivablesWalletActivity.this.queryTransStatus();
      }
    }
  };
  /**
   * Server switch refreshed by queryUnionSwitch on each resume; when true, pay types other than
   * "2" are submitted through the union endpoint and polled with its type code.
   */
  private boolean unionEnabled = false;
  /**
   * Merchant passed in through "mccBean" or picked later by queryMerchants; consumePassiveSweep
   * refuses to submit without one.
   */
  private HsyLifeMerchant merchant;
  /**
   * Scanned code content from the "msg" extra, sent as trxQrNo on every submit.
   */
  private String trxQrNo;
  private double latitude;
  private OnViewClickListener viewClickListener = new OnViewClickListener()
  {
    @Override
    public void onViewClick(View v)
    {
      switch (v.getId())
      {
        default: 
          return;
        case R.id.back: 
          ReceivablesWalletActivity.this.finish();
          ReceivablesWalletActivity.this.onBackPressed();
          return;
        case R.id.ok_pay: 
          // The order of checks matters: "2" always uses the consume endpoint, the union switch
          // then takes over types "3" and "4", and only with the switch off do those types use
          // their own endpoints.
          if (payType.equals("2"))
          {
            consumePassiveSweep();
            return;
          }
          if (unionEnabled)
          {
            unionPassiveSweep();
            return;
          }
          if (payType.equals("3"))
          {
            wxPassiveSweep();
            return;
          }
          if (payType.equals("4"))
          {
            aliPassiveSweep();
            return;
          }
          break;
        case R.id.new_bank_card: 
          Intent intent = new Intent(ReceivablesWalletActivity.this, BankCardGActivity.class);
          ReceivablesWalletActivity.this.startActivity(intent);
        }
    }
  };

  private void setIpMsg(Object ip)
  {
    this.ipMsg = ((String)ip);
  }

  /**
   * Binds the views, sets the pay type icon and label, and installs an amount filter that
   * normalises input and enables the pay button only for positive values.
   */
  private void initProgressDialog()
  {
    ((TopView)findViewById(R.id.telephone_bill)).setOnclick(this.viewClickListener);
    this.payTypeIcon = ((ImageView)findViewById(R.id.iv_paytype));
    this.payTypeText = ((TextView)findViewById(R.id.tv_paytype));
    if (this.payType.equals("2"))
    {
      this.payTypeIcon.setImageResource(R.mipmap.icon_receivables_yinlian);
      this.payTypeText.setText("云闪付");
    }
    else if (this.payType.equals("3"))
    {
      this.payTypeIcon.setImageResource(R.mipmap.icon_receivables_wechat);
      this.payTypeText.setText("微信");
    }
    else if (this.payType.equals("4"))
    {
      this.payTypeIcon.setImageResource(R.mipmap.icon_receivables_alipay);
      this.payTypeText.setText("支付宝");
    }
    this.amountEdit = ((EditText)findViewById(R.id.manoy));
    this.okPayButton = ((Button)findViewById(R.id.ok_pay));
    this.okPayButton.setOnClickListener(this.viewClickListener);
    findViewById(R.id.new_bank_card).setOnClickListener(this.viewClickListener);
    this.bankNoText = ((TextView)findViewById(R.id.bank_no));
    this.amountEdit.addTextChangedListener(new TextWatcher()
    {
      @Override
      public void afterTextChanged(Editable editable) {}

      @Override
      public void beforeTextChanged(CharSequence text, int start, int count, int after) {}

      @Override
      public void onTextChanged(CharSequence text, int start, int before, int count)
      {
        // A lone "." becomes "0." with the cursor placed after the point.
        if ((text.length() == 1) && (text.toString().equals(".")))
        {
          amountEdit.setText("0.");
          amountEdit.setSelection(2);
          return;
        }
        // A leading zero followed by a digit is turned into a fraction, so typing "05" gives
        // "0.5".
        if ((text.length() == 2) && (text.charAt(0) == '0') && (text.charAt(1) != '.'))
        {
          amountEdit.setText("0." + text.charAt(1));
          amountEdit.setSelection(2);
          amountEdit.setSelection(text.length() + 1);
          return;
        }
        // Keep at most two decimal places
        if ((text.toString().contains(".")) && (text.length() - 1 - text.toString().indexOf(".") > 2))
        {
          // Example: "1.234" has its point at index 1 and three digits after it, so it is cut to
          // length 4 and becomes "1.23".
          text = text.toString().subSequence(0, text.toString().indexOf(".") + 3);
          amountEdit.setText(text);
          amountEdit.setSelection(text.length());
        }
        // The pay button stays disabled for empty input and for zero values such as "0." or "0.0".
        if ((text.length() > 0) && (Double.parseDouble(text.toString()) > 0.0D))
        {
          okPayButton.setEnabled(true);
        }
        else
        {
          okPayButton.setEnabled(false);
        }
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    if (resultCode != -1) {
      return;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_receivables_wallet);
    // The scanned code, the pay type and the optional merchant all come from the launching intent.
    this.trxQrNo = getIntent().getStringExtra("msg");
    this.payType = getIntent().getStringExtra("paytype");
    this.merchant = ((HsyLifeMerchant)getIntent().getSerializableExtra("mccBean"));
    // Registered here and unregistered in onDestroy, so the two calls must stay paired in these
    // lifecycle methods.
    registerReceiver(this.dataRefreshReceiver, new IntentFilter("DATA_REFRESH"));
    DeviceUtils2.getIpAddress(false, ip -> setIpMsg(ip), 0);
    initProgressDialog();
  }

  /**
   * Starts a fresh location request whose result goes to onLocation; the flag tells onLocation
   * whether to go on to searchArea once a province is known.
   */
  private void locate(boolean searchAreaWhenLocated)
  {
    // With an area already matched but no merchant, the location step is skipped and merchants are
    // queried for that area.
    if ((this.area != null) && (this.merchant == null))
    {
      queryMerchants();
      return;
    }
    // Stopping the previous helper keeps a single location request active, since onResume calls
    // this on every return.
    if (this.locationHelper != null) {
      this.locationHelper.stop();
    }
    this.locationHelper = new LocationHelper(this, location -> onLocation(searchAreaWhenLocated, location));
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Drops any scheduled poll so queryTransStatus does not run after the activity is gone.
    this.handler.removeMessages(1);
    if (this.locationHelper != null) {
      this.locationHelper.stop();
    }
    unregisterReceiver(this.dataRefreshReceiver);
  }

  @Override
  public void onBackPressed()
  {
    super.onBackPressed();
    DeviceUtils2.hideKeyboard(this);
    finish();
  }

  private void onLocateServerFail()
  {
    showToast("服务端网络定位失败，可以反馈IMEI号和大体定位时间到loc-bugs@baidu.com，会有人追查原因");
  }

  private void onNetworkLocateFail()
  {
    showToast("网络不同导致定位失败，请检查网络是否通畅");
  }

  private void onNoLocationData()
  {
    showToast("无法获取有效定位依据导致定位失败，一般是由于手机的原因，处于飞行模式下一般会造成这种结果，可以试着重启手机");
  }

  /**
   * Sends a receipt analytics event named after the pay type; the amount string from the status
   * response is parsed as a double before it is sent.
   */
  private void reportReceipt(String amount, boolean success, String message)
  {
    if (this.payType.equals("2"))
    {
      AnalyticsTracker.trackReceipt("银联被扫收款", Double.valueOf(amount).doubleValue(), success, message);
    }
    else if (this.payType.equals("3"))
    {
      AnalyticsTracker.trackReceipt("微信被扫收款", Double.valueOf(amount).doubleValue(), success, message);
    }
    else if (this.payType.equals("4"))
    {
      AnalyticsTracker.trackReceipt("支付宝被扫收款", Double.valueOf(amount).doubleValue(), success, message);
    }
  }

  /**
   * Opens the result screen with the pay status code and message, then closes this screen;
   * handleTransStatus passes 1, 2 or 5, and onResume passes 2.
   */
  private void showResult(int payStatus, String msg)
  {
    startActivity(new Intent(this, ReceivablesSuccessActivity.class).addFlags(603979776).putExtra("titlename", "收款结果").putExtra("paystatus", payStatus).putExtra("msg", msg));
    finish();
  }

  /**
   * Submits a payType "2" charge; unlike the other three submit methods, it needs a merchant and
   * sends its merchant id.
   */
  private void consumePassiveSweep()
  {
    try
    {
      showProgress();
      Map params = new HashMap<>();
      params.put("trxQrNo", this.trxQrNo);
      // Pad the amount to two decimal places
      String amount = this.amountEdit.getText().toString();
      // Examples: "12" becomes "12.00", "12." becomes "12.00", "12.5" becomes "12.50", and "12.34"
      // is sent as is.
      if (amount.contains("."))
      {
        int decimals = amount.length() - 1 - amount.toString().indexOf(".");
        if (decimals == 1) {
          amount = amount + "0";
        } else if (decimals == 0) {
          amount = amount + "00";
        }
      }
      else
      {
        amount = amount + ".00";
      }
      params.put("txnAmt", amount);
      // Without a merchant nothing is sent; location restarts with an area search only when the
      // area or the province is still missing.
      if (this.merchant == null)
      {
        showToast("请开启定位，稍后重试！");
        if ((this.area == null) || (StringUtils.isEmpty(this.province))) {
          locate(true);
        }
        dismissProgress();
        return;
      }
      params.put("transMerchId", this.merchant.getMerchId());
      params.put("ipMsg", this.ipMsg);
      params.put("localDetailAddress", this.addrStr + this.locationDescribe);
      params.put("networkType", DeviceUtils2.getNetworkType(this));
      params.put("deviceType", DeviceUtils2.getDeviceType());
      params.put("osVersion", DeviceUtils2.getOsVersion());
      params.put("longitude", "" + this.longitude);
      params.put("latitude", "" + this.latitude);
      NetWorks.PassiveSweepConsume(params, this, new CommDataObserver<CommonData>(this)
      {
        @Override
        public void onError(Throwable e)
        {
          ReceivablesWalletActivity.this.dismissProgress();
        }

        @Override
        public void onSuccess(CommonData data)
        {
          // Code "00" means the charge was accepted: the order number is kept and the first status
          // query runs five seconds later, while the progress indicator stays shown until polling
          // ends.
          if (data.getCode().equals("00"))
          {
            ProtocolPay pay = GsonUtil.gsonToObject(data, ProtocolPay.class);
            ReceivablesWalletActivity.this.orderNo = pay.getOrderNo();
            handler.sendEmptyMessageDelayed(1, 5000L);
            return;
          }
          // Any other code ends the attempt by hiding the progress indicator, with no retry.
          ReceivablesWalletActivity.this.dismissProgress();
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Uses the same amount padding and device fields as consumePassiveSweep but sends no merchant
   * id; it handles pay types other than "2" while the union switch is on.
   */
  private void unionPassiveSweep()
  {
    try
    {
      showProgress();
      Map params = new HashMap<>();
      params.put("trxQrNo", this.trxQrNo);
      String amount = this.amountEdit.getText().toString();
      if (amount.contains("."))
      {
        int decimals = amount.length() - 1 - amount.toString().indexOf(".");
        if (decimals == 1) {
          amount = amount + "0";
        } else if (decimals == 0) {
          amount = amount + "00";
        }
      }
      else
      {
        amount = amount + ".00";
      }
      params.put("txnAmt", amount);
      params.put("ipMsg", this.ipMsg);
      params.put("localDetailAddress", this.addrStr + this.locationDescribe);
      params.put("networkType", DeviceUtils2.getNetworkType(this));
      params.put("deviceType", DeviceUtils2.getDeviceType());
      params.put("osVersion", DeviceUtils2.getOsVersion());
      params.put("longitude", "" + this.longitude);
      params.put("latitude", "" + this.latitude);
      NetWorks.UnionPassiveSweepConsume(params, this, new CommDataObserver<CommonData>(this)
      {
        @Override
        public void onError(Throwable e)
        {
          ReceivablesWalletActivity.this.dismissProgress();
        }

        @Override
        public void onSuccess(CommonData data)
        {
          if (data.getCode().equals("00"))
          {
            ProtocolPay pay = GsonUtil.gsonToObject(data, ProtocolPay.class);
            ReceivablesWalletActivity.this.orderNo = pay.getOrderNo();
            handler.sendEmptyMessageDelayed(1, 5000L);
            return;
          }
          ReceivablesWalletActivity.this.dismissProgress();
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Submits a payType "3" charge when the union switch is off; its request fields and response
   * handling match unionPassiveSweep.
   */
  private void wxPassiveSweep()
  {
    try
    {
      showProgress();
      Map params = new HashMap<>();
      params.put("trxQrNo", this.trxQrNo);
      String amount = this.amountEdit.getText().toString();
      if (amount.contains("."))
      {
        int decimals = amount.length() - 1 - amount.toString().indexOf(".");
        if (decimals == 1) {
          amount = amount + "0";
        } else if (decimals == 0) {
          amount = amount + "00";
        }
      }
      else
      {
        amount = amount + ".00";
      }
      params.put("txnAmt", amount);
      params.put("ipMsg", this.ipMsg);
      params.put("localDetailAddress", this.addrStr + this.locationDescribe);
      params.put("networkType", DeviceUtils2.getNetworkType(this));
      params.put("deviceType", DeviceUtils2.getDeviceType());
      params.put("osVersion", DeviceUtils2.getOsVersion());
      params.put("longitude", "" + this.longitude);
      params.put("latitude", "" + this.latitude);
      NetWorks.WxPayPassiveSweepConsume(params, this, new CommDataObserver<CommonData>(this)
      {
        @Override
        public void onError(Throwable e)
        {
          ReceivablesWalletActivity.this.dismissProgress();
        }

        @Override
        public void onSuccess(CommonData data)
        {
          if (data.getCode().equals("00"))
          {
            ProtocolPay pay = GsonUtil.gsonToObject(data, ProtocolPay.class);
            ReceivablesWalletActivity.this.orderNo = pay.getOrderNo();
            handler.sendEmptyMessageDelayed(1, 5000L);
            return;
          }
          ReceivablesWalletActivity.this.dismissProgress();
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Submits a payType "4" charge when the union switch is off; its request fields and response
   * handling match unionPassiveSweep.
   */
  private void aliPassiveSweep()
  {
    try
    {
      showProgress();
      Map params = new HashMap<>();
      params.put("trxQrNo", this.trxQrNo);
      String amount = this.amountEdit.getText().toString();
      if (amount.contains("."))
      {
        int decimals = amount.length() - 1 - amount.toString().indexOf(".");
        if (decimals == 1) {
          amount = amount + "0";
        } else if (decimals == 0) {
          amount = amount + "00";
        }
      }
      else
      {
        amount = amount + ".00";
      }
      params.put("txnAmt", amount);
      params.put("ipMsg", this.ipMsg);
      params.put("localDetailAddress", this.addrStr + this.locationDescribe);
      params.put("networkType", DeviceUtils2.getNetworkType(this));
      params.put("deviceType", DeviceUtils2.getDeviceType());
      params.put("osVersion", DeviceUtils2.getOsVersion());
      params.put("longitude", "" + this.longitude);
      params.put("latitude", "" + this.latitude);
      NetWorks.AliPayPassiveSweepConsume(params, this, new CommDataObserver<CommonData>(this)
      {
        @Override
        public void onError(Throwable e)
        {
          ReceivablesWalletActivity.this.dismissProgress();
        }

        @Override
        public void onSuccess(CommonData data)
        {
          if (data.getCode().equals("00"))
          {
            ProtocolPay pay = GsonUtil.gsonToObject(data, ProtocolPay.class);
            ReceivablesWalletActivity.this.orderNo = pay.getOrderNo();
            handler.sendEmptyMessageDelayed(1, 5000L);
            return;
          }
          ReceivablesWalletActivity.this.dismissProgress();
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Ends the page analytics for the pay type and suspends polling until onResume.
   */
  @Override
  public void onPause()
  {
    super.onPause();
    if (this.payType.equals("2"))
    {
      AnalyticsTracker.trackPageEnd("银联被扫");
    }
    else if (this.payType.equals("3"))
    {
      AnalyticsTracker.trackPageEnd("微信被扫");
    }
    else if (this.payType.equals("4"))
    {
      AnalyticsTracker.trackPageEnd("支付宝被扫");
    }
    // Polling stops in the background, and onResume starts a stopped poll again.
    this.pollPaused = this.handler.hasMessages(1);
    this.handler.removeMessages(1);
    this.paused = true;
    this.pendingResultCode = 0;
  }

  // Location type 167: server-side failure, 63: network failure, 62: no usable location data
  private void onLocation(boolean searchAreaWhenLocated, BDLocation location)
  {
    // A location with a non-empty city updates the province, city, address, description and
    // coordinates. The helper is stopped only once the province is non-empty, so updates keep
    // arriving until then.
    if ((location != null) && (location.getLocType() != BDLocation.TypeServerError))
    {
      if (!StringUtils.isEmpty(location.getCity())) {
        try
        {
          this.province = location.getProvince();
          this.city = location.getCity();
          this.addrStr = location.getAddrStr();
          this.locationDescribe = location.getLocationDescribe();
          this.latitude = location.getLatitude();
          this.longitude = location.getLongitude();
          if (!StringUtils.isEmpty(this.province))
          {
            this.locationHelper.stop();
            // The flag is true when locate was called without a merchant, so a known merchant
            // skips the area and merchant lookups.
            if (searchAreaWhenLocated) {
              searchArea();
            }
          }
        }
        catch (Exception e)
        {
          e.printStackTrace();
        }
      } else if (location.getLocType() == BDLocation.TypeServerError) {
        runOnUiThread(() -> ReceivablesWalletActivity.this.onLocateServerFail());
      } else if (location.getLocType() == BDLocation.TypeNetWorkException) {
        runOnUiThread(() -> ReceivablesWalletActivity.this.onNetworkLocateFail());
      } else if (location.getLocType() == BDLocation.TypeCriteriaException) {
        runOnUiThread(() -> ReceivablesWalletActivity.this.onNoLocationData());
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    if (this.payType.equals("2"))
    {
      AnalyticsTracker.trackPageStart("银联被扫");
    }
    else if (this.payType.equals("3"))
    {
      AnalyticsTracker.trackPageStart("微信被扫");
    }
    else if (this.payType.equals("4"))
    {
      AnalyticsTracker.trackPageStart("支付宝被扫");
    }
    // Each return locates again: without a merchant the area and merchant lookup follows, and with
    // one only the coordinates and address are refreshed.
    if (this.merchant == null) {
      locate(true);
    } else {
      locate(false);
    }
    // The settle card and the union switch are queried again on every resume, so a card added on
    // the bank card screen shows up on return.
    queryBankCard();
    queryUnionSwitch();
    // A payment that succeeded while paused is shown on return
    if ((this.paused) && (this.pendingResultCode == 1)) {
      showResult(2, "恭喜您收款成功！");
    } else if (this.pollPaused) {
      this.handler.removeMessages(1);
      this.handler.sendEmptyMessage(1);
    }
    this.pollPaused = false;
    this.paused = false;
    this.pendingResultCode = 0;
  }

  /**
   * Maps the order status: "0" keeps polling every five seconds, "2" is success, "3" and "4" stop
   * with a toast, and "1" and "5" open the result screen with the server message. Other values
   * schedule nothing, so polling stops.
   */
  private void handleTransStatus(QueryTransStatus status)
  {
    String orderStatus = status.getOrderStatus();
    if (orderStatus.equals("0"))
    {
      handler.sendEmptyMessageDelayed(1, 5000L);
    }
    else if (orderStatus.equals("1"))
    {
      showResult(1, status.getRespMsg());
    }
    else if (orderStatus.equals("2"))
    {
      // While paused, the success is only recorded and polling is not rescheduled; onResume then
      // opens the success screen.
      if (this.paused)
      {
        this.pendingResultCode = 1;
      }
      else
      {
        reportReceipt(status.getOrderAmount(), true, "收款成功");
        showResult(2, status.getRespMsg());
      }
    }
    else if (orderStatus.equals("3"))
    {
      reportReceipt(status.getOrderAmount(), false, "支付超时");
      dismissProgress();
      showToast("支付超时");
    }
    else if (orderStatus.equals("4"))
    {
      reportReceipt(status.getOrderAmount(), false, "重新付款");
      dismissProgress();
      showToast("重新付款");
    }
    else if (orderStatus.equals("5"))
    {
      reportReceipt(status.getOrderAmount(), false, status.getRespMsg());
      showResult(5, status.getRespMsg());
    }
  }

  /**
   * Sends the order number with a transaction type code chosen the same way as the submit
   * endpoint: payType "2" first, then the union switch, then "3" or "4".
   */
  private void queryTransStatus()
  {
    Map<String, String> params = new HashMap<>();
    params.put("orderNo", this.orderNo);
    if (this.payType.equals("2"))
    {
      params.put("transTypeCode", "1218");
    }
    else if (this.unionEnabled)
    {
      params.put("transTypeCode", "1602");
    }
    else
    {
      if (this.payType.equals("3")) {
        params.put("transTypeCode", "1206");
      }
      if (this.payType.equals("4")) {
        params.put("transTypeCode", "1203");
      }
    }
    NetWorks.QueryTransStatus(params, this, new CommDataObserver<CommonData>(this)
    {
      @Override
      public void onError(Throwable e)
      {
        ReceivablesWalletActivity.this.dismissProgress();
      }

      @Override
      public void onSuccess(CommonData data)
      {
        String code = data.getCode();
        // Only a response code equal to AppConfig.channel carries an order status; every other
        // code ends polling, because nothing is rescheduled.
        if (code.equals(AppConfig.channel))
        {
          QueryTransStatus status = GsonUtil.gsonToObject(data, QueryTransStatus.class);
          ReceivablesWalletActivity.this.handleTransStatus(status);
          return;
        }
        // For this code, any scheduled poll is also removed before the progress indicator is
        // hidden.
        if (code.equals("03000002"))
        {
          handler.removeMessages(1);
          ReceivablesWalletActivity.this.dismissProgress();
          return;
        }
        ReceivablesWalletActivity.this.dismissProgress();
      }
    });
  }

  /**
   * Shows the settle card as the bank name plus the last four characters of the trimmed account
   * number, so an account ending in 1234 shows as "Bank(1234)".
   */
  private void queryBankCard()
  {
    try
    {
      NetWorks.QueryAccountSettleCard(null, this, new CommDataObserver<CommonData>(this)
      {
        @Override
        public void onCompleted()
        {
          ReceivablesWalletActivity.this.dismissProgress();
        }
        
        @Override
        public void onError(Throwable e)
        {
          ReceivablesWalletActivity.this.dismissProgress();
        }
        
        @Override
        public void onSuccess(CommonData data)
        {
          if (data.getCode().equals("00"))
          {
            QueryAccountSettleCard card = GsonUtil.gsonToObject(data, QueryAccountSettleCard.class);
            String accountNo = card.getBankAccountNo().trim();
            bankNoText.setText(card.getBankName() + "(" + accountNo.substring(accountNo.length() - 4, accountNo.length()) + ")");
          }
        }
      });
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Requests the first page of up to ten merchants for the matched area and takes the first one as
   * the merchant; without an area it only shows the enable-location toast.
   */
  private void queryMerchants()
  {
    Map<String, String> params = new HashMap<>();
    params.put("mccCode", "");
    if (this.area != null)
    {
      params.put("areaCode", this.area.getAreaCode());
      params.put("pageSize", "10");
      params.put("pageNo", "1");
      NetWorks.GetHsyLifeMerchants(params, this, new CommDataObserver<CommonData>(this)
      {
        @Override
        public void onSuccess(CommonData data)
        {
          if (data.getCode().equals(AppConfig.channel))
          {
            HsyLifeMerchantList list = GsonUtil.gsonToObject(data, HsyLifeMerchantList.class);
            ReceivablesWalletActivity.this.merchant = ((HsyLifeMerchant)list.getLifeMerchants().get(0));
          }
        }
      });
      return;
    }
    showToast("请开启定位，稍后重试！");
  }

  /**
   * Looks up areas by province name and keeps the one whose name equals the located city;
   * queryMerchants runs even when none matches, and then shows the location toast if no area has
   * been set yet.
   */
  private void searchArea()
  {
    Map<String, String> params = new HashMap<>();
    params.put("areaName", this.province);
    NetWorks.AreaSearch(params, this, new CommDataObserver<CommonData>(this)
    {
      @Override
      public void onSuccess(CommonData data)
      {
        if (data.getCode().equals("00"))
        {
          List list = GsonUtil.gsonToObjectList(data, Area.class);
          if ((list == null) || (list.size() == 0)) {
            return;
          }
          for (int i = 0; i < list.size(); i++)
          {
            Area candidate = (Area)list.get(i);
            // This is an exact string comparison, so the located city name must match the area
            // name character for character.
            if (candidate.getAreaName().equals(ReceivablesWalletActivity.this.city))
            {
              ReceivablesWalletActivity.this.area = candidate;
              break;
            }
          }
          ReceivablesWalletActivity.this.queryMerchants();
        }
      }
    });
  }

  /**
   * Any union switch value other than "0" enables the union route; the value is read again on each
   * resume.
   */
  private void queryUnionSwitch()
  {
    AccountApi.getInstance().queryNeedSupplyStatus(getApplicationContext(), new AccountApi.DataCallback()
    {
      @Override
      public void onSuccess(Object data)
      {
        QueryNeedSupplyStatus status = (QueryNeedSupplyStatus)data;
        if (status.getUnionSwitch().equals("0"))
        {
          ReceivablesWalletActivity.this.unionEnabled = false;
          return;
        }
        ReceivablesWalletActivity.this.unionEnabled = true;
      }
    });
  }
}
