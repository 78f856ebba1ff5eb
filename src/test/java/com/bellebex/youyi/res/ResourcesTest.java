/*
 * Checks the packaged resources in a bare activity themed with AppTheme: every file under
 * src/main/res/layout inflates, each field of the liveness library's R matches its entry in the
 * resource table, the password keyboards hold the expected keys, and an asset and the FileProvider
 * authority resolve.
 */
package com.bellebex.youyi.res;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.res.Resources;
import android.inputmethodservice.Keyboard;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.bellebex.youyi.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The manifest and resources: every layout inflates, and the hand-written ids resolve. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {
    private Activity activity;

    @Before
    public void setUp() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
        // Set before create so that inflated views can resolve AppTheme's attributes.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.create().get();
    }

    /** Inflates each layout of res/layout; any failure fails the test. */
    @Test
    public void everyLayoutInflates() throws Exception {
        // Read relative to the working directory, so the test has to run from the module folder;
        // sorting fixes the order of the failure report.
        String[] files = new File("src/main/res/layout").list();
        Arrays.sort(files);
        Resources res = activity.getResources();
        List<String> failed = new ArrayList<>();
        for (String file : files) {
            String name = file.replace(".xml", "");
            // For example, activity_login.xml becomes activity_login; a name with no layout gives
            // 0, and inflating 0 throws, which puts it in the failure list.
            int id = res.getIdentifier(name, "layout", activity.getPackageName());
            try {
                LayoutInflater.from(activity).inflate(id, new FrameLayout(activity), false);
            } catch (RuntimeException e) {
                // Inflation errors arrive wrapped, so the innermost cause is the one reported.
                Throwable cause = e;
                while (cause.getCause() != null) {
                    cause = cause.getCause();
                }
                failed.add(name + ": " + cause);
            }
        }
        assertTrue(String.join("\n", failed), failed.isEmpty());
        // Keeps an empty or wrong folder from passing with nothing inflated.
        assertTrue(files.length > 150);
    }

    /** Each constant of the hand-written liveness R, and RegisterActivity's literal id, names its resource. */
    @Test
    public void fixedIdsResolveToTheirNames() throws Exception {
        Resources res = activity.getResources();
        int count = 0;
        // Each nested class is one resource type, named after that type (id, layout), and each
        // public field is one entry, read statically.
        for (Class<?> type : cn.welvarex.liveness.R.class.getDeclaredClasses()) {
            for (Field f : type.getFields()) {
                int id = f.getInt(null);
                assertEquals(f.getName(), res.getResourceEntryName(id));
                assertEquals(type.getSimpleName(), res.getResourceTypeName(id));
                count++;
            }
        }
        // This is the total over all types, so a field added to or dropped from that R fails here.
        assertEquals(64, count);
        assertEquals("id", res.getResourceTypeName(2131297497));
        // The literal must stay equal to the generated id, so a regenerated table that moves
        // top_register fails.
        assertEquals(R.id.top_register, 2131297497);
    }

    /**
     * PasswordKeyboard shuffles 26 letters over the qwerty keys and the ten digits over the digit
     * keys, and every layout needs delete (-5) and done (-4).
     */
    @Test
    public void keyboardsHoldTheKeysPasswordKeyboardShuffles() {
        assertEquals(26, labelled(R.xml.qwerty, "[a-z]"));
        assertEquals(10, labelled(R.xml.digit, "[0-9]"));
        for (int xml : new int[]{R.xml.qwerty, R.xml.digit, R.xml.symbol}) {
            List<Integer> codes = new ArrayList<>();
            for (Keyboard.Key key : new Keyboard(activity, xml).getKeys()) {
                codes.add(key.codes[0]);
            }
            // Delete and done are checked by their key codes, not by their labels.
            assertTrue(codes.contains(Keyboard.KEYCODE_DELETE) && codes.contains(Keyboard.KEYCODE_DONE));
        }
    }

    private int labelled(int xml, String pattern) {
        int n = 0;
        for (Keyboard.Key key : new Keyboard(activity, xml).getKeys()) {
            // Counts keys labelled with one character that matches pattern and whose first code is
            // that same character, e.g. label q with code 113.
            if (key.label != null && key.label.toString().matches(pattern) && key.codes[0] == key.label.charAt(0)) {
                n++;
            }
        }
        return n;
    }

    /** The OCR model opens as a file descriptor and photos get a FileProvider URI. */
    @Test
    public void assetsAndFileProvider() throws Exception {
        assertTrue(activity.getAssets().openFd("ocr.model").getLength() > 0);
        File photo = new File(activity.getExternalFilesDir(null), "card.jpg");
        // The authority must match the manifest's provider, and the folder must be one its paths
        // allow; the file does not need to exist.
        assertNotNull(FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileProvider", photo));
    }
}
