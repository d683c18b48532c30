/*
 * Computes an HMAC-SHA256 signature of a string using a Base64-encoded key, and returns the
 * signature Base64-encoded; the singleton bean keeps no state between calls.
 */
package com.alnedex.common.utility;

import android.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.androidannotations.annotations.EBean;

/**
 * 加密工具
 * 
 */
@EBean(scope = EBean.Scope.Singleton)
public class Encrypt {
	private static final String ALGORITHM = "HmacSHA256";
	private static final String CHARSET = "UTF-8";
	public Encrypt() {
	}

	public String SHA256(String accessKey, String serverStringToSign) {
		try {
			byte[] signingKey = Base64.decode(accessKey, Base64.DEFAULT);
			SecretKeySpec signingKeys = new SecretKeySpec(signingKey, ALGORITHM);

			Mac mac;
			mac = Mac.getInstance(ALGORITHM);
			mac.init(signingKeys);
			CommonUtility.DebugLog.log(serverStringToSign+"---------");
			CommonUtility.DebugLog.log("==="+serverStringToSign);
			byte[] rawHmac = mac.doFinal(serverStringToSign.getBytes(CHARSET));
			// With Base64.DEFAULT, Android wraps long output and ends it with a newline, so
			// callers comparing signatures must expect that trailing line break.
			String result = Base64.encodeToString(rawHmac, Base64.DEFAULT); // BASE64
			return result;
		} catch (Exception e) {
			CommonUtility.DebugLog.log("Error");
		}
		// Any failure, such as a malformed key or a null string to sign, is caught and logged, and
		// the caller gets an empty string.
		return "";
	}

}
