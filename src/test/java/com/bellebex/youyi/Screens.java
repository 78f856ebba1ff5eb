package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bellebex.youyi.ui.view.RefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Going from screen to screen as the user does, and what the user then reads. */
public final class Screens {
    private Screens() {
    }

    /** Taps view on screen until the screen opens a screen of type (once a reply lets it), and opens that. */
    public static <T extends Activity> T next(Activity screen, int view, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, started(screen, view, type)).setup().get();
    }

    /** Taps view on screen until the screen starts a screen of type; the Intent it started. */
    public static Intent started(Activity screen, int view, Class<?> type) throws InterruptedException {
        return ServerReplies.await(() -> {
            // Taps again on every poll, because a tap made before the reply arrives may start
            // nothing.
            screen.findViewById(view).performClick();
            return startedLast(screen, type);
        });
    }

    /** Opens the screen of type that screen started last (once a reply lets it start one). */
    public static <T extends Activity> T opened(Activity screen, Class<T> type) throws InterruptedException {
        return Robolectric.buildActivity(type, ServerReplies.await(() -> startedLast(screen, type))).setup().get();
    }

    private static Intent startedLast(Activity screen, Class<?> type) {
        Intent found = null;
        // Drains every started Intent. The last one of type wins, and the others are dropped for
        // later callers.
        for (Intent i; (i = shadowOf(screen).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && type.getName().equals(i.getComponent().getClassName())) {
                found = i;
            }
        }
        return found;
    }

    public static void awaitToast(String text) throws InterruptedException {
        // Compares with the latest toast only, so an earlier toast that was already replaced never
        // matches.
        ServerReplies.await(() -> text.equals(ShadowToast.getTextOfLatestToast()) ? true : null);
    }

    /** The user flings list to its last row, where refresh loads more. */
    public static void scrollToEnd(ListView list, RefreshLayout refresh) {
        // Selects the last row, lets layout run, then reports an idle scroll so RefreshLayout
        // checks whether to load more.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        refresh.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
