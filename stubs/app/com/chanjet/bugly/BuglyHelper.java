// Stand-in for the crash-report helper (not served by a registry): tagging reports with the user
// does nothing here.
package com.chanjet.bugly;

public class BuglyHelper {
    public static void setUserId(String userId) {
    }
}
