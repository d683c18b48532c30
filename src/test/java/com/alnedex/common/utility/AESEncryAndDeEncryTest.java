/*
 * Sends a JSON body through AESEncryAndDeEncry and back: the para text must not show the plain
 * mobile number or contain a line break, and decrypt must return the exact input.
 */
package com.alnedex.common.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The "para" encoding of the account requests.
 */
@RunWith(RobolectricTestRunner.class)
public class AESEncryAndDeEncryTest {

    @Test
    public void decryptGivesBackWhatEncryptWasGiven() {
        String json = "{\"mobile\":\"13800000000\",\"device_id\":\"qwertyuiop\"}";
        String para = AESEncryAndDeEncry.encrypt(json);
        assertFalse(para.contains("13800000000"));
        assertFalse(para.contains("\n"));
        assertEquals(json, AESEncryAndDeEncry.decrypt(para));
    }
}
