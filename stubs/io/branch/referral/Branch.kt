// Stand-in for the Branch deep-link SDK (io.branch.referral): Branch resolves a link's click id
// into the link's data on its own service, which can't be reached here. A session therefore
// finishes, on the main thread as the SDK's does, with no data and an error.
package io.branch.referral

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import org.json.JSONObject

class Branch private constructor() {

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    fun initSession(callback: BranchReferralInitListener, data: Uri?): Boolean {
        Handler(Looper.getMainLooper()).post {
            callback.onInitFinished(null, BranchError("Branch service not reachable", BranchError.ERR_NO_CONNECTION))
        }
        return false
    }

    companion object {
        private var instance: Branch? = null

        @JvmStatic fun getAutoInstance(context: Context): Branch = instance ?: Branch().also { instance = it }
    }
}

class BranchError(val message: String, val errorCode: Int) {
    companion object {
        const val ERR_NO_CONNECTION = -113
    }
}
