/*
 * Checks that the preference helpers return the given defaults for absent keys and report true on
 * save. It also checks that they read saved values back and store them in the preferences file
 * named Main.
 */
package com.valrono.xingzhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesUtilTest {

    @Test
    public void savesAndReadsWithDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(7, (int) SharedPreferencesUtil.getInt(context, "count", 7));
        assertFalse(SharedPreferencesUtil.getBoolean(context, "flag", false));

        assertTrue(SharedPreferencesUtil.saveInt(context, "count", 42));
        assertTrue(SharedPreferencesUtil.saveBoolean(context, "flag", true));
        assertEquals(42, (int) SharedPreferencesUtil.getInt(context, "count", 7));
        assertTrue(SharedPreferencesUtil.getBoolean(context, "flag", false));
        // Reading through the plain Context API with mode 0, which is MODE_PRIVATE, proves the
        // values land in the file named Main.
        assertEquals(42, context.getSharedPreferences("Main", 0).getInt("count", 0));
    }
}
