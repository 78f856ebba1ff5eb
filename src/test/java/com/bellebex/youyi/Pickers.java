package com.bellebex.youyi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Adapter;
import android.widget.ListView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;

/** The list screens a screen starts for a result (areas, banks, careers, categories). */
public final class Pickers {
    private Pickers() {
    }

    /** Opens the screen the host started for a result. */
    public static Activity open(Activity host) throws ClassNotFoundException {
        // Peeking leaves the request queued, so CameraShots.handBack can take it.
        Intent intent = shadowOf(host).peekNextStartedActivityForResult().intent;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the form's region (tv_province) and picks each name in turn on the area list: province, city, district. */
    public static void pickRegion(Activity form, String... names) throws ClassNotFoundException, InterruptedException {
        form.findViewById(R.id.tv_province).performClick();
        Activity area = open(form);
        for (String name : names) {
            // Names go province first. Each tap fills the same list with the next level.
            tapRow(area, R.id.father_list, name);
        }
        // The area screen's result goes back to the form as Android would deliver it.
        CameraShots.handBack(form, area);
    }

    /** Taps the row of the list whose item holds text (a bean field's value), once the list shows it. */
    public static void tapRow(Activity screen, int listId, String text) throws InterruptedException {
        // The row position is passed as both position and id.
        int row = awaitRow(screen, listId, text);
        ((ListView) screen.findViewById(listId)).performItemClick(null, row, row);
    }

    /** Waits until the list shows a row whose item holds text; returns its position. */
    public static int awaitRow(Activity screen, int listId, String text) throws InterruptedException {
        ListView list = screen.findViewById(listId);
        // The text is JSON-encoded and matched as a whole field value after a colon. So "北京"
        // matches {"name":"北京"} but not "北京市", and the first matching row wins.
        String value = new Gson().toJson(text);
        return ServerReplies.await(() -> {
            Adapter adapter = list.getAdapter();
            // The adapter may be null or empty until the reply arrives, and await keeps retrying.
            for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
                if (new Gson().toJson(adapter.getItem(i)).contains(":" + value)) {
                    return i;
                }
            }
            return null;
        });
    }
}
