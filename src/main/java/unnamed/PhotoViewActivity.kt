/*
 * Shows a set of image URIs in a viewer fragment under a toolbar whose title reads the current
 * position over the total. Subclasses supply the URIs, the start position, and whether delete and
 * download are offered. onCreate calls initData before reading photos and startPosition. The
 * delete item passes the fragment's current index to onImageDeleted. Download first asks for
 * storage permission, and grant results are forwarded to the permissions helper.
 */
package unnamed

import android.Manifest
import android.net.Uri
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseActivity
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.PermissionsHelper

abstract class PhotoViewActivity : BaseActivity(), OnSizeChangeListener {
    private var photoFragment: PhotoViewerFragment? = null
    abstract val photos: ArrayList<Uri>
    abstract val startPosition: Int
    private val imageSelector = PermissionsHelper()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forum_photo_view)
        initData()
        val paths = photos
        val initPosition = startPosition

        setSupportActionBar(findCachedView(ViewIds.photoViewToolbar) as Toolbar?)
        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
            setDisplayHomeAsUpEnabled(true)
        }

        // After recreation the fragment manager already holds the fragment under this tag, so it
        // is reused rather than added a second time.
        val fragment = supportFragmentManager.findFragmentByTag("fragment_forum_photo_view")
        if (fragment == null || fragment !is PhotoViewerFragment) {
            photoFragment = PhotoViewerFragment.FACTORY.newInstance(paths, initPosition)
            supportFragmentManager.beginTransaction().apply {
                add(R.id.layoutContent, photoFragment!!, "fragment_forum_photo_view")
                commit()
            }
        } else {
            photoFragment = fragment
        }
        // Shows a one-based position: starting at index 0 of 5 photos gives the title 1/5.
        onChanged(initPosition + 1, paths.size)
    }


    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            menuInflater.inflate(R.menu.menu_photo_view, this)
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()
            R.id.action_delete_image -> {
                photoFragment?.let {
                    onImageDeleted(it.getCurrentIndex())
                }
                return super.onOptionsItemSelected(item)
            }
            R.id.action_download_image -> {
                // The save runs only from the callback once permission is granted; request code 21
                // ties the result back through onRequestPermissionsResult.
                imageSelector.checkAndRequestPermission(this, 21, { yes ->
                    if (yes) {
                        photoFragment?.saveCurrentImage()
                    }
                }, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                return true
            }else ->{
                return super.onOptionsItemSelected(item)
            }
        }
        // Reached after the home item finishes the activity.
        return true
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.apply {
            findItem(R.id.action_delete_image)?.isVisible = canDelete()

        }
        menu?.apply {
            findItem(R.id.action_download_image)?.isVisible = canDownload()
        }

        return super.onPrepareOptionsMenu(menu)
    }

    abstract fun canDelete(): Boolean

    open fun onImageDeleted(position: Int){}

    abstract fun canDownload(): Boolean

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding lets the permissions helper run the pending callback from the download
        // action.
        imageSelector.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    abstract fun initData()

    override fun onChanged(index: Int, size: Int) {
        title = "${index}/$size"
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Views are looked up once and kept by id; an id that found nothing is looked up again on the
     * next call.
     */
    open fun findCachedView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var v = viewCache!![id]
        if (v == null) {
            v = findViewById(id)
            viewCache!![id] = v
        }
        return v
    }

}
