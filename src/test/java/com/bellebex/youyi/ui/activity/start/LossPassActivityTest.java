package com.bellebex.youyi.ui.activity.start;

import static com.bellebex.youyi.ui.activity.start.StartScreens.logIn;
import static com.bellebex.youyi.ui.activity.start.StartScreens.nextScreen;
import static com.bellebex.youyi.ui.activity.start.StartScreens.toastAfter;
import static com.bellebex.youyi.ui.activity.start.StartScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Reset a forgotten login password by SMS. */
@RunWith(RobolectricTestRunner.class)
public class LossPassActivityTest {

    @Test
    public void theNewPasswordLogsInAndTheOldOneNoLonger() throws Exception {
        StandInServer.get().state.register("13500000501", "old12345");
        StartScreens.clientKey();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.login_loss).performClick();
        // The Intent the login screen started is replayed, so the reset screen opens exactly as
        // the login link opens it.
        Intent open = nextScreen(login);
        LossPassActivity loss = Robolectric.buildActivity(LossPassActivity.class, open).setup().get();

        String code = sendCode(loss, "13500000501");
        assertEquals("修改成功，返回登录!", reset(loss, code, "new12345"));
        // A successful reset closes the screen, which returns the user to login.
        assertTrue(loss.isFinishing());

        // The new password signs in to the main screen, and the old one is then refused with the
        // wrong-credentials toast.
        assertEquals(MainActivity.class.getName(), SignedIn.merchant("13500000501", "new12345").getComponent().getClassName());
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals("用户名或密码错误", toastAfter(() -> logIn(again, "13500000501", "old12345")));
    }

    @Test
    public void onlyAKnownNumberGetsACodeAndACodeResetsOnce() throws Exception {
        StandInServer.get().state.register("13500000502", "old12345");
        StartScreens.clientKey();
        LossPassActivity loss = Robolectric.buildActivity(LossPassActivity.class).setup().get();
        ((EditText) loss.findViewById(R.id.phone_nu)).setText("13500000503");
        Button sms = loss.findViewById(R.id.btn_sms);
        assertEquals("该手机号未注册", toastAfter(sms::performClick));
        // A refused number leaves the button enabled for another try, unlike a sent code, after
        // which sendCode checks that the button is disabled.
        assertTrue(sms.isEnabled());

        String code = sendCode(loss, "13500000502");
        assertEquals("修改成功，返回登录!", reset(loss, code, "new12345"));
        // A fresh screen is opened with the same number to try the already spent code again.
        LossPassActivity twice = Robolectric.buildActivity(LossPassActivity.class).setup().get();
        ((EditText) twice.findViewById(R.id.phone_nu)).setText("13500000502");
        // Each code resets the password once, so reusing it is refused as a wrong code.
        assertEquals("短信验证码错误", reset(twice, code, "other123"));
        assertFalse(twice.isFinishing());
        assertEquals("new12345", StandInServer.get().state.merchants.get("13500000502").loginPwd);
    }

    /** Types the phone, presses 获取验证码 and returns the code the stand-in sent. */
    private static String sendCode(LossPassActivity loss, String mobile) throws Exception {
        ((EditText) loss.findViewById(R.id.phone_nu)).setText(mobile);
        Button sms = loss.findViewById(R.id.btn_sms);
        assertEquals("验证码已发送，请注意查收！", toastAfter(sms::performClick));
        assertFalse(sms.isEnabled());
        return StandInServer.lastSmsCode(mobile);
    }

    /** Types the code and the new password twice, presses submit; returns the toast of the reply. */
    private static String reset(LossPassActivity loss, String code, String password) throws Exception {
        ((EditText) loss.findViewById(R.id.authentication_num)).setText(code);
        // Both boxes get the same value, so the match check passes and only the server reply
        // decides the toast.
        type(loss.findViewById(R.id.new_pass), password);
        type(loss.findViewById(R.id.ok_new_pass), password);
        return toastAfter(loss.findViewById(R.id.btn_pass)::performClick);
    }
}
