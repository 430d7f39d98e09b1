/*
 * Turns bytes and strings into lowercase hexadecimal MD5 text. bytesToHex is the hex encoder that
 * the other methods rely on. hashMD5 chains MD5 over several rounds, feeding each round's hex
 * output into the next and keeping one round's digest aside as a salt. md5 hashes a string once.
 */
package com.cydavan.utils;

import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Encoding {
    final static private char[] HEX_ARRAY = "0123456789abcdef".toCharArray();
    /**
     * Each byte becomes two characters, high nibble first; masking with 0xFF maps byte -91 to 165,
     * which gives "a5".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for ( int j = 0, lim = bytes.length; j < lim; j++ ) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public static String hashMD5(String toEncode, int saltIndex, int iterations) {
        byte[] password = null;
        try {
            password = toEncode.getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return null;
        }

        MessageDigest md5 = null;
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] salt_v = null;
            byte[] digesting = null;
            // The salt round is capped at the last round, so a saltIndex larger than the number of
            // iterations still produces a salt.
            int index = Math.min(saltIndex, iterations -1);

            for (int i = 0; i < iterations; i++) {
                md5.reset();
                md5.update(password);

                // The salt round stores its digest but leaves password unchanged. With 3
                // iterations and saltIndex 1, round 0 hashes the UTF-8 text, and rounds 1 and 2
                // both hash the hex of round 0's digest.
                if (i == index) {
                    salt_v = md5.digest();
                }
                else {
                    digesting = md5.digest();
                    try {
                        password = bytesToHex(digesting).getBytes("UTF-8");
                    }
                    catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                        return null;
                    }
                }
            }

            // digesting stays null when no non-salt round runs, for example with 0 iterations, or
            // with 1 iteration and saltIndex 0.
            if (digesting == null) {
                return null;
            }
            // The result is 64 hex characters: the last non-salt digest followed by the salt
            // digest.
            return String.format("%s%s", bytesToHex(digesting), bytesToHex(salt_v));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return  null;
    }

    /**
     * Creates an MD5 hash as a lowercase hex string, or an empty string if MD5 is unavailable.
     */
    public static final String md5(String md5) {
        try {
            java.security.MessageDigest md = java.security.MessageDigest.getInstance("MD5");
            // Calling getBytes() with no argument uses the platform default charset, whereas
            // hashMD5 encodes its input as UTF-8.
            md.update(md5.getBytes());
            byte[] messageDigest = md.digest();
            StringBuffer hexString = new StringBuffer();
            for (int i=0; i<messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                // Integer.toHexString drops leading zeros, so each byte is padded to two digits;
                // 0x0f becomes "0f".
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch(NoSuchAlgorithmException e) {
            Log.w("DDI", e.getMessage());
        }
        return "";
    }


}
