/*
 * Declares the callbacks an activity forwards to a listener: permission results, state save and
 * restore, activity results, and a baby being selected.
 */
package unnamed

import android.content.Intent
import android.os.Bundle
import com.meltatec.teflylife.data.model.Baby

interface ActivityEventListener {
    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray)
    fun onSaveInstanceState(outState: Bundle)
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)
    fun onRestoreState(savedInstanceState: Bundle?)
    fun onBabySelected(baby: Baby)
}
