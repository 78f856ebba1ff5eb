/*
 * Feeds hand-made replies straight into a CommDataObserver bound to an open screen. For each reply
 * code it checks whether onSuccess gets the reply, which toast shows, whether LoginActivity is
 * started and the screen finishes, and what becomes of the is_login flag.
 */
package com.bellebex.youyi.threelib.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bellebex.youyi.common.base.BaseActivity;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.CommonData;
import com.bellebex.youyi.ui.activity.start.LoginActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** How every reply code reaches the screens. */
@RunWith(RobolectricTestRunner.class)
public class CommDataObserverTest {
    /** An open screen; BaseActivity registers it in ActivityStack. */
    public static class Screen extends BaseActivity {
    }

    /**
     * Holds every reply passed to onSuccess, in order; it stays empty when the observer keeps a
     * reply back.
     */
    private final List<CommonData> delivered = new ArrayList<>();
    private Screen screen;

    @Before
    public void openAScreenLoggedIn() {
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Set before each test so that the two login-expiry cases can show whether the flag
        // survives.
        ChanJetApplication.accountStore.putBoolean("is_login", true);
    }

    @Test
    public void successReachesOnSuccessOnly() {
        CommonData reply = reply("00", "成功");
        observer().onNext(reply);
        assertEquals(Collections.singletonList(reply), delivered);
        assertNull(ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void sessionTakenElsewhereOpensLoginAndClosesTheScreensButKeepsTheLoginFlag() {
        // 03000002 is kept from onSuccess and leads to login, yet is_login stays set.
        observer().onNext(reply("03000002", "会话失效"));
        assertTrue(delivered.isEmpty());
        assertEquals("登录信息已失效或已在其他设备登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertTrue(ChanJetApplication.accountStore.getBoolean("is_login"));
    }

    @Test
    public void invalidLoginClearsTheLoginFlagAndOpensLogin() {
        // 03000077 differs from the case above only in clearing is_login and in its toast text.
        observer().onNext(reply("03000077", "登录失效"));
        assertTrue(delivered.isEmpty());
        assertEquals("登录信息已失效,请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        assertFalse(ChanJetApplication.accountStore.getBoolean("is_login"));
    }

    @Test
    public void anyOtherCodeIsToastedAndStillReachesOnSuccess() {
        // This code is neither 00 nor one of the two login codes: its message is toasted, the
        // reply still reaches onSuccess, and no navigation happens.
        CommonData reply = reply("05010006", "手势密码错误");
        observer().onNext(reply);
        assertEquals("手势密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(reply), delivered);
        assertFalse(screen.isFinishing());
    }

    private CommDataObserver<CommonData> observer() {
        // Built fresh for each use and bound to screen, whose started activities and finishing
        // state the tests read; only onSuccess is overridden.
        return new CommDataObserver<CommonData>(screen) {
            @Override
            public void onSuccess(CommonData data) {
                delivered.add(data);
            }
        };
    }

    /**
     * Only code and message are set; every other field keeps CommonData's defaults.
     */
    private static CommonData reply(String code, String message) {
        CommonData data = new CommonData();
        data.setCode(code);
        data.setMessage(message);
        return data;
    }
}
