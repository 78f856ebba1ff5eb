/*
 * Runs the app's start screen under Robolectric as a launcher would. It checks that a first start
 * stores a 64-character client key under "client_value1" in ChanJetApplication.accountStore and
 * shows a three-page intro, whose button on the last page opens login. It also checks that a
 * second start skips the intro, goes straight to login, and keeps the stored key.
 */
package com.bellebex.youyi.ui.activity.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.base.ChanJetApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start, as the launcher runs it. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstStartShowsTheIntroThenLoginAndLaterStartsOpenLoginDirectly() throws Exception {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // The intro pager appears only after a reply, so the test waits until findViewById stops
        // returning null.
        ViewPager intro = ServerReplies.await(() -> welcome.findViewById(R.id.viewpager));
        String clientKey = ChanJetApplication.accountStore.getString("client_value1", "");
        assertEquals(64, clientKey.length());
        assertEquals(3, intro.getAdapter().getCount());

        // Index 2 is the last of the three pages, where the button that opens login is tapped.
        intro.setCurrentItem(2);
        // Running the main looper's pending work lets the page switch finish before the button is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        welcome.findViewById(R.id.liji).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());

        // A second start in the same test finds the key already stored.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(later).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        // No pager means the intro was not shown again.
        assertNull(later.findViewById(R.id.viewpager));
        // The key is not regenerated on later starts.
        assertEquals(clientKey, ChanJetApplication.accountStore.getString("client_value1", ""));
    }
}
