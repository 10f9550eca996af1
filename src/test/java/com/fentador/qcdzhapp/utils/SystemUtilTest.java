/*
 * Pins SystemUtil.isContains: it matches whole comma-separated items in either argument order,
 * rejects "2" inside "12", and returns false for a null list.
 */
package com.fentador.qcdzhapp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void isContainsMatchesAFlagListInEitherOrder() {
        assertTrue(SystemUtil.isContains("1,2", "2"));
        assertTrue(SystemUtil.isContains("2", "1,2"));
        assertTrue(SystemUtil.isContains("hqpzx,toHandleSign", "toHandleSign"));
        assertFalse(SystemUtil.isContains("1", "2"));
        assertFalse(SystemUtil.isContains("12", "2"));
        assertFalse(SystemUtil.isContains(null, "2"));
    }
}
