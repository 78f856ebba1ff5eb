/*
 * Exercises the pay-password, login-password and phone-change screens. Each test signs in its own
 * merchant through SignedIn, then checks both the toasts shown and the merchant record in
 * StandInServer's state. Password fields are SelfEditText views filled through type, one character
 * at a time by insertPass. Replies arrive asynchronously, so toastAfter counts toasts before an
 * action and waits for a new one, which keeps an earlier toast from being read as the reply.
 * Refusals that the screens decide themselves are read straight after the click.
 */
package com.bellebex.youyi.ui.activity.mine.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.mine.SetActivity;
import com.bellebex.youyi.ui.activity.start.LoginActivity;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.State;

/** The pay password set and changed, the login password changed, the phone changed. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * This state is shared by every test here, and each test looks up only its own merchant by its
     * mobile.
     */
    private final State state = StandInServer.get().state;

    @Test
    public void payPasswordIsSetBySmsThenChanged() throws Exception {
        SignedIn.merchant("13600001801", "pass1801");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        settings.findViewById(R.id.pay_passs).performClick();
        Intent reset = shadowOf(settings).getNextStartedActivity();
        // The settings entry passes type "6" to the reset screen, which is then built from that
        // very intent so it sees the same extra.
        assertEquals("6", reset.getStringExtra("type"));
        ResetPayPasswordActivity set = Robolectric.buildActivity(ResetPayPasswordActivity.class, reset).setup().get();
        // Waiting for the send toast means the server has answered the SMS request, so lastSmsCode
        // can return this merchant's code on the next line.
        assertEquals("验证码已发送，请注意查收！", toastAfter(() -> set.findViewById(R.id.btn_sms).performClick()));
        ((EditText) set.findViewById(R.id.authentication_num)).setText(StandInServer.lastSmsCode("13600001801"));
        type(set, R.id.new_pass, "135790");
        type(set, R.id.ok_new_pass, "135790");
        assertEquals("设置成功!", toastAfter(() -> set.findViewById(R.id.btn_pass).performClick()));
        assertTrue(set.isFinishing());
        // The pay password is stored, as typed, under payPwd in the merchant's field map.
        assertEquals("135790", state.merchants.get("13600001801").fields.get("payPwd"));

        // Changing it needs the current one just set. The map moves from 135790 to 246801.
        ModifyPayPasswordActivity modify = Robolectric.buildActivity(ModifyPayPasswordActivity.class, new Intent()).setup().get();
        type(modify, R.id.current_pass, "135790");
        type(modify, R.id.new_pass, "246801");
        type(modify, R.id.ok_new_pass, "246801");
        assertEquals("修改成功", toastAfter(() -> modify.findViewById(R.id.submit_pass).performClick()));
        assertTrue(modify.isFinishing());
        assertEquals("246801", state.merchants.get("13600001801").fields.get("payPwd"));
    }

    @Test
    public void aNewLoginPasswordEndsTheSessionAndLogsInNextTime() throws Exception {
        SignedIn.merchant("13600001802", "pass1802");
        ModifyPasswordActivity modify = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()).setup().get();
        type(modify, R.id.current_pass, "pass1802");
        type(modify, R.id.new_pass, "word1802x");
        type(modify, R.id.ok_new_pass, "word1802x");
        // The success toast is followed by a move to LoginActivity.
        assertEquals("修改成功，请重新登录", toastAfter(() -> modify.findViewById(R.id.submit_pass).performClick()));
        assertEquals(LoginActivity.class.getName(), shadowOf(modify).getNextStartedActivity().getComponent().getClassName());
        State.Merchant merchant = state.merchants.get("13600001802");
        assertEquals("word1802x", merchant.loginPwd);
        // containsValue is false, so no session in the server still points at this merchant after
        // the change.
        assertFalse(state.sessions.containsValue(merchant));

        // SignedIn.merchant returns the intent started after login, and MainActivity there means
        // the new password was accepted.
        Intent main = SignedIn.merchant("13600001802", "word1802x");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
    }

    @Test
    public void theMerchantMovesToANewPhoneAndLogsInWithIt() throws Exception {
        SignedIn.merchant("13600001803", "pass1803");
        // The record object is kept so that, after the number changes, the same object can be
        // checked under its new key.
        State.Merchant merchant = state.merchants.get("13600001803");
        NewPhoneActivity phone = Robolectric.buildActivity(NewPhoneActivity.class, new Intent()).setup().get();
        // The old number is shown with its middle four digits hidden, so 13600001803 appears as
        // 136 **** 1803.
        assertEquals("136 **** 1803", ((TextView) phone.findViewById(R.id.phone_nu_old)).getText().toString());
        assertEquals("验证码已发送，请注意查收！", toastAfter(() -> phone.findViewById(R.id.btn_sms_old).performClick()));
        ((EditText) phone.findViewById(R.id.authentication_num_old)).setText(StandInServer.lastSmsCode("13600001803"));
        ((EditText) phone.findViewById(R.id.phone_nu_new)).setText("13700001803");
        // The new number gets its own code, read from StandInServer right after its own send
        // toast.
        assertEquals("验证码已发送，请注意查收！", toastAfter(() -> phone.findViewById(R.id.btn_sms_new).performClick()));
        ((EditText) phone.findViewById(R.id.authentication_num_new)).setText(StandInServer.lastSmsCode("13700001803"));
        assertEquals("更换成功！", toastAfter(() -> phone.findViewById(R.id.btn_new).performClick()));
        assertEquals(LoginActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        // The old mobile key is gone and the same object now carries the new mobile, so the record
        // was moved rather than recreated.
        assertNull(state.merchants.get("13600001803"));
        assertEquals("13700001803", merchant.mobile);

        Intent main = SignedIn.merchant("13700001803", "pass1803");
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Login with the new number and the unchanged password opens a session on that same
        // merchant object.
        assertTrue(state.sessions.containsValue(merchant));
    }

    @Test
    public void theOldPasswordMustMatch() throws Exception {
        SignedIn.merchant("13600001804", "pass1804");
        // The pay password is put straight into the server state, bypassing the SMS flow, so the
        // pay check below has a value to compare against.
        state.merchants.get("13600001804").fields.put("payPwd", "135790");
        ModifyPasswordActivity login = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()).setup().get();
        // pass1899 differs from the real pass1804, so the server refuses the change.
        type(login, R.id.current_pass, "pass1899");
        type(login, R.id.new_pass, "word1804x");
        type(login, R.id.ok_new_pass, "word1804x");
        assertEquals("原登录密码错误", toastAfter(() -> login.findViewById(R.id.submit_pass).performClick()));
        assertFalse(login.isFinishing());
        // The refusal leaves the stored login password as it was.
        assertEquals("pass1804", state.merchants.get("13600001804").loginPwd);

        ModifyPayPasswordActivity pay = Robolectric.buildActivity(ModifyPayPasswordActivity.class, new Intent()).setup().get();
        type(pay, R.id.current_pass, "135799");
        type(pay, R.id.new_pass, "246801");
        type(pay, R.id.ok_new_pass, "246801");
        assertEquals("原支付密码错误", toastAfter(() -> pay.findViewById(R.id.submit_pass).performClick()));
        assertFalse(pay.isFinishing());
        // The wrong current pay password also leaves payPwd unchanged.
        assertEquals("135790", state.merchants.get("13600001804").fields.get("payPwd"));
    }

    @Test
    public void weakOrMistypedPasswordsAreNotSent() throws Exception {
        SignedIn.merchant("13600001805", "pass1805");
        // The reset screens get type "7", and their SMS code is a fixed 000000 that is never
        // requested. Every case below is expected to be refused before that code matters.
        Intent recover = new Intent().putExtra("type", "7");
        // Ascending, descending and repeated six-digit runs are refused as too simple. The
        // five-digit 13579 fails the format check instead.
        String[][] payCases = {{"123456", "请输入不连续重复的密码"}, {"987654", "请输入不连续重复的密码"},
                {"888888", "请输入不连续重复的密码"}, {"13579", "请输入格式正确的密码"}};
        for (String[] c : payCases) {
            ModifyPayPasswordActivity pay = Robolectric.buildActivity(ModifyPayPasswordActivity.class, new Intent()).setup().get();
            type(pay, R.id.current_pass, "135790");
            type(pay, R.id.new_pass, c[0]);
            type(pay, R.id.ok_new_pass, c[0]);
            pay.findViewById(R.id.submit_pass).performClick();
            // c[0] is the assertion message, so a failure names its case. The toast is read right
            // after the click with no wait, so the refusal must come from the screen's own
            // synchronous checks.
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
            // Each weak password is tried on both the modify and the reset screens, and both must
            // give the same toast.
            ResetPayPasswordActivity reset = Robolectric.buildActivity(ResetPayPasswordActivity.class, recover).setup().get();
            ((EditText) reset.findViewById(R.id.authentication_num)).setText("000000");
            type(reset, R.id.new_pass, c[0]);
            type(reset, R.id.ok_new_pass, c[0]);
            reset.findViewById(R.id.btn_pass).performClick();
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        // With nothing typed, the empty new password is refused first. Filling only the new
        // password then brings the refusal of the empty confirmation.
        ResetPayPasswordActivity blank = Robolectric.buildActivity(ResetPayPasswordActivity.class, recover).setup().get();
        ((EditText) blank.findViewById(R.id.authentication_num)).setText("000000");
        blank.findViewById(R.id.btn_pass).performClick();
        assertEquals("请输入新支付密码！", ShadowToast.getTextOfLatestToast());
        type(blank, R.id.new_pass, "135790");
        blank.findViewById(R.id.btn_pass).performClick();
        assertEquals("请再次输入新支付密码！", ShadowToast.getTextOfLatestToast());
        // The login rules refuse fewer than eight characters, all digits, or all letters.
        String[][] loginCases = {{"pass18", "新登录密码不能少于8位！"},
                {"18051805", "输入的新密码不能是纯数字,必须是数字与字母结合！"},
                {"passpass", "输入的新密码不能是纯字母,必须是数字与字母结合！"}};
        for (String[] c : loginCases) {
            ModifyPasswordActivity login = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()).setup().get();
            type(login, R.id.current_pass, "pass1805");
            type(login, R.id.new_pass, c[0]);
            type(login, R.id.ok_new_pass, c[0]);
            login.findViewById(R.id.submit_pass).performClick();
            assertEquals(c[0], c[1], ShadowToast.getTextOfLatestToast());
        }
        ModifyPasswordActivity login = Robolectric.buildActivity(ModifyPasswordActivity.class, new Intent()).setup().get();
        type(login, R.id.current_pass, "pass1805");
        type(login, R.id.new_pass, "word1805x");
        // Each password would pass the rules alone, but they differ, so the mismatch toast is
        // expected.
        type(login, R.id.ok_new_pass, "word1805y");
        login.findViewById(R.id.submit_pass).performClick();
        assertEquals("两次输入的新密码不一致！", ShadowToast.getTextOfLatestToast());
        // After all these refusals nothing reached the server. The login password is unchanged and
        // no pay password was ever set.
        assertEquals("pass1805", state.merchants.get("13600001805").loginPwd);
        assertNull(state.merchants.get("13600001805").fields.get("payPwd"));
    }

    /** Types into a password field as its PasswordKeyboard does, one character at a time. */
    private static void type(Activity screen, int id, String text) {
        SelfEditText field = screen.findViewById(id);
        for (int i = 0; i < text.length(); i++) {
            // insertPass gets the position and a one-character string, so 135790 goes in as 1, 3,
            // 5, 7, 9, 0 at positions 0 to 5.
            field.insertPass(i, text.substring(i, i + 1));
        }
    }

    /** Runs the action and returns the text of the toast its reply shows. */
    private static String toastAfter(Runnable action) throws InterruptedException {
        // The count is taken before the action, because the latest toast may still be one from an
        // earlier step. Only a higher count proves that a new toast appeared.
        int before = ShadowToast.shownToastCount();
        action.run();
        ServerReplies.await(() -> ShadowToast.shownToastCount() > before ? true : null);
        return ShadowToast.getTextOfLatestToast();
    }
}
