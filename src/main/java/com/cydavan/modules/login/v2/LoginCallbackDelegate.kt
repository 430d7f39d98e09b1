package com.cydavan.modules.login.v2

import com.cydavan.modules.utils.RequestQueue.ResponseListener

import app.login.LoginError

/**
 * The error listener of the locate request with the encrypted UDID; delegate is its
 * LoginControllerV2.
 */
class LoginCallbackDelegate(val delegate: Any?) :
    ResponseListener {
    // ResponseListener implementation.
    override fun onResponse(
        code: Int,
        data: String?,
    ) {
        (delegate as LoginControllerV2).let { self ->
            val responseCode = "responseCode : $code"
            val message = "$responseCode, data : $data"
            self.flowHandler.onError(LoginError(4, message))
        }
    }
}
