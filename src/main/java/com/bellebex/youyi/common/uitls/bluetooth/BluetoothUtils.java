package com.bellebex.youyi.common.uitls.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

/**
 * Bluetooth adapter helpers of the terminal search. A device without Bluetooth has no adapter
 * (null), which counts as switched off.
 */
public class BluetoothUtils {

    public static boolean isEnabled(BluetoothAdapter adapter) {
        // A null adapter (no Bluetooth) gives false.
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Asks the user to switch Bluetooth on; the answer comes back to onActivityResult under
     * requestCode as RESULT_OK or RESULT_CANCELED.
     */
    public static void requestEnable(Activity activity, int requestCode) {
        // This returns at once; the user's answer arrives later through onActivityResult.
        activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), requestCode);
    }

    /**
     * Starts a scan; each device found arrives as BluetoothDevice.ACTION_FOUND.
     */
    public static void startDiscovery(BluetoothAdapter adapter) {
        // The adapter must not be null here, unlike in cancelDiscovery.
        adapter.startDiscovery();
    }

    public static void cancelDiscovery(BluetoothAdapter adapter) {
        // A null adapter does nothing.
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
    }
}
