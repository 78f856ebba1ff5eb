package com.bellebex.youyi.common.gesture;

import com.bellebex.youyi.common.base.ChanJetApplication;

import java.util.Map;

/**
 * The accounts known on this phone: an account (mobile number) is a key of the map once its
 * gesture password is set.
 */
public class PreferenceStore {

    /**
     * The same store also holds "device_id" and "device_no", so not every key is an account.
     */
    public static Map<String, ?> loadAccountMap() {
        return ChanJetApplication.accountStore.getAll();
    }
}
