package com.bellebex.youyi.common.uitls.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.bellebex.youyi.common.base.BaseActivity;

/**
 * Base of the screens that search for Bluetooth devices: while the screen lives it receives the
 * adapter's broadcasts (state, discovery start and end, device found, bond state) and hands each
 * one to its hook.
 */
public abstract class BaseBluetoothActivity extends BaseActivity {

    /**
     * Each action goes to one hook; any other action is ignored.
     */
    private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                onAdapterStateChanged(intent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                onDiscoveryStarted(intent);
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                onDeviceFound(intent);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                onDiscoveryFinished(intent);
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                onBondStateChanged(intent);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This filter must list the same five actions the receiver tests; a new hook needs both.
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // Registered in onCreate and released in onDestroy, so hooks also fire while the screen is
        // stopped. They run on the main thread.
        registerReceiver(bluetoothReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Must stay paired with the registration in onCreate: unregistering a receiver that is not
        // registered throws IllegalArgumentException.
        unregisterReceiver(bluetoothReceiver);
        super.onDestroy();
    }

    /** BluetoothAdapter.ACTION_STATE_CHANGED. */
    public abstract void onAdapterStateChanged(Intent intent);

    /** BluetoothAdapter.ACTION_DISCOVERY_STARTED. */
    public abstract void onDiscoveryStarted(Intent intent);

    /** BluetoothDevice.ACTION_FOUND; the device is the BluetoothDevice.EXTRA_DEVICE extra. */
    public abstract void onDeviceFound(Intent intent);

    /** BluetoothAdapter.ACTION_DISCOVERY_FINISHED. */
    public abstract void onDiscoveryFinished(Intent intent);

    /** BluetoothDevice.ACTION_BOND_STATE_CHANGED; the device is the EXTRA_DEVICE extra. */
    public abstract void onBondStateChanged(Intent intent);
}
