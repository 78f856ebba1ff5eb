// Stand-in for the JAnalytics SDK (not served by a registry): the app's statistics calls do nothing.
package cn.jiguang.analytics.android.api;

public class CountEvent extends Event {
    public CountEvent setEventId(String eventId) {
        return this;
    }
}
