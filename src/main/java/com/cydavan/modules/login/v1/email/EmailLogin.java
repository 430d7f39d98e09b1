/*
 * Keeps the state of an email login: the credentials supplied by the caller, a kid and an
 * encrypted udid returned by the key exchange, and a keep token persisted through
 * SharedPreferenceUtils. signIn and signInV2 report success immediately when a keep token is
 * stored. Otherwise they hash the password, fetch a public key from LoginControllerV1's RSA URL,
 * and replace the password field with the value encrypted under that key; they also store the kid,
 * and V2 additionally stores the encrypted udid. After that they call onSuccess. Failures reach
 * onFailure as "E-" codes, and transport errors or unclassified exceptions cause the request to be
 * retried. setAccountData must run before signing in, and the getters are meant to be read after
 * onSuccess.
 */
package com.cydavan.modules.login.v1.email;

import android.util.Base64;
import android.util.Log;

import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.login.v1.LoginControllerV1;
import com.cydavan.modules.utils.HttpClientUtils;
import com.cydavan.modules.utils.MapUtils;
import com.cydavan.modules.utils.SecurityUtils;
import com.cydavan.modules.utils.SharedPreferenceUtils;
import com.cydavan.modules.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class EmailLogin {
    /**
     * The constants below are the codes handed to SignInCallback.onFailure, one for each failure
     * path in the request handlers.
     */
    private static final String TAG = "EmailLogin";
    private static final String RESPONSE_FAILED = "E-failed";
    private static final String INVALID_CODE = "E-invalidCode";
    private static final String INVALID_DATA = "E-invalidData";
    private static final String INTERNAL_ERROR_01 = "E-internalError01";
    private static final String INTERNAL_ERROR_02 = "E-internalError02";

    /**
     * Local-storage key under which the keep token persists across instances.
     */
    private final String KEY_EMAIL_LOGIN_KEEP_TOKEN = "emailLoginKeepToken";

    // 이메일 로그인 계정 정보 키값
    private final String EMAIL = "email";
    /**
     * Keys read from the account map in setAccountData.
     */
    private final String PASSWORD = "password";
    /**
     * Key of the result field in the key-server JSON, which must equal "success".
     */
    private final String STATUS = "status";

    private String email;
    /**
     * Holds the caller's plain password until a successful key request overwrites it with the
     * encrypted hash.
     */
    private String password;
    /**
     * Set from the key response's "kid" alongside the encrypted password.
     */
    private String kid;
    private String loginAccessToken;
    /**
     * Only requestRSAPublicKeyV2 sets this, so it stays null after a plain signIn.
     */
    private String encUdid;

    /**
     * Both signIn variants call exactly one of these once they are done, either directly or from
     * the HTTP handlers.
     */
    public abstract static class SignInCallback {
        protected abstract void onSuccess();
        protected abstract void onFailure(String msg);
    }

    public String getEmail() { return email; }

    public void setEmail(String email) { this.email = email; }

    public String getPassword() { return password; }

    /**
     * If encoding fails, the unencoded value is returned instead.
     */
    public String getPasswordWithURLEncode() {
        try {
            return URLEncoder.encode(this.password, "UTF-8");
        } catch (Exception e) {}
        return password;
    }

    public void setPassword(String password) { this.password = password; }

    public String getKid() { return kid; }

    public void setKid(String kid) { this.kid = kid; }

    /**
     * Stores the token in local storage rather than in this object, so every instance sees the
     * same token.
     */
    public void setLoginKeepToken(String token) {
        SharedPreferenceUtils.getInstance().setLocalStorageItem(KEY_EMAIL_LOGIN_KEEP_TOKEN, token);
    }

    public String getLoginKeepToken() {
        return SharedPreferenceUtils.getInstance().getLocalStorageItem(KEY_EMAIL_LOGIN_KEEP_TOKEN);
    }

    public void removeLoginKeepToken() {
        SharedPreferenceUtils.getInstance().removeLocalStorageItem(KEY_EMAIL_LOGIN_KEEP_TOKEN);
    }

    public String getLoginAccessToken() { return loginAccessToken; }

    public void setLoginAccessToken(String token) { this.loginAccessToken = token; }

    public String getEncUdid() {
        return encUdid;
    }

    public String getEncUdidWithURLEncode() {
        try {
            return URLEncoder.encode(this.encUdid, "UTF-8");
        } catch (Exception e) {}

        return encUdid;
    }

    /**
     * Clears only the persisted token; email, password, kid and the other in-memory fields keep
     * their values.
     */
    public void signOut() {
        removeLoginKeepToken();
    }

    // JSON 형태로 전달 받는 이메일 로그인 계정 정보
    public void setAccountData(Map<String, Object> requestMap) {
        // Both values must be present and not blank; otherwise neither field changes and any
        // earlier values remain.
        if (requestMap.containsKey(EMAIL) && !StringUtils.isBlank(requestMap.get(EMAIL).toString())
                && requestMap.containsKey(PASSWORD) && !StringUtils.isBlank(requestMap.get(PASSWORD).toString())) {

            this.email = requestMap.get(EMAIL).toString();
            this.password = requestMap.get(PASSWORD).toString();
        }
    }

    public void signIn(SignInCallback callback) {
        // A stored keep token skips the network completely, and the password field is left
        // untouched.
        if (this.getLoginKeepToken() != null) {
            callback.onSuccess();
        } else {
            // Base64 패딩 '='는 '.'으로 치환
            String hash = Base64
                    .encodeToString(
                            SecurityUtils.encryptMD5SaltedHash(this.password)
                                    .getBytes(StandardCharsets.UTF_8),
                            Base64.NO_WRAP)
                    .replaceAll("=", ".");
            // A budget of 3 allows up to four requests (cnt 3, 2, 1, 0) before the retryable paths
            // report failure.
            this.requestRSAPublicKey(hash, callback, 3);
        }
    }

    private void requestRSAPublicKey(String hash, final SignInCallback callback, final int cnt) {
        try {
            HttpClientUtils.getInstance()
                    .sendGet(
                            LoginControllerV1.getInstance().getRsaUrl(),
                            (statusCode, result) -> {
                                boolean isErr = false;
                                String err = "";
                                String errMsg = "";
                                try {
                                    // A non-200 status becomes INVALID_CODE, and that path is not
                                    // retried.
                                    if (statusCode != 200) {
                                        throw new IllegalStateException(String.valueOf(statusCode));
                                    }

                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    Map<String, Object> resultMap = gson.fromJson(result,
                                            new TypeToken<Map<String, Object>>() {}.getType());

                                    // A status other than "success", or one that cannot be read,
                                    // ends in the generic catch and is therefore retried.
                                    if (!MapUtils.isValid(resultMap, STATUS)
                                            || !"success".equals(resultMap.get(STATUS).toString())) {
                                        throw new Exception("E-" + resultMap.get(STATUS).toString());
                                    }

                                    // A missing data object is turned into a JsonSyntaxException,
                                    // so it is reported as INVALID_DATA like malformed JSON from
                                    // Gson.
                                    if (!MapUtils.isValid(resultMap, "data"))
                                        throw new JsonSyntaxException("");

                                    // Gson decodes nested JSON objects inside a Map<String,
                                    // Object> as LinkedTreeMap, which is why this cast works.
                                    String key = ((LinkedTreeMap) resultMap.get("data"))
                                            .get("public_key").toString();
                                    final String kid = ((LinkedTreeMap) resultMap.get("data")).get("kid").toString();
                                    // Overwrites the user's password, so a later signIn with no
                                    // new setAccountData would hash this encrypted value instead.
                                    this.password = SecurityUtils.encryptRSA(hash, key);
                                    this.kid = kid;

                                    // Because onSuccess runs inside the try, an exception thrown
                                    // by the callback also lands in the catches below.
                                    callback.onSuccess();
                                } catch (JsonSyntaxException jse) {
                                    isErr = true;
                                    errMsg = "invalidData " + jse.getMessage();
                                    err = INVALID_DATA;
                                } catch (IllegalStateException ise) {
                                    isErr = true;
                                    errMsg = "invalidCode " + ise.getMessage();
                                    err = INVALID_CODE;
                                } catch (SecurityUtils.RSAEncryptException rsae) {
                                    isErr = true;
                                    errMsg = "internalError " + rsae.getMessage();
                                    err = INTERNAL_ERROR_01;
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                    if (cnt > 0) {
                                        requestRSAPublicKey(hash, callback, cnt - 1);
                                    } else {
                                        callback.onFailure(INTERNAL_ERROR_02);
                                        LogWrapper.getInstance()
                                                .sendAWSKinesisFireHose(
                                                        e, "EmailLogin.requestRSAPublicKey()");
                                    }
                                }
                                // The three classified errors are reported once, without any
                                // retry.
                                if (isErr) {
                                    Log.d(TAG, err);
                                    callback.onFailure(err);
                                    LogWrapper.getInstance()
                                            .sendAWSKinesisFireHoseForError(
                                                    errMsg, "EmailLogin_Login");
                                }
                            },
                            (statusCode, errMessage) -> {
                                // Transport-level failures use the same retry budget and end in
                                // RESPONSE_FAILED.
                                Log.d(TAG, "request failure.. " + statusCode + ", " + errMessage);
                                if (cnt > 0) {
                                    requestRSAPublicKey(hash, callback, cnt - 1);
                                } else {
                                    callback.onFailure(RESPONSE_FAILED);
                                }
                            });
        } catch (Exception e) {
            // If sendGet throws synchronously, the exception is only logged and the callback is
            // never invoked.
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }
    /**
     * udid 추가를 위한 메소드
     */
    public void signInV2(final String udid, final SignInCallback callback) {
        // Follows the same flow as signIn but also carries the udid through to
        // requestRSAPublicKeyV2.
        if (this.getLoginKeepToken() != null) {
            callback.onSuccess();
        } else {
            // Base64 패딩 '='는 '.'으로 치환
            String hash = Base64
                    .encodeToString(
                            SecurityUtils.encryptMD5SaltedHash(this.password)
                                    .getBytes(StandardCharsets.UTF_8),
                            Base64.NO_WRAP)
                    .replaceAll("=", ".");
            this.requestRSAPublicKeyV2(udid, hash, callback, 3);
        }
    }

    /**
     * Handles the response the same way as requestRSAPublicKey and passes the udid along on every
     * retry.
     */
    private void requestRSAPublicKeyV2(final String udid, final String hash, final SignInCallback callback, final int cnt) {
        try {
            HttpClientUtils.getInstance()
                    .sendGet(
                            LoginControllerV1.getInstance().getRsaUrl(),
                            (statusCode, result) -> {
                                boolean isErr = false;
                                String err = "";
                                String errMsg = "";
                                try {
                                    if (statusCode != 200) {
                                        throw new IllegalStateException(String.valueOf(statusCode));
                                    }

                                    Gson gson = new GsonBuilder().disableHtmlEscaping().create();
                                    Map<String, Object> resultMap = gson.fromJson(result,
                                            new TypeToken<Map<String, Object>>() {}.getType());

                                    if (!MapUtils.isValid(resultMap, STATUS)
                                            || !"success".equals(resultMap.get(STATUS).toString())) {
                                        throw new Exception("E-" + resultMap.get(STATUS).toString());
                                    }

                                    if (!MapUtils.isValid(resultMap, "data"))
                                        throw new JsonSyntaxException("");

                                    String key = ((LinkedTreeMap) resultMap.get("data"))
                                            .get("public_key").toString();

                                    this.password = SecurityUtils.encryptRSA(hash, key);
                                    // The udid is encrypted with the same public key as the
                                    // password, so both match the kid stored next.
                                    this.encUdid = SecurityUtils.encryptRSA(udid, key);
                                    this.kid = ((LinkedTreeMap) resultMap.get("data")).get("kid").toString();

                                    callback.onSuccess();
                                } catch (JsonSyntaxException jse) {
                                    isErr = true;
                                    errMsg = "invalidData " + jse.getMessage();
                                    err = INVALID_DATA;
                                } catch (IllegalStateException ise) {
                                    isErr = true;
                                    errMsg = "invalidCode " + ise.getMessage();
                                    err = INVALID_CODE;
                                } catch (SecurityUtils.RSAEncryptException rsae) {
                                    isErr = true;
                                    errMsg = "internalError " + rsae.getMessage();
                                    err = INTERNAL_ERROR_01;
                                } catch (Exception e) {
                                    Log.d(TAG, "Exception: " + e.getMessage());
                                    if (cnt > 0) {
                                        // A retry reuses the unencrypted udid and hash, so each
                                        // attempt encrypts them again from the original inputs.
                                        requestRSAPublicKeyV2(udid, hash, callback, cnt - 1);
                                    } else {
                                        callback.onFailure(INTERNAL_ERROR_02);
                                        LogWrapper.getInstance()
                                                .sendAWSKinesisFireHose(
                                                        e, "EmailLogin.requestRSAPublicKeyV2()");
                                    }
                                }
                                if (isErr) {
                                    Log.d(TAG, err);
                                    callback.onFailure(err);
                                    LogWrapper.getInstance()
                                            .sendAWSKinesisFireHoseForError(
                                                    errMsg, "EmailLogin_Login");
                                }
                            },
                            (statusCode, errMessage) -> {
                                Log.d(TAG, "request failure.. " + statusCode + ", " + errMessage);
                                if (cnt > 0) {
                                    requestRSAPublicKeyV2(udid, hash, callback, cnt - 1);
                                } else {
                                    callback.onFailure(RESPONSE_FAILED);
                                }
                            });
        } catch (Exception e) {
            Log.d(TAG, "Exception ::: " + e.toString());
        }
    }
}
