package com.bellebex.youyi.common.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.bellebex.youyi.common.uitls.AppConfig;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

/**
 * The account's key-value store over SharedPreferences. Objects are kept as Base64 of their Java
 * serialization, so they must be Serializable.
 */
public class AccountStore {
    private final SharedPreferences preferences;

    public AccountStore(Context context) {
        // The file name is the store's identity; changing it starts from an empty store.
        preferences = context.getSharedPreferences("account_store", Context.MODE_PRIVATE);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // apply() writes to disk in the background. Later reads in this process already see the
        // new value.
        preferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key) {
        // A missing key reads as 0.
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void putObject(String key, Object value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            // close() flushes the stream's buffered data. Taking the bytes before it could leave
            // the data cut short.
            out.close();
            putString(key, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The object stored under key, or null when there is none or it cannot be read back.
     */
    public Object get(String key) {
        // The null default tells a missing key from a stored empty string.
        String text = preferences.getString(key, null);
        if (text == null) {
            return null;
        }
        try {
            // Must match putObject's Base64 flags. A key written by putString rarely decodes and
            // ends as null through the catch.
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(text, Base64.NO_WRAP)));
            try {
                return in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Every stored entry, key to value.
     */
    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * On logout or cancellation: ends the mobile's session, stored and in memory. The gesture
     * password kept for the mobile stays, so the account can log in with it again.
     */
    public void clearUserData(String mobile) {
        // One editor, so both changes land together. Every other key, the gesture password
        // included, stays.
        preferences.edit().putBoolean("is_login", false).remove("session_id").apply();
        AppConfig.loggedIn = false;
        // The in-memory copies go too, so nothing of the old session is read after logout.
        AppConfig.userInfo = null;
        AppConfig.merchantDetail = null;
    }
}
