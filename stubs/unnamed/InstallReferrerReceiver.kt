// Stand-in for the deep-link SDK's install-referrer receiver (Branch's, beside io/branch/referral):
// it keeps the Play Store's referrer of the install for the SDK's first session, which can't reach
// the SDK's service here (see Branch.kt), so the referrer goes no further.
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class InstallReferrerReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        intent?.getStringExtra("referrer")?.let { installReferrer = it }
    }

    companion object {
        var installReferrer: String? = null
            private set
    }
}
