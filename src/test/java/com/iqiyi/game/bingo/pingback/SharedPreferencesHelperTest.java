/*
 * Checks that getInstance returns one helper per preference file name. It also checks that string
 * and int values put through that helper are read back by a separately built helper on the same
 * file, so the data lives in the file and not in the instance.
 */
package com.iqiyi.game.bingo.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPreferencesHelperTest {
    @Test
    public void keepsValuesPerPreferenceFile() {
        SharedPreferencesHelper helper = SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication(), "bingo_test");
        assertSame(helper, SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication(), "bingo_test"));
        helper.putStringValue(SharedPreferencesHelper.UUID, "u-1");
        helper.putIntValue("count", 3);
        // A new instance rather than getInstance, so the values can only come from what was
        // stored.
        SharedPreferencesHelper again = new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "bingo_test");
        assertEquals("u-1", again.getStringValue(SharedPreferencesHelper.UUID));
        assertEquals(3, again.getIntValue("count"));
    }
}
