/*
 * Holds email sign-in data and prepares it for a login request. The password is MD5-salted-hashed
 * and Base64-encoded, then RSA-encrypted with a public key fetched from LoginManager's RSA URL,
 * and the returned key id is kept in kid. signIn and signInV2 succeed at once when a keep token is
 * stored in shared preferences; V2 also encrypts a device UDID with the same key. The fetch is
 * asynchronous, its result reaches a SignInCallback, and some failures are retried up to three
 * times. A successful fetch replaces the plain password with ciphertext, so set the password again
 * before signing in again on the same instance.
 */
package com.cydavan.modules.email;

import android.util.Base64;
import android.util.Log;

import com.cydavan.modules.LogWrapper;
import com.cydavan.modules.login.LoginManager;
import com.cydavan.modules.utils.AbstractHttpClientUtils;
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
import java.util.HashMap;
import java.util.Map;

public class EmailLogin {
    private static final String TAG = "EmailLogin";
    private String email;
    private String password;
    /**
     * Key id returned together with the public key; it is set only after a successful fetch.
     */
    private String kid;
    /**
     * The persisted keep token lives in shared preferences under "emailLoginKeepToken"; the token
     * accessors read and write there, not this field.
     */
    private String loginKeepToken;
    private String loginAccessToken;
    private String encUdid;

    /**
     * Codes passed to onFailure: 01 for an RSA encryption failure, 02 for an unexpected exception
     * once retries run out; INVALID_DATA and INVALID_CODE are reported without retrying.
     */
    private static final String INTERNAL_ERROR_01 = "E-internalError01";
    private static final String INTERNAL_ERROR_02 = "E-internalError02";
    private static final String INVALID_DATA = "E-invalidData";
    private static final String INVALID_CODE = "E-invalidCode";


