/*
 * initBranchSession starts the session for a URI; its callback marks the manager initialized,
 * turns the JSON parameters into a string map only when there was no error, and tells every
 * current subscriber.
 */
package unnamed

import android.net.Uri
import com.meltatec.teflylife.App
import io.branch.referral.Branch

/**
 * One Branch deep-link session, kept app-wide in App's branchManager. Subscribers hear once when the
 * session is ready, with the link's data as strings (null when Branch gave none).
 */
class BranchManager {

    interface SessionCallback {
        fun onSessionReady(isReady: Boolean, data: HashMap<String, String>?)
    }

    private val subscribers = ArrayList<SessionCallback>()
    private var fetchedData: HashMap<String, String>? = null
    private var initialized = false

    fun addSubscriber(callback: SessionCallback) {
        // A callback already subscribed is not added twice, so it hears the session only once.
        if (callback !in subscribers) subscribers.add(callback)
    }

    fun removeSubscriber(callback: SessionCallback) {
        subscribers.remove(callback)
    }

    fun getFetchedData(): HashMap<String, String>? = fetchedData

    fun isInitialized(): Boolean = initialized

    fun initBranchSession(uri: Uri) {
        Branch.getAutoInstance(App.instance).initSession(Branch.BranchReferralInitListener { params, error ->
            initialized = true
            // Null on an error even if parameters came back; every value is read with optString,
            // so non-string values become their string form.
            fetchedData = params?.takeIf { error == null }?.let { json ->
                json.keys().asSequence().associateWithTo(HashMap()) { json.optString(it) }
            }
            // A copy is iterated so a subscriber may remove itself from inside its callback.
            subscribers.toList().forEach { it.onSessionReady(error == null, fetchedData) }
        }, uri)
    }
}
