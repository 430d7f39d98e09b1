package com.cydavan.components;

import android.text.TextUtils;

import java.security.SecureRandom;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * Security-related methods: nonce bookkeeping and handing signed purchase
 * data to the registered verifier.
 */
public class Security {
	public interface PurchaseVerifier {
		void verify(String signedData, String signature);
	}
	
	private static PurchaseVerifier sVerifier;
	private static final SecureRandom RANDOM = new SecureRandom();

	private static HashSet<Long> sKnownNonces = new HashSet<Long>();

	public static void setVerifier(PurchaseVerifier verifier) {
		sVerifier = verifier;
	}
	
	/** Generates a nonce (a random number used once). */
	public static long generateNonce() {
		long nonce = RANDOM.nextLong();
		sKnownNonces.add(nonce);
		return nonce;
	}

	public static void removeNonce(long nonce) {
		sKnownNonces.remove(nonce);
	}

	public static boolean isNonceKnown(long nonce) {
		return sKnownNonces.contains(nonce);
	}
	/**
	 * Checks that the signed JSON data carries a nonce we generated and,
	 * if a signature is present, passes the data and signature on to the
	 * registered verifier. The nonce is forgotten afterwards.
	 * 
	 * @param signedData the signed JSON string (signed, not encrypted)
	 * @param signature the signature for the data, signed with the private key
	 */
    public static void verifyPurchase(String signedData, String signature) {
    	if (signedData == null) {
    		return;
    	}
    	JSONObject json;
    	try {
    		json = new JSONObject(signedData);
    	} catch (Exception e) {
    		e.printStackTrace();
    		return;
    	}
    	long nonce = json.optLong("nonce");

    	if (!Security.isNonceKnown(nonce)) {
    		return;
    	}
    	
		if (!TextUtils.isEmpty(signature)) {
			// Verify the signature
			try {
				if (sVerifier != null) {
					sVerifier.verify(signedData, signature);
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}

    	Security.removeNonce(nonce);
	}
}
