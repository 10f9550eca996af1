/*
 * Tests SystemUtil's shared-preference string helpers, covering defaults and clearing with null,
 * and isContains, which matches items of a comma-separated list.
 */
package com.fentador.qcdzhapp.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SystemUtilTest {

    @Test
    public void aMissingKeyIsNullAndNullClearsAKey() {
        assertNull(SystemUtil.getSharedString("key"));
        // The default is returned only when the key is missing.
        assertEquals("def", SystemUtil.getSharedString("key", "def"));

        SystemUtil.setSharedString("key", "busiId=1&busiType=01");
        assertEquals("busiId=1&busiType=01", SystemUtil.getSharedString("key"));

        SystemUtil.setSharedString("key", null);
        assertNull(SystemUtil.getSharedString("key"));
    }

    @Test
    public void isContainsMatchesAFlagListInEitherOrder() {
        // Either argument may be the list. The match is on whole items, so "12" does not contain
        // "2".
        assertTrue(SystemUtil.isContains("1,2", "2"));
        assertTrue(SystemUtil.isContains("2", "1,2"));
        assertTrue(SystemUtil.isContains("hqpzx,toHandleSign", "toHandleSign"));
        assertFalse(SystemUtil.isContains("1", "2"));
        assertFalse(SystemUtil.isContains("12", "2"));
        // A null list gives false rather than an exception.
        assertFalse(SystemUtil.isContains(null, "2"));
    }
}
