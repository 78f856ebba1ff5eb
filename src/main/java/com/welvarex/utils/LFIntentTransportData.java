/*
 * Process-wide map shared through one instance. Every access is synchronized, and values stay
 * until removeData, so screens can hand over objects by key.
 */
package com.welvarex.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * 跨Activity传输的数据(图片等放不进Intent的数据)
 */
public class LFIntentTransportData {

    private static final LFIntentTransportData INSTANCE = new LFIntentTransportData();

    private final Map<String, Object> data = new HashMap<>();

    public static LFIntentTransportData getInstance() {
        return INSTANCE;
    }

    public synchronized void putData(String key, Object value) {
        data.put(key, value);
    }

    public synchronized Object getData(String key) {
        return data.get(key);
    }

    public synchronized void removeData(String key) {
        data.remove(key);
    }
}
