/*
 * Returns true only when the URI's scheme equals the app's configured schema and its query
 * contains "link_click_id". A URI with no query yields false.
 */
package unnamed

import android.net.Uri
import com.meltatec.teflylife.base.AppConfig
import com.meltatec.teflylife.utils.DebugLog

object BranchLinkChecker {

    fun isBranchLink(data: Uri): Boolean {
        DebugLog.verbose("BranchUtils", "uri: $data")
        if (data.scheme == AppConfig.appSchema && data.query?.contains("link_click_id") == true) {
            return true
        }

        return false
    }
}
