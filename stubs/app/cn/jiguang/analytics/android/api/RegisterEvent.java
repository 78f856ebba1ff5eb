// Stand-in for the JAnalytics SDK (not served by a registry): the app's statistics calls do nothing.
package cn.jiguang.analytics.android.api;

public class RegisterEvent extends Event {
    public RegisterEvent setRegisterMethod(String method) {
        return this;
    }

    public RegisterEvent setRegisterSuccess(boolean success) {
        return this;
    }
}
