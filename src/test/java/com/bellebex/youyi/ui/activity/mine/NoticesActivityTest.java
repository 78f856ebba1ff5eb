/*
 * Feeds push-service broadcasts to the app and checks what they become. A collection notice is
 * spoken once the merchant turns voice on, then stored, listed on the notices screen and opened
 * into a detail screen, while the announcements tab loads its list from the server. push sends
 * each Intent to the app's own package and idles the main looper, so the receivers run before the
 * asserts. The second test covers a message that triggers a DATA_REFRESH broadcast, an opened
 * notice routed by login state, marking notices read, and the list footer after the single page of
 * announcements.
 */
package com.bellebex.youyi.ui.activity.mine;

import static com.bellebex.youyi.ui.activity.mine.MerchantInfoActivityTest.text;
import static com.bellebex.youyi.ui.activity.mine.SetActivityTest.home;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.R;
import com.bellebex.youyi.ServerReplies;
import com.bellebex.youyi.common.base.ChanJetApplication;
import com.bellebex.youyi.ui.activity.start.WelcomeActivity;
import com.bellebex.youyi.ui.view.RefreshLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import standin.server.State;

/** Pushed messages stored, spoken and listed; the announcements listed and read. */
@RunWith(RobolectricTestRunner.class)
public class NoticesActivityTest {
    /**
     * The Robolectric application sends the broadcasts and records the Intents and activities the
     * app starts.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aPushedCollectionIsSpokenAndListedBesideTheAnnouncements() throws Exception {
        State.Merchant merchant = home("13600002001", "pass2001");
        SetActivity settings = Robolectric.buildActivity(SetActivity.class, new Intent()).setup().get();
        // Voice stays off until the merchant turns it on, so it is switched on before the push
        // that should be spoken.
        settings.findViewById(R.id.switchAudio).performClick();

        // The extras are JSON built by concatenation, with the merchant number placed in
        // pushAlias.
        push(notification("碰一碰收款到账12.50元", "{\"pushMsgType\":\"12\",\"pushAlias\":\"" + merchant.merchantNo + "\"}"));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        speech.getOnInitListener().onInit(TextToSpeech.SUCCESS); // the host's speech engine is ready
        assertEquals("碰一碰收款到账12.50元", speech.getLastSpokenText());

        NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class, new Intent()).setup().get();
        // The red dot on the system tab marks a stored notice that is still unread.
        assertEquals(View.VISIBLE, notices.findViewById(R.id.iv_red_system_notice).getVisibility());
        ListView list = notices.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("碰一碰收款", ((TextView) row.findViewById(R.id.item_system_title)).getText().toString());
        row.findViewById(R.id.item).performClick();
        OfficialDetailsActivity detail = Robolectric.buildActivity(OfficialDetailsActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("碰一碰收款", text(detail, R.id.top_title));
        // The detail body carries an eight-space indent ahead of the alert text.
        assertEquals("        碰一碰收款到账12.50元", text(detail, R.id.content));

        // Switching to the official tab replaces the list with the two announcements fetched from
        // the server.
        notices.findViewById(R.id.tv_official_notice).performClick();
        ServerReplies.await(() -> list.getAdapter().getCount() == 2 ? true : null);
        // After the switch, position 0 is the first announcement, whose title and date are checked
        // on its detail screen.
        list.getAdapter().getView(0, null, list).findViewById(R.id.item).performClick();
        OfficialDetailsActivity announcement = Robolectric.buildActivity(OfficialDetailsActivity.class,
                shadowOf(notices).getNextStartedActivity()).setup().get();
        assertEquals("系统升级公告", text(announcement, R.id.title1));
        assertEquals("2024.03.01", text(announcement, R.id.date));
    }

    @Test
    public void pushesOpenTheNoticesRefreshTheHomeAndTheListEnds() throws Exception {
        State.Merchant merchant = home("13600002002", "pass2002");
        String extras = "{\"pushMsgType\":\"13\",\"pushAlias\":\"" + merchant.merchantNo + "\"}";
        push(notification("提现成功100.00元", extras));
        // A notice with empty extras is delivered too; the list shown later holds only one row for
        // the two notices pushed here.
        push(notification("没有附加信息的通知", ""));
        // A custom message, not a notification, of type 02 should come back as a DATA_REFRESH
        // broadcast carrying the message JSON in its msg extra.
        push(new Intent("cn.jpush.android.intent.MESSAGE_RECEIVED")
                .putExtra("cn.jpush.android.MESSAGE", "{\"pushMsgType\":\"02\",\"orderStatus\":\"1\"}"));
        // Robolectric records every broadcast the application sent, including the test's own
        // pushes, so the refresh is picked out by its action.
        Intent refresh = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "DATA_REFRESH".equals(i.getAction())).findFirst().get();
        assertTrue(refresh.getStringExtra("msg").contains("\"orderStatus\":\"1\""));

        // a tapped notice opens the notices when logged in, the app's start when not
        push(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extras));
        // getNextStartedActivity removes the Intent it returns, so the next assert reads the
        // Intent started by the second tap.
        assertEquals(NoticesActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Clearing the stored user data logs the merchant out, so the same opened notice now leads
        // to the welcome screen.
        ChanJetApplication.accountStore.clearUserData("13600002002");
        push(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED").putExtra("cn.jpush.android.EXTRA", extras));
        assertEquals(WelcomeActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Logging in again restores the merchant for the rest of the test.
        home("13600002002", "pass2002");
        NoticesActivity notices = Robolectric.buildActivity(NoticesActivity.class, new Intent()).setup().get();
        ListView list = notices.findViewById(R.id.listView);
        assertEquals(1, list.getAdapter().getCount());
        // After ok_submit the row's unread circle is hidden.
        notices.findViewById(R.id.ok_submit).performClick();
        assertEquals(View.GONE, list.getAdapter().getView(0, null, list).findViewById(R.id.item_system_circle).getVisibility());

        // the announcements come in one page: pulling up at their end shows that all are loaded
        notices.findViewById(R.id.tv_official_notice).performClick();
        ServerReplies.await(() -> list.getAdapter().getCount() == 2 ? true : null);
        // The looper is idled so that the list and its listeners settle before the scroll events
        // are fed.
        shadowOf(Looper.getMainLooper()).idle();
        RefreshLayout refreshLayout = notices.findViewById(R.id.list_refresh);
        // The two scroll-state calls imitate a pull-up gesture and are fed straight to the refresh
        // layout's listener.
        refreshLayout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        refreshLayout.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Adding a footer makes ListView wrap its adapter, so the adapter is fetched again, and
        // its last item is the footer.
        ListAdapter withFooter = list.getAdapter();
        assertEquals("加载完成", ((TextView) withFooter.getView(withFooter.getCount() - 1, null, list)).getText().toString());
        // One second later the footer has been removed again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, list.getFooterViewsCount());
    }

    /** A notification the push service delivers: its alert and its extras (JSON). */
    private static Intent notification(String alert, String extras) {
        // The notification id and title are fixed; only the alert and the extras vary between
        // calls.
        return new Intent("cn.jpush.android.intent.NOTIFICATION_RECEIVED")
                .putExtra("cn.jpush.android.NOTIFICATION_ID", 1)
                .putExtra("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", "收款通知")
                .putExtra("cn.jpush.android.ALERT", alert)
                .putExtra("cn.jpush.android.EXTRA", extras);
    }

    /** Delivers the push service's intent to the app's receivers. */
    private void push(Intent intent) {
        // Setting the package limits delivery to this app's receivers.
        app.sendBroadcast(intent.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