    private static final String STATUS_EMPTY = "E-statusEmpty";
    /**
     * Reported when the transport failure callback has run out of retries.
     */
    private static final String RESPONSE_FAILED = "E-failed";

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Base64 output can contain '+' and '/', which need escaping in a form body; for example
     * "a+b/" becomes "a%2Bb%2F". Any exception, including a null password, returns the raw value.
     */
    public String getPasswordWithURLEncode(){
        try {
            return URLEncoder.encode(password, "UTF-8");
        }
        catch (Exception e) {
            return password;
        }
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getKid() {
        return kid;
    }

    public void setKid(String kid) {
        this.kid = kid;
    }

    /**
     * The token is written to shared preferences, so it survives restarts and is seen by every
     * EmailLogin instance.
     */
    public void setLoginKeepToken(String loginKeepToken) {
        final SharedPreferenceUtils sharedPreferences = SharedPreferenceUtils.getInstance();
        sharedPreferences.setLocalStorageItem("emailLoginKeepToken", loginKeepToken);
    }

    public String getLoginKeepToken() {
        final SharedPreferenceUtils sharedPreferences = SharedPreferenceUtils.getInstance();
        return sharedPreferences.getLocalStorageItem("emailLoginKeepToken");
    }

    public void removeLoginKeepToken() {
        final SharedPreferenceUtils sharedPreferences = SharedPreferenceUtils.getInstance();
        sharedPreferences.removeLocalStorageItem("emailLoginKeepToken");
    }

    public String getLoginAccessToken() {
        return loginAccessToken;
    }

    public void setLoginAccessToken(String loginAccessToken) {
        this.loginAccessToken = loginAccessToken;
    }

    public String getEncUdid() {
        return encUdid;
    }

    /**
     * encUdid stays null until signInV2 has fetched a key successfully.
     */
    public String getEncUdidWithURLEncode(){
        try {
            return URLEncoder.encode(encUdid, "UTF-8");
        }
        catch (Exception e) {
            return encUdid;
        }
    }

    /**
     * Only the stored keep token is cleared; email, password and kid keep their values.
     */
    public void signOut() {
        removeLoginKeepToken();
    }

    /**
     * Both values must be present and non-blank, or neither field changes; for example, an email
     * with a password of "" leaves both as they were. A key mapped to null makes toString throw
     * NullPointerException.
     */
    public void setAccountData(Map<String, Object> accountMap) {
        if (accountMap.containsKey("email") && !StringUtils.isBlank(accountMap.get("email").toString())) {
            if (accountMap.containsKey("password") && !StringUtils.isBlank(accountMap.get("password").toString())) {
                email = accountMap.get("email").toString();
                password = accountMap.get("password").toString();
            }
        }
    }

    public abstract static class SignInCallback {
        protected abstract void onSuccess();
        protected abstract void onFailure(String errorCode);
    }

    public void signIn(SignInCallback callback) {
        // Any stored keep token counts as signed in, and no network request is made.
        if (getLoginKeepToken() != null) {
            callback.onSuccess();
        }
        else {
            // The salted MD5 hash is Base64-encoded without line breaks, and its '=' padding is
            // then changed to '.', so "QQ==" becomes "QQ..".
            String encodedData = Base64.encodeToString(SecurityUtils.encryptMD5SaltedHash(password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            requestRSAPublicKey(encodedData.replaceAll("=", "."), callback,3);
        }
    }

    /**
     * Each retrying path passes retry - 1, so a starting value of 3 allows at most four requests
     * before onFailure.
     */
    private void requestRSAPublicKey(String md5EncodedData, SignInCallback callback, int retry) {
        try {
            HttpClientUtils.getInstance().addRequest(
                    LoginManager.getInstance().getRsaUrl(),
                    new HashMap(),
                    "get",
                    new AbstractHttpClientUtils.CallbackFunction() {
                        @Override
                        public void func(int code, String body) {
                            String errorMessage = "";
                            String errorCode = "";
                            boolean isFailure = true;

                            try {
                                // A non-200 status becomes IllegalStateException, so it is
                                // reported as INVALID_CODE without a retry.
                                if (code != 200) {
                                    throw new IllegalStateException(String.valueOf(code));
                                }

                                Gson gson = new GsonBuilder()
                                        .disableHtmlEscaping()
                                        .create();
                                // A malformed body makes Gson throw JsonSyntaxException, which is
                                // reported as INVALID_DATA.
                                Map<String, Object> response = gson.fromJson(body, new TypeToken<Map<String, Object>>() {
                                }.getType());

                                // A status other than "success" is thrown as a plain Exception and
                                // so goes to the retry branch. A missing status also ends there,
                                // through the NullPointerException from toString.
                                if (!MapUtils.isValid(response, "status") || !("success".equals(response.get("status").toString()))) {
                                    throw new Exception("E-" + response.get("status").toString());
                                }

                                if (!MapUtils.isValid(response, "data")) {
                                    // This exception type is thrown on purpose so that a missing
                                    // data object is reported as INVALID_DATA rather than retried.
                                    throw new JsonSyntaxException("");
                                }

                                // Gson deserializes the nested object as a LinkedTreeMap; a
                                // missing public_key or kid gives a NullPointerException, which
                                // takes the retry path.
                                String publicKey = ((LinkedTreeMap) response.get("data")).get("public_key").toString();
                                String kid = ((LinkedTreeMap) response.get("data")).get("kid").toString();
                                String rsaEncodedData = SecurityUtils.encryptRSA(md5EncodedData, publicKey);

                                // From here on, password holds the RSA ciphertext, not the user's
                                // password.
                                password = rsaEncodedData;
                                EmailLogin.this.kid = kid;
                                loginKeepToken = null;

                                callback.onSuccess();

                                // isFailure is cleared only after the whole success path,
                                // including onSuccess, has run without throwing.
                                isFailure = false;
                            } catch (JsonSyntaxException e) {
                                errorMessage = "invalidData " + e.getMessage();
                                errorCode = INVALID_DATA;
                            } catch (IllegalStateException e) {
                                errorMessage = "invalidCode " + e.getMessage();
                                errorCode = INVALID_CODE;
                            } catch (SecurityUtils.RSAEncryptException e) {
                                errorMessage = "internalError " + e.getMessage();
                                errorCode = INTERNAL_ERROR_01;
                            } catch (Exception e) {
                                Log.d(TAG, "Exception: " + e.getMessage());
                                if (retry > 0) {
                                    requestRSAPublicKey(md5EncodedData, callback, retry - 1);
                                } else {
                                    callback.onFailure(INTERNAL_ERROR_02);
                                    LogWrapper.getInstance().sendAWSKinesisFireHose(e);
                                }

                                return;
                            }

                            // This block is reached only from the three specific catches above; it
                            // logs the error, reports it to the callback and sends it to remote
                            // logging.
                            if (isFailure) {
                                Log.d(TAG, errorCode);
                                callback.onFailure(errorCode);
                                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(errorMessage, "EmailLogin_Login");
                            }
                        }
                    },
                    new AbstractHttpClientUtils.CallbackFunction() {
                        @Override
                        public void func(int code, String body) {
                            Log.d(TAG, "request failure.. " + code + ", " + body);
                            if (retry > 0) {
                                requestRSAPublicKey(md5EncodedData, callback, retry - 1);
                            } else {
                                callback.onFailure(RESPONSE_FAILED);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            e.printStackTrace();
        }
    }



    /**
     * Works like signIn, but the given udid is also encrypted with the fetched key.
     */
    public void signInV2(String udid, SignInCallback callback) {
        if (getLoginKeepToken() != null) {
            callback.onSuccess();
        }
        else {
            String encodedData = Base64.encodeToString(SecurityUtils.encryptMD5SaltedHash(password).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
            requestRSAPublicKeyV2(udid, encodedData.replaceAll("=", "."), callback,3);
        }
    }

    private void requestRSAPublicKeyV2(String udid, String md5EncodedData, SignInCallback callback, int retry) {
        try {

            HttpClientUtils.getInstance().addRequest(
                    LoginManager.getInstance().getRsaUrl(),
                    new HashMap(),
                    "get",
                    new AbstractHttpClientUtils.CallbackFunction() {
                        @Override
                        public void func(int code, String body) {
                            String errorMessage = "";
                            String errorCode = "";
                            boolean isFailure = true;

                            try {
                                if (code != 200) {
                                    throw new IllegalStateException(String.valueOf(code));
                                }

                                Gson gson = new GsonBuilder()
                                        .disableHtmlEscaping()
                                        .create();
                                Map<String, Object> response = gson.fromJson(body, new TypeToken<Map<String, Object>>() {
                                }.getType());

                                if (!MapUtils.isValid(response, "status") || !("success".equals(response.get("status").toString()))) {
                                    throw new Exception("E-" + response.get("status").toString());
                                }

                                if (!MapUtils.isValid(response, "data")) {
                                    throw new JsonSyntaxException("");
                                }

                                String publicKey = ((LinkedTreeMap) response.get("data")).get("public_key").toString();
                                // The password is encrypted before the udid, and kid is assigned
                                // only after both succeed. If the udid encryption throws, password
                                // has already been replaced while kid keeps its old value.
                                password = SecurityUtils.encryptRSA(md5EncodedData, publicKey);
                                encUdid = SecurityUtils.encryptRSA(udid, publicKey);
                                kid = ((LinkedTreeMap) response.get("data")).get("kid").toString();

                                loginKeepToken = null;

                                callback.onSuccess();

                                isFailure = false;
                            } catch (JsonSyntaxException e) {
                                errorMessage = "invalidData " + e.getMessage();
                                errorCode = INVALID_DATA;
                            } catch (IllegalStateException e) {
                                errorMessage = "invalidCode " + e.getMessage();
                                errorCode = INVALID_CODE;
                            } catch (SecurityUtils.RSAEncryptException e) {
                                errorMessage = "internalError " + e.getMessage();
                                errorCode = INTERNAL_ERROR_01;
                            } catch (Exception e) {
                                Log.d(TAG, "Exception: " + e.getMessage());
                                if (retry > 0) {
                                    requestRSAPublicKeyV2(udid, md5EncodedData, callback, retry - 1);
                                } else {
                                    callback.onFailure(INTERNAL_ERROR_02);
                                    LogWrapper.getInstance().sendAWSKinesisFireHose(e);
                                }

                                return;
                            }

                            if (isFailure) {
                                Log.d(TAG, errorCode);
                                callback.onFailure(errorCode);
                                LogWrapper.getInstance().sendAWSKinesisFireHoseForError(errorMessage, "EmailLogin_Login");
                            }
                        }
                    },
                    new AbstractHttpClientUtils.CallbackFunction() {
                        @Override
                        public void func(int code, String body) {
                            Log.d(TAG, "request failure.. " + code + ", " + body);
                            if (retry > 0) {
                                requestRSAPublicKeyV2(udid, md5EncodedData, callback, retry - 1);
                            } else {
                                callback.onFailure(RESPONSE_FAILED);
                            }
                        }
                    });
        } catch (Exception e) {
            Log.d(TAG, "Exception: " + e);
            e.printStackTrace();
        }
    }
}
