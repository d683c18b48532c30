package com.alnedex.common.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Request signing: the HMAC-SHA256 that every signed request carries.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptTest {

    @Test
    public void signsWithTheBase64DecodedKeyAndEndsWithANewline() {
        // RFC 4231 test case 2: key "Jefe", data "what do ya want for nothing?"
        String signature = new Encrypt().SHA256("SmVmZQ==", "what do ya want for nothing?");
        assertEquals("W9zBRr9gdU5qBCQmCJV1x1oAPwidJzmDnexYuWTsOEM=\n", signature);
    }

    @Test
    public void aMalformedKeyGivesAnEmptySignature() {
        assertEquals("", new Encrypt().SHA256("not base64 !", "x"));
    }
}
