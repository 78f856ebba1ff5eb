/*
 * Tests the settings screen against the test server. home logs a merchant in and opens the main
 * screen, then waits until the app's cached merchant details belong to that merchant; other tests
 * in the package reuse it. The first test switches voice on, downloads a newer version through the
 * update dialog until the install Intent starts, reads the about version and logs out. The second
 * cancels the account, and the third checks that no update is offered when the installed version
 * is current.
 */
package com.bellebex.youyi.ui.activity.mine;

import static com.bellebex.youyi.ui.activity.mine.MerchantInfoActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.SignedIn;
import com.bellebex.youyi.common.base.AppPaths;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.common.uitls.AppConfig;
import com.bellebex.youyi.ui.activity.MainActivity;
import com.bellebex.youyi.ui.activity.start.LoginActivity;

import java.io.File;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;
import standin.server.State;

/** The settings — voice switch, a new version downloaded, about, log out, cancel the account. */
@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {
    /**
     * The server's shared state is read to check sessions and merchant records after logout and
     * cancellation.
     */
    private final State state = StandInServer.get().state;

    @Test
    public void merchantTurnsOnTheVoiceGetsTheNewVersionAndLogsOut() throws Exception {
        State.Merchant merchant = home("13600001901", "pass1901");
        // the installed app is an older release than the stand-in's newest (1.0.0)
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package info is mutable, so the installed version is set here before the
        // screen reads it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "0.9.0";
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        assertEquals("0.9.0", text(settings, R.id.version_no));

        CheckBox voice = settings.findViewById(R.id.switchAudio);
        voice.performClick();
        assertTrue(voice.isChecked());
        // The switch is stored under a key made of the merchant number plus a suffix, which keeps
        // it separate for each merchant.
        assertTrue(ChanJetApplication.accountStore.getBoolean(merchant.merchantNo + "sp_audio_switch_suffix"));

        settings.findViewById(R.id.check_update).performClick();
        // Waits for a dialog that has the update button, since another dialog may be the latest
        // one in the meantime.
        Dialog update = ServerReplies.await(() -> {
            Dialog shown = ShadowDialog.getLatestDialog();
            return shown != null && shown.findViewById(R.id.ok_udapter) != null ? shown : null;
        });
        assertEquals("检测到新版本:1.0.0\n取消更新将不能正常使用", ((TextView) update.findViewById(R.id.title)).getText().toString());
        // on mobile data (Robolectric's network) the download's data charges are warned of
        assertEquals("重要提示:当前网络环境下载将产生流量费用！", ((TextView) update.findViewById(R.id.update_contenttips)).getText().toString());
        update.findViewById(R.id.ok_udapter).performClick();
        // The install Intent is started only after the download ends, so awaiting it also waits
        // for the file.
        Intent install = ServerReplies.await(() -> shadowOf(settings).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The progress bar stands at 100 once the download has finished.
        assertEquals(100, ((ProgressBar) ShadowDialog.getLatestDialog().findViewById(R.id.update_progress)).getProgress());
        // The file is named after the offered version, 1.0.0; opening it as a zip and finding an
        // entry shows that the whole archive was saved.
        try (ZipFile apk = new ZipFile(new File(AppPaths.apkDir + "youyi_1.0.0.apk"))) {
            assertTrue(apk.getEntry("assets/release.txt") != null);
        }

        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, new Intent()).setup().get();
        about.findViewById(R.id.mine_about).performClick();
        AboutAppActivity aboutApp = Robolectric.buildActivity(AboutAppActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        // The about screen shows the installed version with a v prefix.
        assertEquals("v0.9.0", text(aboutApp, R.id.about_version));

        settings.findViewById(R.id.exit_app).performClick();
        // Logging out waits for confirmation in a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        Intent login = ServerReplies.await(() -> shadowOf(settings).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Logout ends the server session, clears the login flag and drops the cached merchant
        // details.
        assertFalse(state.sessions.containsValue(merchant));
        assertFalse(ChanJetApplication.accountStore.getBoolean("is_login"));
        assertNull(AppConfig.merchantDetail);
    }

    @Test
    public void aCancelledAccountCanNoLongerLogIn() throws Exception {
        State.Merchant merchant = home("13600001902", "pass1902");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        // Cancelling the account also asks for confirmation first.
        settings.findViewById(R.id.logoff).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.affirm).performClick();
        Intent login = ServerReplies.await(() -> shadowOf(settings).getNextStartedActivity());
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
        assertFalse(state.sessions.containsValue(merchant));
        // Unlike logout, cancellation removes the merchant's record from the server, so that
        // mobile number can no longer log in.
        assertNull(state.merchants.get("13600001902"));
        assertFalse(ChanJetApplication.accountStore.getBoolean("is_login"));
    }

    @Test
    public void anUpToDateAppIsNotAskedToUpdate() throws Exception {
        home("13600001903", "pass1903");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        // Counting toasts lets the wait notice a new toast even if its text matches an earlier
        // one.
        int before = ShadowToast.shownToastCount();
        settings.findViewById(R.id.check_update).performClick();
        ServerReplies.await(() -> ShadowToast.shownToastCount() > before ? true : null);
        assertEquals("当前是最新版本", ShadowToast.getTextOfLatestToast());
        Dialog latest = ShadowDialog.getLatestDialog();
        // No update dialog may be showing: either there is no dialog at all, or the latest one has
        // no update button.
        assertTrue(latest == null || latest.findViewById(R.id.ok_udapter) == null);
        // the voice switch is kept per merchant: off until this one turns it on
        assertFalse(((CheckBox) settings.findViewById(R.id.switchAudio)).isChecked());
    }

    /** Logs the merchant in and opens the main screen, whose home page loads the merchant's details; every reply comes. */
    static State.Merchant home(String mobile, String password) throws InterruptedException {
        Intent main = SignedIn.merchant(mobile, password);
        // Building the main screen starts the home page's loads.
        Robolectric.buildActivity(MainActivity.class, main).setup();
        State.Merchant merchant = StandInServer.get().state.merchants.get(mobile);
        // Waits until the cached details belong to this merchant and not to one left over from an
        // earlier test.
        ServerReplies.await(() -> AppConfig.merchantDetail != null
                && merchant.merchantNo.equals(AppConfig.merchantDetail.getMerchantNo()) ? true : null);
        ServerReplies.settle(); // the 聚合码 page the main screen holds has loaded too
        return merchant;
    }
}
