/*
 * Exercises ActivityLockviewActivity in the two modes its Intent selects: actionType 1 sets a
 * gesture by drawing it twice, and actionType 2 logs in with it from the login screen's 手势登录.
 * StartScreens.draw traces the given dots on a Lock9View, and toastAfter returns the toast a
 * drawing raises. Wrong gestures are counted in accountStore under the mobile followed by
 * lock_count. A new screen continues from that stored count, so five wrong drawings across five
 * screens end gesture login. A successful login is checked through the session kept in
 * accountStore, which must map to the merchant in StandInServer.
 */
package com.bellebex.youyi.ui.activity.start;

import static com.bellebex.youyi.ui.activity.start.StartScreens.draw;
import static com.bellebex.youyi.ui.activity.start.StartScreens.nextScreen;
import static com.bellebex.youyi.ui.activity.start.StartScreens.toastAfter;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.bean.probean.UserBaseInfo;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.view.Lock9View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Set a gesture password after login, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLockviewActivityTest {

    @Test
    public void aGestureSetAfterLoginLogsIn() throws Exception {
        // The gesture must be set before the login screen offers gesture login for this mobile.
        setGesture("13500000401", 1, 2, 5, 9);

        ActivityLockviewActivity lock = openGestureLogin("13500000401");
        draw(lock.findViewById(R.id.lock_9_view), 1, 2, 5, 9);
        // The next screen's Intent appears only after the server reply, hence the wait.
        Intent main = ServerReplies.await(() -> nextScreen(lock));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // With true as the default, the check fails if the extra is missing as well as if it is
        // true.
        assertFalse(main.getBooleanExtra("isServiceUpdate", true));
        UserBaseInfo info = (UserBaseInfo) ChanJetApplication.accountStore.get("session_id");
        // The session id stored by the app maps on the server to the very same merchant object.
        assertSame(StandInServer.get().state.merchants.get("13500000401"), StandInServer.get().state.sessions.get(info.getSessionId()));
        assertTrue(ChanJetApplication.accountStore.getBoolean("is_login"));
    }

    @Test
    public void aWrongGestureIsRefusedAndFiveOfThemEndGestureLogin() throws Exception {
        setGesture("13500000402", 3, 5, 7, 8);
        // Each wrong drawing raises the stored count by one: 1 after the first screen, up to 5
        // after the fifth.
        for (int count = 1; count <= 5; count++) {
            // a new screen goes on from the stored count
            Lock9View gesture = openGestureLogin("13500000402").findViewById(R.id.lock_9_view);
            // The wrong drawing shares its first dots with the set gesture but ends on a different
            // dot.
            assertEquals("手势密码错误", toastAfter(() -> draw(gesture, 7, 5, 3, 6)));
            assertEquals(count, ChanJetApplication.accountStore.getInt("13500000402lock_count"));
        }
        // A sixth screen reads the count of 5 that the loop left.
        ActivityLockviewActivity lock = openGestureLogin("13500000402");
        // even the right gesture is no longer sent
        assertEquals("请切换为账号密码登录", toastAfter(() -> draw(lock.findViewById(R.id.lock_9_view), 3, 5, 7, 8)));
        // No screen starts, and the gesture screen stays open.
        assertNull(nextScreen(lock));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void aShortOrUnmatchedDrawingIsNotSet() throws Exception {
        ActivityLockviewActivity set = Robolectric.buildActivity(ActivityLockviewActivity.class,
                new Intent().putExtra("actionType", 1)).setup().get();
        Lock9View gesture = set.findViewById(R.id.lock_9_view);
        TextView hint = set.findViewById(R.id.hint_desc_tv);

        // Three dots are fewer than the minimum of four, so the drawing is refused and not kept.
        draw(gesture, 1, 2, 3);
        assertEquals("至少连接4个点，请重新绘制", hint.getText().toString());
        // Four dots are accepted as a first drawing, and the screen asks for it again.
        draw(gesture, 1, 2, 3, 6);
        assertEquals("请再次绘制手势密码", hint.getText().toString());
        // The last dot differs from the first drawing, so this is a mismatch.
        draw(gesture, 1, 2, 3, 5);
        assertEquals("与上次绘制不一致，请重新绘制", hint.getText().toString());
        // the unmatched drawing dropped the first one: this one is a new first drawing
        draw(gesture, 1, 2, 3, 5);
        assertEquals("请再次绘制手势密码", hint.getText().toString());
        // The screen is still open, so no gesture was saved.
        assertFalse(set.isFinishing());
    }

    /** Logs in with the password and sets the gesture on the screen the settings open (actionType 1). */
    private static void setGesture(String mobile, int... dots) throws Exception {
        // The merchant is signed in first, and its mobile is the one the login screen shows later.
        SignedIn.merchant(mobile, "abc12345");
        ActivityLockviewActivity set = Robolectric.buildActivity(ActivityLockviewActivity.class,
                new Intent().putExtra("actionType", 1)).setup().get();
        // The first drawing. The identical second one, inside toastAfter, confirms it and saves
        // the gesture.
        draw(set.findViewById(R.id.lock_9_view), dots);
        assertEquals("设置成功", toastAfter(() -> draw(set.findViewById(R.id.lock_9_view), dots)));
        // The setting screen finishes once the gesture is saved.
        assertTrue(set.isFinishing());
    }

    /** The login screen's 手势登录, for the phone it shows. */
    private static ActivityLockviewActivity openGestureLogin(String mobile) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The login screen shows the last mobile signed in, so gesture login acts for that
        // account.
        assertEquals(mobile, ((TextView) login.findViewById(R.id.user_name)).getText().toString());
        login.findViewById(R.id.lock_tologin).performClick();
        Intent open = nextScreen(login);
        // The login screen opens the gesture screen in mode 2.
        assertEquals(2, open.getIntExtra("actionType", 0));
        return Robolectric.buildActivity(ActivityLockviewActivity.class, open).setup().get();
    }
}
