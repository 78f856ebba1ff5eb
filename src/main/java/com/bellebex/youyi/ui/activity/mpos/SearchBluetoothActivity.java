/*
 * An Android screen that scans for Bluetooth card terminals, lets the user pick one, connects to
 * it through the Config SDK and reads its serial (KSN). onCreate reads three mode flags from the
 * intent, then either starts discovery or asks the system to enable Bluetooth. The base class's
 * discovery callbacks fill a device list dialog with devices whose names start with MF or MP, or
 * show a no-device dialog instead. Tapping an item cancels the scan and connects on a worker
 * thread while a 15-second timer runs. messageHandler then checks the link and reads the device
 * info on another thread. onKsnRead returns, stores or checks the KSN according to the mode, using
 * selectedMac and the dialogs shared as fields.
 */
package com.bellebex.youyi.ui.activity.mpos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.base.analytics.AnalyticsTracker;
import com.bellebex.youyi.common.bean.BluetoothItem;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.common.bean.MposDetectBean;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.common.uitls.ClickUtils;
import com.bellebex.youyi.common.uitls.DeviceUtils2;
import com.bellebex.youyi.common.uitls.StringUtils;
import com.bellebex.youyi.common.uitls.bluetooth.BaseBluetoothActivity;
import com.bellebex.youyi.common.uitls.bluetooth.BluetoothUtils;
import com.bellebex.youyi.threelib.retrofit.CommDataObserver;
import com.bellebex.youyi.threelib.retrofit.NetWorks;
import com.bellebex.youyi.threelib.retrofit.rsa.GsonUtil;
import com.bellebex.youyi.ui.activity.ResultDetectActivity;
import com.bellebex.youyi.ui.adapter.BluetoothAddressAdapter;
import com.mf.mpos.types.PosConstants;
import com.mf.mpos.result.DeviceInfo;
import com.mf.mpos.types.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SearchBluetoothActivity extends BaseBluetoothActivity implements View.OnClickListener {

    private BluetoothAdapter bluetoothAdapter;
    private ProgressDialog progressDialog;
    private Dialog macListDialog;
    private Dialog noMacDialog;
    private String selectedMac;
    private TextView statusText;
    private Timer timeoutTimer;
    /**
     * Mode flags come from the intent extras isReceive, isGetKsn and isBind; in onKsnRead receive
     * mode wins over bind mode, and bind mode wins over get-KSN mode.
     */
    private boolean receiveMode;
    private boolean getKsnMode;
    private boolean bindMode;//绑定模式
    private BluetoothAddressAdapter deviceAdapter;
    /**
     * Set by the first MF/MP device in a scan, so later non-matching devices do not replace the
     * list with the no-device dialog; cleared at the start of each scan.
     */
    private boolean deviceFound = false; // 是否搜索到了终端


    @Override
    protected void onPause() {
        super.onPause();

        AnalyticsTracker.trackPageEnd("搜索设备");
    }

    @Override
    protected void onResume() {
        super.onResume();

        AnalyticsTracker.trackPageStart("搜索设备");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seatch_bluetooth);
        receiveMode = getIntent().getBooleanExtra("isReceive", false);
        getKsnMode = getIntent().getBooleanExtra("isGetKsn", false);
        bindMode = getIntent().getBooleanExtra("isBind", false);
        initViews();
        // Request code 101 is handled in onActivityResult, which starts discovery on RESULT_OK and
        // leaves the screen on RESULT_CANCELED.
        if (BluetoothUtils.isEnabled(BluetoothAdapter.getDefaultAdapter())) {
            startDiscovery();
        } else {
            BluetoothUtils.requestEnable(this, 101);
        }
    }

    private void initViews() {
        View statusBarView = findViewById(R.id.status_bar);
        // The status bar placeholder view is hidden on SDK levels below 19.
        if (DeviceUtils2.getSdkVersion() < 19) {
            statusBarView.setVisibility(View.GONE);
        }
        statusText = (TextView) findViewById(R.id.tv_msg_tips);
        findViewById(R.id.back).setOnClickListener(this);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // One adapter instance backs every list dialog built later, so devices already added stay
        // listed when the dialog is recreated.
        deviceAdapter = new BluetoothAddressAdapter(this);

    }

    private void startDiscovery() {
        deviceFound = false;
        // enable() is asynchronous, so the check just after it can still see Bluetooth off and
        // show the toast; onAdapterStateChanged calls this method again once the adapter reports
        // STATE_ON.
        bluetoothAdapter.enable();
        if (BluetoothUtils.isEnabled(bluetoothAdapter)) {
            BluetoothUtils.startDiscovery(bluetoothAdapter);
        } else {
            showToast("系统蓝牙已关闭");
        }
    }

    /**
     * The two dialogs are mutually exclusive: each show method first dismisses the other. A new
     * dialog is built only when none is already showing, so repeated calls, one per non-matching
     * device found, do not stack dialogs.
     */
    private void showNoMacDialog() {
        if (macListDialog != null && macListDialog.isShowing()) {
            macListDialog.dismiss();
        }
        if (noMacDialog == null || !noMacDialog.isShowing()) {
            if (!isFinishing()) {
                noMacDialog = new Dialog(this, R.style.CustomDialog);
                noMacDialog.setContentView(createNoMacView());
                noMacDialog.show();
                // Touching outside does not close it, so the only ways out are the ok_set and
                // no_set buttons handled in onClick.
                noMacDialog.setCanceledOnTouchOutside(false);
                Window dialogWindow = noMacDialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        }
    }

    private View createNoMacView() {
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_no_macaddress, null);
        view.findViewById(R.id.ok_set).setOnClickListener(this);
        view.findViewById(R.id.no_set).setOnClickListener(this);
        return view;
    }

    /**
     * Called for every matching device found, but only the first call builds a dialog; later
     * devices appear through the shared adapter's notifyDataSetChanged.
     */
    private void showMacListDialog() {
        if (noMacDialog != null && noMacDialog.isShowing()) {
            noMacDialog.dismiss();
        }
        if (macListDialog == null || !macListDialog.isShowing()) {
            if (!isFinishing()) {
                macListDialog = new Dialog(this, R.style.CustomDialog);
                macListDialog.setContentView(createMacListView());
                macListDialog.show();
                macListDialog.setCanceledOnTouchOutside(false);
                Window dialogWindow = macListDialog.getWindow();
                dialogWindow.setGravity(Gravity.CENTER);
                WindowManager.LayoutParams lp = dialogWindow.getAttributes();
                lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                dialogWindow.setAttributes(lp);
            }
        }
    }

    private View createMacListView() {
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.dialog_mpos_macaddress, null);
        ListView listView = (ListView) view.findViewById(R.id.listview);
        listView.setAdapter(deviceAdapter);
        listView.setOnItemClickListener(this::onDeviceItemClick);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        return view;
    }

    private void onDeviceItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is marked as selected before any connection work starts, and the list is
        // refreshed below so the mark shows.
        deviceAdapter.selectItem(position);
        if (deviceAdapter == null) {
            return;
        }

        BluetoothItem devie = deviceAdapter.getDevice(position);
        if (devie == null) {
            return;
        }
        try {
            BluetoothUtils.cancelDiscovery(bluetoothAdapter);
            deviceAdapter.notifyDataSetChanged();
            // The chosen address is kept for later use: it is returned as kmac, or stored with the
            // KSN in receive mode.
            selectedMac = devie.getAddress();
            connectDevice(deviceAdapter.getDevice(position).getAddress());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens once the activity is finishing. Otherwise an indeterminate progress dialog
     * is shown, a timer posts message 2 after 15000 ms, and the connection attempt runs off the UI
     * thread so the dialog stays responsive.
     */
    private void connectDevice(String address) {
        if (!isFinishing()) {
            progressDialog = ProgressDialog
                    .show(
                            this,
                            getResources().getString(R.string.connecting),
                            getResources().getString(R.string.waiting),
                            true
                    );
            timeoutTimer = new Timer();
            timeoutTimer.schedule(
                    new TimerTask() {

                        @Override
                        public void run() {
                            // Runs on the timer's own thread; posting to messageHandler moves the
                            // timeout handling onto the thread the handler was created on, the
                            // main thread.
                            messageHandler.sendEmptyMessage(2);
                        }
                    },
                    15000L
            );
            new Thread(() -> SearchBluetoothActivity.this.connectTerminal(address))
                    .start();
        }
    }

    /**
     * Any open connection is closed, and the SDK started (its reader thread), before the new
     * address is tried. Message 0 is posted whether or not the connect worked, and the handler
     * then checks the state again.
     */
    private void connectTerminal(String address) {
        if (Config.isConnected()) {
            Config.disconnect();
        }
        // The SDK is set up for a Bluetooth link using the application context and
        // AppConfig.defaultChannel.
        Config.init(getApplicationContext(), PosConstants.ConnectType.BLUETOOTH, AppConfig.defaultChannel);
        Config.connect(address);
        messageHandler.sendEmptyMessage(0);
    }

    /**
     * Created with the activity on the main thread. Message 0 reports that a connection attempt
     * has ended, and message 2 reports the 15-second timeout. Returning false also lets the
     * Handler's own handleMessage run.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    bluetoothAdapter.cancelDiscovery();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Success is judged by Config.isConnected() at this point, not by anything
                    // returned from the connect call.
                    if (Config.isConnected()) {
                        readDeviceInfo();
                    } else {
                        showToast("连接失败,请重试");
                        statusText.setText("连接失败");
                    }
                    break;

                case 2:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // Stops only the timer; a connect thread still running is not interrupted
                    // here.
                    timeoutTimer.cancel();
                    break;
            }
            return false;
        }
    });


    /**
     * Device info is read on a new thread. The connection is checked again first, and the progress
     * text is changed on the UI thread. Only a NOERROR result passes the serial on to onKsnRead on
     * the UI thread; any other result ends this path with no further callback.
     */
    private void readDeviceInfo() {
        new Thread() {
            @Override
            public void run() {
                if (!Config.isConnected()) {
                    return;
                }
                runOnUiThread(() -> progressDialog.setMessage("读取设备信息"));
                DeviceInfo deviceInfo = Config.getDeviceInfo();
                deviceInfo.result.toDisplayName();
                if (deviceInfo.result.equals(PosConstants.ErrorCode.NOERROR)) {
                    String ksn = deviceInfo.serial;
                    runOnUiThread(() -> onKsnRead(ksn));
                }
            }
        }.start();
    }

    /**
     * Dismisses any open dialogs, then acts by mode. Receive mode stores and returns the KSN, bind
     * mode checks it with the server, and get-KSN mode returns it with the MAC. With no mode set,
     * the screen stays open with the dialogs closed.
     */
    private void onKsnRead(String ksn) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        if (macListDialog != null && macListDialog.isShowing()) {
            macListDialog.dismiss();
        }
        if (receiveMode) {
            if (AppConfig.userInfo != null) {
                // Keys are the merchant number plus a fixed suffix; for merchant number 123 the
                // values go under "123mf60ksn" and "123mf60ksn_macaddress". Nothing is stored when
                // no user is logged in, but the KSN is still returned.
                ChanJetApplication.accountStore.putString(AppConfig.userInfo.getMerchantNo() + "mf60ksn", ksn);
                ChanJetApplication.accountStore.putString(AppConfig.userInfo.getMerchantNo() + "mf60ksn_macaddress", selectedMac);
            }
            setResult(RESULT_OK, new Intent().putExtra("ksn", ksn));
            onBackPressed();

        } else if (bindMode) {
            queryDepositByBodyNo(ksn);
        } else {
            if (getKsnMode) {
                setResult(RESULT_OK, new Intent().putExtra("ksn", ksn).putExtra("kmac", selectedMac));
                onBackPressed();
            }
        }
    }

    /**
     * These wrappers post to the UI thread, so they can be called from any thread, including the
     * network observer's callbacks.
     */
    private void showLoadingOnUi() {
        runOnUiThread(() -> SearchBluetoothActivity.this.showLoading());
    }

    private void showLoading() {
        showProgress();
    }

    private void hideLoadingOnUi() {
        runOnUiThread(() -> SearchBluetoothActivity.this.hideLoading());
    }

    private void hideLoading() {
        dismissProgress();
    }

    /**
     * The terminal serial is sent as bodyNo. The loading indicator is shown first and hidden in
     * both onCompleted and onError.
     */
    private void queryDepositByBodyNo(final String bodyNo) {
        showLoadingOnUi();
        Map<String, String> params = new HashMap<>();
        params.put("bodyNo", bodyNo);
        NetWorks.ActiveDepositSearch(params, this, new CommDataObserver<CommonData>(this) {
            @Override
            public void onCompleted() {
                hideLoadingOnUi();
            }

            @Override
            public void onError(Throwable e) {
                hideLoadingOnUi();
            }

            @Override
            public void onSuccess(CommonData data) {
                // A response code equal to AppConfig.channel converts the data to MposDetectBean
                // and opens the result screen for request code 102, whose answer onActivityResult
                // forwards to this screen's caller. The two codes checked next are ignored. Any
                // other code opens the result screen with the server message, not for a result,
                // and shows the message as a toast.
                if (AppConfig.channel.equals(data.getCode())) {
                    MposDetectBean bean = GsonUtil.gsonToObject(data, MposDetectBean.class);
                    startActivityForResult(new Intent(SearchBluetoothActivity.this, ResultDetectActivity.class)
                            .putExtra("tag", bean).putExtra("sn", bodyNo), 102);
                } else if (data.getCode().equals("03000002") || data.getCode().equals("03000077")) {
                    // 这两个返回码不做处理
                } else {
                    startActivity(new Intent(SearchBluetoothActivity.this, ResultDetectActivity.class)
                            .putExtra("msg", data.getMessage()).putExtra("sn", bodyNo));
                    showToast(data.getMessage());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 101 is the Bluetooth enable request made in onCreate.
        if (requestCode == 101) {
            if (resultCode == RESULT_CANCELED) {
                showToast("请打开蓝牙以保证功能正常使用");
                onBackPressed();
            } else if (resultCode == RESULT_OK) {
                startDiscovery();
            }
        } else if (requestCode == 102 && resultCode == RESULT_OK) {
            // The result screen's intent is passed through to this screen's caller with the chosen
            // MAC added as kmac.
            data.putExtra("kmac", selectedMac);
            setResult(RESULT_OK, data);
            onBackPressed();
        }
    }

    @Override
    public void onAdapterStateChanged(Intent intent) {
        // Discovery is restarted only once the adapter is fully on, which completes the
        // asynchronous enable() in startDiscovery.
        if (bluetoothAdapter == null || bluetoothAdapter.getState() != BluetoothAdapter.STATE_ON) {
            return;
        }
        startDiscovery();
    }

    @Override
    public void onDiscoveryStarted(Intent intent) {
        statusText.setText("搜索中...");
    }

    @Override
    public void onDeviceFound(Intent intent) {
        BluetoothDevice device = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        if (bluetoothAdapter != null && device != null) {
            // Only devices whose names start with MF or MP are listed. Example: if the first
            // device found is named "XYZ", the no-device dialog appears; a later "MF..." device
            // sets deviceFound, closes that dialog and opens the list.
            if ((!StringUtils.isEmpty(device.getName())&&device.getName().startsWith("MF"))
                    || (!StringUtils.isEmpty(device.getName())&&device.getName().startsWith("MP"))) {
                if (device.getName().startsWith("MF") || device.getName().startsWith("MP")) {
                    deviceFound = true;
                    showMacListDialog();
                    deviceAdapter.addDevice(new BluetoothItem(device.getName(),
                            device.getAddress(), device.getBondState(), false));
                    deviceAdapter.notifyDataSetChanged();
                }
            } else {
                if (!deviceFound) {
                    showNoMacDialog();
                }
            }
        } else {
            // A broadcast without a device shows the no-device dialog even if terminals were
            // already listed, since deviceFound is not checked on this branch.
            showNoMacDialog();
        }
    }

    /**
     * The end of a scan changes nothing; whichever dialog is showing stays up until the user acts.
     */
    @Override
    public void onDiscoveryFinished(Intent intent) {
    }

    @Override
    public void onBondStateChanged(Intent intent) {
        BluetoothDevice device = intent
                .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Once pairing completes, the paired device's address becomes selectedMac and a connection
        // starts right away, the same as tapping it in the list.
        switch (device.getBondState()) {
            case BluetoothDevice.BOND_NONE:
                showToast("配对取消");
                break;
            case BluetoothDevice.BOND_BONDING:
                showToast("配对中,请稍等");
                break;
            case BluetoothDevice.BOND_BONDED:
                selectedMac = device.getAddress();
                if (!StringUtils.isEmpty(selectedMac)) {
                    connectDevice(selectedMac);
                } else {
                    showToast("配对完成,请再次连接终端完成绑定");
                }
                break;

            default:
                break;
        }
    }


    @Override
    public void onClick(View v) {
        // Repeated taps on the same view id within ClickUtils' fast-click window are dropped.
        if (ClickUtils.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.back:
                onBackPressed();
                break;
            case R.id.cancel:
                // Cancelling the device list also leaves the screen, not just the dialog.
                macListDialog.dismiss();
                onBackPressed();
                break;
            case R.id.ok_set:
                // "ok_set" rescans and resets deviceFound; "no_set" leaves the screen.
                noMacDialog.dismiss();
                startDiscovery();
                break;
            case R.id.no_set:
                noMacDialog.dismiss();
                onBackPressed();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // All cleanup sits in one try block so that finish() still runs if any step throws.
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (macListDialog != null && macListDialog.isShowing()) {
                macListDialog.dismiss();
            }
            bluetoothAdapter.cancelDiscovery();
            // In receive mode an open link is ended with Config.cancel(), and in every other mode
            // with Config.disconnect().
            if (receiveMode) {
                if (Config.isConnected()) {
                    Config.cancel();
                }
            } else {
                if (Config.isConnected()) {
                    Config.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending connect and timeout messages are dropped so that they are not handled after the
        // screen stops.
        messageHandler.removeMessages(0);
        messageHandler.removeMessages(2);
        BluetoothUtils.cancelDiscovery(bluetoothAdapter);
    }

    @Override
    protected void onDestroy() {
        // The same mode-dependent shutdown as onBackPressed runs again here. The isConnected()
        // check makes it do nothing when the link is already closed.
        try {
            if (receiveMode) {
                if (Config.isConnected()) {
                    Config.cancel();
                }
            } else {
                if (Config.isConnected()) {
                    Config.disconnect();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
