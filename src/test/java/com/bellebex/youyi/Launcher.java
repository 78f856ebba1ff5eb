package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.ui.activity.start.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start, as a user starts it: the launcher screen against the stand-in server, then the
 * screen it opens; each screen's views and texts are printed. Run it with
 * {@code mvn -q test -Dtest=Launcher} (surefire's default includes skip it).
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The client key lands in accountStore once the server replies. The wait lasts until it is
        // non-empty.
        ServerReplies.await(() -> ChanJetApplication.accountStore.getString("client_value1", "").isEmpty() ? null : "key");
        System.out.println("client key fetched from the stand-in server at " + System.getProperty("youyi.server"));
        print(welcome);
        ViewPager intro = welcome.findViewById(R.id.viewpager);
        // The intro pager and the enter button are not always there, and each step is skipped when
        // its view is missing.
        if (intro != null) {
            // the user swipes to the last intro page, which leads on to the login screen
            intro.setCurrentItem(intro.getAdapter().getCount() - 1);
            shadowOf(Looper.getMainLooper()).idle();
            print(welcome);
        }
        View enter = welcome.findViewById(R.id.liji);
        if (enter != null) {
            enter.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If no screen was started, only the welcome screen is printed.
        Intent next = shadowOf(welcome).getNextStartedActivity();
        if (next != null) {
            print(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get());
        }
    }

    private static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "");
    }

    private static void print(View view, String indent) {
        // Views that are not visible, together with all their children, are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Only positive ids are looked up, since View.NO_ID is -1.
        if (view.getId() > 0 && view.getResources() != null) {
            try {
                // getResourceEntryName throws Resources.NotFoundException, which is a
                // RuntimeException.
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException ignored) {
                // an id made in code has no name
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Children are indented two more spaces per level.
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
