/*
 * Drives LoginActivity's password login against StandInServer. A registered merchant logs in to
 * MainActivity, with login flag, mobile and session stored in accountStore. A wrong password, an
 * unknown mobile or an empty password each toast a reason and keep the login screen open. Both
 * tests run StartScreens.clientKey before building the screen. logIn fills and submits the form,
 * and nextScreen reads the Intent the screen started.
 */
package com.bellebex.youyi.ui.activity.start;

import static com.bellebex.youyi.ui.activity.start.StartScreens.logIn;
import static com.bellebex.youyi.ui.activity.start.StartScreens.nextScreen;
import static com.bellebex.youyi.ui.activity.start.StartScreens.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.LinearLayout;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.probean.UserBaseInfo;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.fragment.main.HomePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;
import standin.server.State;

/** Log in with the password, to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Test
    public void passwordLoginOpensTheMainScreen() throws Exception {
        State state = StandInServer.get().state;
        // register returns the merchant object that the session is later compared to by identity.
        State.Merchant merchant = state.register("13500000301", "abc12345");
        // The client key is prepared before LoginActivity is built, as in both tests.
        StartScreens.clientKey();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        logIn(login, "13500000301", "abc12345");

        // The next screen starts only after the server reply, hence the wait.
        Intent main = ServerReplies.await(() -> nextScreen(login));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With true as the default, the check fails if the extra is missing as well as if it is
        // true.
        assertFalse(main.getBooleanExtra("isServiceUpdate", true));
        assertTrue(login.isFinishing());
        assertTrue(ChanJetApplication.accountStore.getBoolean("is_login"));
        assertEquals("13500000301", ChanJetApplication.accountStore.getString("user_mobile"));
        UserBaseInfo info = (UserBaseInfo) ChanJetApplication.accountStore.get("session_id");
        // The session id the app stored maps on the server to this very merchant.
        assertSame(merchant, state.sessions.get(info.getSessionId()));

        MainActivity home = Robolectric.buildActivity(MainActivity.class, main).setup().get();
        // The main screen's tab bar holds eight tabs, and the home fragment fills the container
        // first.
        assertEquals(8, ((LinearLayout) home.findViewById(R.id.main_tabs)).getChildCount());
        Fragment shown = home.getSupportFragmentManager().findFragmentById(R.id.main_container);
        assertTrue(shown instanceof HomePageFragment);
    }

    @Test
    public void aRefusedLoginShowsWhyAndStaysOnTheLoginScreen() throws Exception {
        StandInServer.get().state.register("13500000302", "abc12345");
        StartScreens.clientKey();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();

        // A wrong password and an unknown mobile get the same message.
        assertEquals("用户名或密码错误", toastAfter(() -> logIn(login, "13500000302", "abc123456")));
        assertEquals("用户名或密码错误", toastAfter(() -> logIn(login, "13500000399", "abc12345")));
        // An empty password is refused with its own message.
        assertEquals("密码不能为空", toastAfter(() -> logIn(login, "13500000302", "")));

        // None of the three attempts started a screen or set is_login.
        assertNull(nextScreen(login));
        assertFalse(login.isFinishing());
        assertFalse(ChanJetApplication.accountStore.getBoolean("is_login"));
    }
}
