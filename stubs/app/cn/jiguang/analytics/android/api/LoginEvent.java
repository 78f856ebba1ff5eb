// Stand-in for the JAnalytics SDK (not served by a registry): the app's statistics calls do nothing.
package cn.jiguang.analytics.android.api;

public class LoginEvent extends Event {
    public LoginEvent setLoginMethod(String method) {
        return this;
    }

    public LoginEvent setLoginSuccess(boolean success) {
        return this;
    }
}
