package com.bellebex.youyi.ui.activity.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;
import com.bellebex.youyi.ui.view.Lock9View;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** What a user does on the start screens, for the tests of this package. */
final class StartScreens {
    private StartScreens() {
    }

    /** Opens the app once, as the launcher does, so this install holds a client key. */
    static void clientKey() throws InterruptedException {
        // A key is fetched only when none is stored, so a later call in the same install reuses
        // it.
        if (ChanJetApplication.accountStore.getString("client_value1", "").isEmpty()) {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            // The key is stored only once the welcome start's reply has come back.
            ServerReplies.await(() -> ChanJetApplication.accountStore.getString("client_value1", "").isEmpty() ? null : "key");
        }
    }

    /** The next screen the activity started, passing over permission requests (no component); or null. */
    static Intent nextScreen(Activity activity) {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Permission requests start intents with no component, so they are skipped. Each read
        // consumes the intent, so a second call returns the one after.
        while (next != null && next.getComponent() == null) {
            next = shadowOf(activity).getNextStartedActivity();
        }
        return next;
    }

    /** Types into a password field as its PasswordKeyboard does, one character at a time. */
    static void type(SelfEditText field, String text) {
        for (int i = 0; i < text.length(); i++) {
            // Character i goes in at index i, so the text is appended only if the field starts
            // empty.
            field.insertPass(i, text.substring(i, i + 1));
        }
    }

    /** Fills the login screen (name, password, agreement ticked) and presses 登录. */
    static void logIn(LoginActivity login, String mobile, String password) {
        ((EditText) login.findViewById(R.id.user_name)).setText(mobile);
        SelfEditText passwordInput = login.findViewById(R.id.user_password);
        // Emptied first so that a second attempt on the same screen does not add to the previous
        // password.
        passwordInput.clearPasses();
        type(passwordInput, password);
        ((CheckBox) login.findViewById(R.id.check_xuan)).setChecked(true);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Draws a gesture over the dots (1..9 by rows) of the lock view, finger down to finger up. */
    static void draw(Lock9View view, int... dots) {
        // The 3×3 grid is a square on the shorter side, centred. A 300×400 view gives cell 100,
        // left 0 and top 50, so dot 5 is at (150, 200).
        float cell = Math.min(view.getWidth(), view.getHeight()) / 3f;
        float left = (view.getWidth() - cell * 3) / 2, top = (view.getHeight() - cell * 3) / 2;
        // This sends dots.length + 1 events: DOWN on the first dot, MOVE to each further dot, and
        // UP again on the last dot, whose index is clamped.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            long now = SystemClock.uptimeMillis();
            MotionEvent event = MotionEvent.obtain(now, now, action,
                    left + ((dot - 1) % 3 + 0.5f) * cell, top + ((dot - 1) / 3 + 0.5f) * cell, 0);
            view.dispatchTouchEvent(event);
            // obtain takes events from a pool, so each one is handed back after dispatch.
            event.recycle();
        }
    }

    /** Runs the action and returns the text of the toast its reply shows. */
    static String toastAfter(Runnable action) throws InterruptedException {
        // Counting toasts, rather than reading the latest text, keeps an older toast from being
        // taken for this action's reply. If several appear, the latest is returned.
        int before = ShadowToast.shownToastCount();
        action.run();
        ServerReplies.await(() -> ShadowToast.shownToastCount() > before ? "toast" : null);
        return ShadowToast.getTextOfLatestToast();
    }
}
