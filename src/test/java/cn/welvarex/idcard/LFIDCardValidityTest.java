/*
 * Parses replies whose validity object sets some, all or none of the field flags. It checks that
 * one true flag makes the card valid and that missing flags count as false.
 */
package cn.welvarex.idcard;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A reply counts as an ID card when the service found at least one field valid. */
@RunWith(RobolectricTestRunner.class)
public class LFIDCardValidityTest {

    @Test
    public void oneValidFieldIsEnoughAndAbsentFlagsAreFalse() {
        assertTrue(validity("{\"number\":true}").isValid());
        assertTrue(validity("{\"name\":false,\"timelimit\":true}").isValid());
        assertFalse(validity("{\"name\":false,\"sex\":false,\"birthday\":false,\"address\":false,"
                + "\"number\":false,\"authority\":false,\"timelimit\":false}").isValid());
        assertFalse(validity("{}").isValid());
    }

    private static LFIDCardValidity validity(String json) {
        // Wraps the validity JSON in a reply with status OK, so only the flags vary.
        return LFIDCardParser.getIDCardResultFromJsonStr("{\"status\":\"OK\",\"validity\":" + json + "}").getValidity();
    }
}
