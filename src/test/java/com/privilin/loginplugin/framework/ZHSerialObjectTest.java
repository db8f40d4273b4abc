/*
 * Checks that a ZHSerialObject subclass written with saveToFile reads back through readFromFile
 * with its fields intact. It also checks that reading a file that was never written throws
 * FileNotFoundException.
 */
package com.privilin.loginplugin.framework;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileNotFoundException;

@RunWith(RobolectricTestRunner.class)
public class ZHSerialObjectTest {
    /**
     * A subclass with one field, so a round trip shows that subclass state survives.
     */
    static class Saved extends ZHSerialObject {
        String name;
    }

    @Test
    public void savedObjectReadsBackAndMissingFileThrows() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Saved saved = new Saved();
        saved.name = "voucher";
        saved.saveToFile(context, "saved.ser");

        assertEquals("voucher", ((Saved) new Saved().readFromFile(context, "saved.ser")).name);
        try {
            new Saved().readFromFile(context, "absent.ser");
            // Reached only if readFromFile returned without throwing.
            throw new AssertionError("expected FileNotFoundException");
        } catch (FileNotFoundException expected) {
        }
    }
}
