package com.bellebex.youyi.ui.activity.start;

import static com.bellebex.youyi.ui.activity.start.StartScreens.nextScreen;
import static com.bellebex.youyi.ui.activity.start.StartScreens.toastAfter;
import static com.bellebex.youyi.ui.activity.start.StartScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.ui.view.DefineKeyboard.SelfEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;
import standin.server.State;

/** Register a merchant account from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Test
    public void aNewAccountIsRegisteredAndLoginGetsItsPhone() throws Exception {
        StartScreens.clientKey();
        // The controller is kept rather than only the activity, so the login screen can be stopped
        // and later brought back through its lifecycle.
        ActivityController<LoginActivity> loginScreen = Robolectric.buildActivity(LoginActivity.class).setup();
        loginScreen.get().findViewById(R.id.login_loss_re).performClick();
        Intent open = nextScreen(loginScreen.get());
        // Stopping the login screen here lets restart().start().resume() at the end run its return
        // path, where it must show the phone just registered.
        loginScreen.pause().stop();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, open).setup().get();

        ((EditText) register.findViewById(R.id.phone_nu)).setText("13500000201");
        Button sms = register.findViewById(R.id.btn_sms);
        assertEquals("验证码已发送，请注意查收！", toastAfter(sms::performClick));
        // Right after a send the button shows a 60-second countdown and is disabled.
        assertEquals("60S", sms.getText().toString());
        assertFalse(sms.isEnabled());
        ((EditText) register.findViewById(R.id.authentication_num)).setText(StandInServer.lastSmsCode("13500000201"));
        type(register.findViewById(R.id.pass_s), "abcd1234");
        type(register.findViewById(R.id.ok_new_pass), "abcd1234");
        ((CheckBox) register.findViewById(R.id.check_xuan)).setChecked(true);
        register.findViewById(R.id.btn_register).performClick();

        // ServerReplies.await treats null as not yet, so the lambda returns true only once the
        // screen is finishing after a successful reply.
        ServerReplies.await(() -> register.isFinishing() ? true : null);
        assertEquals("abcd1234", StandInServer.get().state.merchants.get("13500000201").loginPwd);
        loginScreen.restart().start().resume();
        assertEquals("13500000201", ((TextView) loginScreen.get().findViewById(R.id.user_name)).getText().toString());
    }

    @Test
    public void aTakenNumberOrAWrongCodeIsRefused() throws Exception {
        State state = StandInServer.get().state;
        state.register("13500000202", "abcd1234");
        StartScreens.clientKey();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        EditText phone = register.findViewById(R.id.phone_nu);
        Button sms = register.findViewById(R.id.btn_sms);

        phone.setText("13500000202");
        assertEquals("该手机号已注册", toastAfter(sms::performClick));
        // A refusal leaves the button enabled, unlike a successful send.
        assertTrue(sms.isEnabled());

        phone.setText("13500000203");
        toastAfter(sms::performClick);
        String code = StandInServer.lastSmsCode("13500000203");
        ((EditText) register.findViewById(R.id.authentication_num)).setText(code.equals("000000") ? "000001" : "000000");
        type(register.findViewById(R.id.pass_s), "abcd1234");
        type(register.findViewById(R.id.ok_new_pass), "abcd1234");
        ((CheckBox) register.findViewById(R.id.check_xuan)).setChecked(true);
        assertEquals("短信验证码错误", toastAfter(register.findViewById(R.id.btn_register)::performClick));
        assertFalse(register.isFinishing());
        assertNull(state.merchants.get("13500000203"));
    }

    @Test
    public void thePasswordAndTheAgreementAreCheckedBeforeSending() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) register.findViewById(R.id.phone_nu)).setText("13500000204");
        ((EditText) register.findViewById(R.id.authentication_num)).setText("123456");
        // These fields are SelfEditText views, typed through type and emptied with clearPasses
        // before each retype, so each check sees only the newest value.
        SelfEditText password = register.findViewById(R.id.pass_s);
        SelfEditText again = register.findViewById(R.id.ok_new_pass);
        View submit = register.findViewById(R.id.btn_register);

        // The checks run in this order: length, then all digits, then mismatch, then agreement.
        // "abc1234" has 7 characters, so it fails the first check.
        type(password, "abc1234");
        assertEquals("新登录密码不能少于8位！", toastAfter(submit::performClick));
        password.clearPasses();
        // "12345678" is long enough but all digits, so it fails the second check.
        type(password, "12345678");
        assertEquals("输入的新密码不能是纯数字,必须是数字与字母结合！", toastAfter(submit::performClick));
        password.clearPasses();
        type(password, "abcd1234");
        // Both values are valid alone, but they differ in the last character, so the mismatch
        // check refuses them.
        type(again, "abcd1235");
        assertEquals("两次输入的新密码不一致！", toastAfter(submit::performClick));
        again.clearPasses();
        type(again, "abcd1234");
        assertEquals("请阅读并勾选服务协议！", toastAfter(submit::performClick));
        // The agreement box was never ticked, so the last refusal comes from it and the screen
        // stays open.
        assertFalse(register.isFinishing());
    }
}
