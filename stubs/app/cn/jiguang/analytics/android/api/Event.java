// Stand-in for the JAnalytics SDK (not served by a registry): the app's statistics calls do nothing.
package cn.jiguang.analytics.android.api;

public abstract class Event {
    public Event addKeyValue(String key, String value) {
        return this;
    }
}
