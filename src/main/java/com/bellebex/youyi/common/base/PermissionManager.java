package com.bellebex.youyi.common.base;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.bellebex.youyi.common.uitls.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions: runs an action once its permissions are granted, asking for them first
 * when needed.
 */
public class PermissionManager {
    public static String[] cameraPermissions = {Manifest.permission.CAMERA};
    public static String[] callPhonePermissions = {Manifest.permission.CALL_PHONE};

    /** onRequestPermissionsResult: granted, and the waiting action has run. */
    private static final int GRANTED = 0;
    /** onRequestPermissionsResult: the request was not this manager's, or is denied for good. */
    private static final int DENIED = 1;
    /** onRequestPermissionsResult: denied this time; the caller may ask again. */
    private static final int ASK_AGAIN = 2;

    /**
     * Results with other request codes are not this manager's and come back DENIED.
     */
    private static final int REQUEST_CODE = 0x5A;
    private static final PermissionManager instance = new PermissionManager();
    private Runnable pendingAction;

    private PermissionManager() {
    }

    /**
     * context is unused. With one instance there is one pending action, and a new request replaces
     * an older one.
     */
    public static PermissionManager getInstance(Context context) {
        return instance;
    }

    /**
     * Runs action at once when every permission is granted; else shows the rationale if the
     * user refused before, asks, and keeps action for onRequestPermissionsResult.
     */
    public void checkAndRequestPermissions(Activity activity, String rationale, Runnable action, String[] permissions) {
        List<String> missing = new ArrayList<>();
        boolean explain = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                // A rationale is shown if any missing permission was refused before.
                explain |= ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (missing.isEmpty()) {
            // Drops an older waiting action, so a late result cannot run it.
            pendingAction = null;
            action.run();
            return;
        }
        if (explain) {
            ToastUtils.show(activity, rationale);
        }
        pendingAction = action;
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), REQUEST_CODE);
    }

    public int onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults comes from an interrupted request and is treated as denied.
        if (requestCode != REQUEST_CODE || pendingAction == null || grantResults.length == 0) {
            return DENIED;
        }
        boolean askAgain = false;
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                // Refused with no rationale to show means denied for good, so the action is
                // dropped.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
                    pendingAction = null;
                    return DENIED;
                }
                // The action stays pending for the next request.
                askAgain = true;
            }
        }
        if (askAgain) {
            return ASK_AGAIN;
        }
        // Cleared before running, so an action that requests again keeps its own new pending
        // action.
        Runnable action = pendingAction;
        pendingAction = null;
        action.run();
        return GRANTED;
    }
}
