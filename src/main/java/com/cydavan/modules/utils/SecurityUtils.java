/*
 * Provides the app's text cryptography and hashing helpers: AES-CBC encryption and decryption of
 * strings as Base64, RSA encryption with a hex-encoded public key, and hex or decimal digests
 * built on SHA-256, MD5 and CRC32. The AES string methods hash the caller's key through
 * generateKey and use the class-wide IV chosen once per build flavor. All digest helpers share
 * byteToHexString and log failures, returning an empty string or null instead of throwing.
 */
package com.cydavan.modules.utils;

import android.util.Base64;
import android.util.Log;

import com.cydavan.BuildConfigHelper;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.zip.CRC32;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class SecurityUtils {
    final static String TAG="SecurityUtils";
    /**
     * Shared by encryptBase64 and decryptBase64 and set once by the static initializer; its 16
     * bytes match the AES block length that CBC needs for an IV.
     */
    private static byte[] ivBytes;


    public static class RSAEncryptException extends Exception {
        public RSAEncryptException(String errorMessage) { super(errorMessage); }
    }


    static {
        // "qa" and "slot_qa" share one IV, "prod" has its own, and any other flavor gets the
        // default, so text must be decrypted under the same IV group it was encrypted in.
        switch(BuildConfigHelper.getFlavor()){
            case "qa":
            case "slot_qa":
                ivBytes = new byte[] { 0x10, 0x1b, 0x1f, 0x4a, 0x31, 0x1f, 0x5f, 0x7f, 0x4c, 0x28, 0x1a, 0x0c, 0x0a, 0x0c, 0x4f, 0x2e };
                break;
            case "prod": // prod
                ivBytes = new byte[] { 0x11, 0x12, 0x13, 0x44, 0x35, 0x16, 0x57, 0x78, 0x49, 0x2a, 0x1b, 0x0c, 0x0d, 0x0e, 0x4f, 0x20 };
                break;
            default:
                ivBytes = new byte[]{0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08, 0x09, 0x0a, 0x0b, 0x0c, 0x0d, 0x0e, 0x0f, 0x10};
                break;
        }
    }


    /**
     * AES 암호화
     * @param key
     * @param str
     * @return
     * @throws GeneralSecurityException
     */
    public static String encryptBase64(String key, String str) throws GeneralSecurityException {
        // Encrypts the UTF-8 bytes with the hashed key and flavor IV and returns unwrapped Base64,
        // which decryptBase64 with the same key reverses.
        try {
            SecretKeySpec keySpec = generateKey(key);
            byte[] cipherText = encryptAES(keySpec, ivBytes, str.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(cipherText, Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }





    /**
     * AES 암호화.
     * @param keyspec
     * @param IV
     * @param plaintext
     * @return
     * @throws GeneralSecurityException
     */
    public static byte[] encryptAES(SecretKeySpec keyspec, byte[] IV, byte[] plaintext) throws GeneralSecurityException {
        // Padding always adds 1 to 16 bytes, so 5 input bytes give 16 output bytes and 16 give 32.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keyspec, new IvParameterSpec(IV));
        return cipher.doFinal(plaintext);
    }

    /**
     * Expects an even-length hex string and packs each pair high nibble first: for "1aF0" it
     * computes (1<<4)+10 = 0x1a and (15<<4)+0 = 240, stored as the byte -16.
     */
    public static byte[] hexStringToByteArray(String str)
    {
        /* Character.digit(ch,16) has the effect of converting
         * both uppercase and lowercase letters correctly to ints
         * base 16. */

        int len = str.length();
        byte[] buffer = new byte[len / 2];
        for (int i = 0; i < len; i+=2) {
            buffer[i/2] = (byte) ((Character.digit(str.charAt(i),16) << 4) + Character.digit(str.charAt(i+1),16));
        }
        return buffer;
    }


    /**
     * RSA 암호화
     * @param plaintext
     * @param RSAPubliKey
     * @return
     * @throws RSAEncryptException
     */
    public static String encryptRSA(String plaintext, String RSAPubliKey) throws RSAEncryptException{

        Cipher cipher = null;
        String encoded = null;
        try {

        // The key string is the hex form of an X.509 public key encoding, converted to bytes
        // before KeyFactory parses it.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        PublicKey publicKey =
                keyFactory.generatePublic(new X509EncodedKeySpec(hexStringToByteArray(RSAPubliKey)
                ));

        // PKCS#1 v1.5 padding caps the plaintext at the key's byte length minus 11, so longer
        // input fails in doFinal.
        cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");

        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        byte[] c;
        byte[] plaintextBytes = plaintext.getBytes(StandardCharsets.UTF_8);
        c = cipher.doFinal(plaintextBytes, 0, plaintextBytes.length);
            if (c == null) throw new RSAEncryptException("cipher result is null");
            encoded = Base64.encodeToString(c, Base64.NO_WRAP);
        }catch(Exception e){
            Log.d(TAG,"Encrypt RSA Failed: " +e.toString());
            throw new RSAEncryptException(e.toString());
        }

        return encoded;
    }

    /**
     * base64 복호화 함수.
     * @param key
     * @param str
     * @return
     * @throws GeneralSecurityException
     */
    public static String decryptBase64(String key, String str) throws GeneralSecurityException {
        try {
            SecretKeySpec keySpec = generateKey(key);
            byte[] cipherText = Base64.decode(str, Base64.NO_WRAP);

            // A wrong key or damaged ciphertext usually fails the padding check in doFinal and
            // throws instead of returning text.
            byte[] decrypted = decryptAES(keySpec,  ivBytes, cipherText);

            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new GeneralSecurityException(e);
        }
    }

    /**
     * AES 복호화
     * @param keyspec
     * @param IV
     * @param ciphertext
     * @return
     * @throws GeneralSecurityException
     */
    public static byte[] decryptAES(SecretKeySpec keyspec, byte[] IV, byte[] ciphertext) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        cipher.init(Cipher.DECRYPT_MODE, keyspec, new IvParameterSpec(IV));
        return cipher.doFinal(ciphertext);
    }


    /**
     * key 값 SHA-256 해싱
     * @param key
     * @return
     * @throws NoSuchAlgorithmException
     * @throws UnsupportedEncodingException
     */
    private static SecretKeySpec generateKey(String key) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        // Any key string yields a 32-byte digest, so the result is always a 256-bit AES key.
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        byte[] keyData = key.getBytes(StandardCharsets.UTF_8);

        sha.update(keyData, 0, keyData.length);
        byte[] resultByteHashKey = sha.digest();

        SecretKeySpec secretKeySpec = new SecretKeySpec(resultByteHashKey, "AES");
        return secretKeySpec;
    }

    /**
     * uHash 값 검증하는 해싱함수
     * SHA256(전체msg + msg[0] + msg[len-1] + msg[3] + msg[len-4])
     * 이값을 CRC32로 해싱함.
     * @param msg
     * @return
     */
    public static String genUHash(String msg) {
        String result = "";
        try {
            // Needs at least four characters because it reads index 3 and length-4; for "abcdef"
            // it appends 'a', 'f', 'd' and 'c', giving "abcdefafdc". Shorter input throws, is
            // caught below, and yields "".
            String sha256Result = msg + msg.charAt(0) + msg.charAt(msg.length() - 1) + msg.charAt(3) + msg.charAt(msg.length() - 4);
            String crcInput = toSHA256(sha256Result);
            // The CRC32 is taken over the 64 hex characters of the SHA-256 digest, not over the
            // raw digest bytes.
            result = toCRC32(crcInput);
        } catch (Exception ex) {
            Log.d(TAG, "Exception ::: " + ex.toString());
        }

        return result;
    }

    private static String toCRC32(String data) {
        String result = "";
        try {
            final CRC32 crc32 = new CRC32();
            crc32.update(data.getBytes(StandardCharsets.UTF_8));
            // getValue holds an unsigned 32-bit value in a long, so this is a decimal string of up
            // to 10 digits without padding.
            result = "" + crc32.getValue();

        } catch (Exception ex) {
            Log.d(TAG, "Exception ::: " + ex.toString());
        }

        return result;
    }

    private static String toSHA256(String data) {
        String result = "";
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-256");
            byte[] hashBytes = messageDigest.digest(data.getBytes(StandardCharsets.UTF_8));

            result = byteToHexString(hashBytes);
        } catch (Exception ex) {
            Log.d(TAG, "Exception ::: " + ex.toString());
        }

        return result;
    }

    // MD5를 1000번 반복 해싱하고, 세 번째 문자의 코드값 회차의 해시를 salt로 뒤에 붙임
    public static String encryptMD5SaltedHash(String str) {
        String result = "";

        try {
            byte[] originMessage = str.getBytes();
            int hashNum = 1000;
            int saltStart = -1;
            if (str.length() > 2) {
                // The salt round is the third character's code point capped at 999, so it always
                // falls inside the 1000 rounds; for "abc", 'c' is 99, so round 99 supplies the
                // salt.
                saltStart = Math.min(str.codePointAt(2), 999);
            }

            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            String hashString = "", saltString = "";
            for (int i = 0; i < hashNum; i++) {
                byte[] hashBytes = messageDigest.digest(originMessage);
                // The salt round leaves the chain input unchanged, so the next round hashes the
                // same bytes again.
                if (i == saltStart) {
                    saltString = byteToHexString(hashBytes);
                } else {
                    originMessage = byteToHexString(hashBytes).getBytes(StandardCharsets.UTF_8);
                    hashString = byteToHexString(hashBytes);
                }
            }//for

            // Gives 32 hex characters of the last chained MD5 plus 32 of the salt, or only 32 when
            // the input has two or fewer characters.
            result = hashString + saltString;

        } catch (Exception ex) {
            Log.d(TAG, "Exception ::: " + ex.toString());
        }
        return result;
    }

    private static String byteToHexString(byte[] byteData) {
        StringBuffer result = new StringBuffer();
        for (byte byteDatum : byteData) {
            // Masking with 0xff stops sign extension, so the byte -16 prints as "f0".
            result.append(String.format("%02x", byteDatum & 0xff));
        }

        return result.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset and returns 32 lowercase hex
     * characters, or null on failure.
     */
    public static String encryptMD5(String fileName) {
        String result = null;
        try {
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            md5Digest.update(fileName.getBytes());

            result = byteToHexString(md5Digest.digest());

        } catch(Exception exception) {
            Log.d(TAG, exception.toString());
        }

        return result;
    }

    public static String encryptMD5(InputStream fileInputStream) {
        String result = null;
        try {
            // Reads in 1024-byte chunks so input of any size is hashed without loading it whole;
            // only -1 ends the loop.
            byte[] buf = new byte[1024];
            MessageDigest md5Digest = MessageDigest.getInstance("MD5");
            int k = 0;

            do {
                k = fileInputStream.read(buf);

                if (k > 0) {
                    md5Digest.update(buf, 0, k);
                }
            } while(k != -1);

            fileInputStream.close();

            result = byteToHexString(md5Digest.digest());

        } catch(Exception exception) {
            Log.d(TAG, exception.toString());
        }
        return result;
    }

}
