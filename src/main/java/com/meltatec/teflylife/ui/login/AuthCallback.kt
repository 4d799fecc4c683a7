/*
 * Receives one login outcome: a token, a cancellation, or a nullable error message.
 */
package com.meltatec.teflylife.ui.login

interface AuthCallback {
    fun onSuccess(token: String)
    fun onCancel()
    fun onError(msg: String?)
}
