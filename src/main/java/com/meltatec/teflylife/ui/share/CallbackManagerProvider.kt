/*
 * Lets a host supply the Facebook CallbackManager used for share results.
 */
package com.meltatec.teflylife.ui.share

import com.facebook.CallbackManager

interface CallbackManagerProvider {
    fun getCallbackManager(): CallbackManager
}
