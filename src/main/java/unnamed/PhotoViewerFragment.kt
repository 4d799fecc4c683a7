/*
 * Shows a list of photo URIs in a swipeable pager dialog and lets the host save or remove the
 * photo on screen. newInstance puts the list and a start index into the arguments, and
 * onViewCreated reads them back. It then builds a PhotoPagerAdapter over the shared photos list
 * and opens the start page. Page changes and removals report a 1-based position and the total to
 * the attached Context when it implements OnSizeChangeListener. Saved images go to the public
 * Pictures directory, and isSaving keeps a second URL save from starting while one is pending.
 */
package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.ui.timeline.PhotoView
import com.meltatec.teflylife.ui.widget.CachedPagerAdapter
import com.meltatec.teflylife.utils.ImageSaver
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.setOnPageSelected
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.ImageUtils
import kotlinx.android.synthetic.main.fragment_photos.*
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean

class PhotoViewerFragment : BaseDialogFragment() {
    companion object Factory {
        val FACTORY: Factory get() = this

        fun newInstance(photos: ArrayList<Uri>, currentIndex: Int): PhotoViewerFragment {
            val args = Bundle()
            args.putParcelableArrayList("photos", photos)
            // These keys must match the ones read back in onViewCreated.
            args.putInt("current_index", currentIndex)

            val fragment = PhotoViewerFragment()
            fragment.arguments = args
            return fragment
        }
    }

    //region Properties
    private val isSaving = AtomicBoolean(false)

    private var photos: ArrayList<Uri>? = null
    private var currentIndex: Int = 0

    private var adapter: PhotoPagerAdapter? = null
    private var listener: OnSizeChangeListener? = null
    //endregion

    //region Life Cycle
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Callbacks go only to a Context that implements the listener; any other host gets none.
        if (context is OnSizeChangeListener) {
            listener = context
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_photos, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        photos = arguments?.getParcelableArrayList("photos")
        // getInt gives 0 for a missing key, and the elvis covers missing arguments altogether.
        currentIndex = arguments?.getInt("current_index") ?: 0

        adapter = PhotoPagerAdapter()

        vpPhotos.adapter = adapter
        // ViewPager positions start at 0, so selecting page 2 reports 3 together with the page
        // count.
        vpPhotos.setOnPageSelected { listener?.onChanged(it + 1, adapter?.count ?: 0) }
        // The adapter has to be set before this, or the pager has no pages to select.
        vpPhotos.currentItem = currentIndex
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the host here means later page or removal events are not sent to a detached
        // Context.
        listener = null
    }
    //endregion

    private fun saveImage(url: String) {
        // compareAndSet lets only one save in; the already-exists branch and the save callback
        // both set the flag back to false.
        if (isSaving.compareAndSet(false, true)) {
            // Keeps the text after the last slash: "a/b.jpg" gives "b.jpg".
            val fileName = url.substring(url.lastIndexOf("/") + 1)
            val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TeflyLife_" + fileName)

            // A file with the same name counts as already saved and is not overwritten.
            if (file.exists()) {
                showSnackbar(getString(R.string.image_already_exsits))
                isSaving.set(false)
                return
            }

            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs()
            }

            val uri = Uri.parse(url)
            // On success it shows the path and broadcasts a media scan so the new file gets
            // indexed.
            ImageSaver.saveImage(uri, file, { success ->
                if (success) {
                    showSnackbar(StringUtils.getString(R.string.image_save_to, file.path))
                    val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
                    intent.data = Uri.fromFile(file)
                    context?.sendBroadcast(intent)
                } else {
                    showSnackbar(R.string.save_image_failed)
                }
                isSaving.set(false)
            }, this@PhotoViewerFragment)
        }
    }

    fun saveCurrentImage() {
        // getOrNull yields null for a page outside the list, and then nothing is saved.
        val uri = photos?.getOrNull(vpPhotos.currentItem)

        uri?.let {
            // The !! throws if the URI has no scheme; file URIs are copied directly, skipping
            // isSaving and the snackbars.
            if (uri.scheme!!.startsWith("file")) {
                val fileName = uri.toString().substring(uri.toString().lastIndexOf("/") + 1)
                val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "TeflyLife_" + fileName)
                ImageUtils.copyFile(File(uri.path), file)
            } else {
                val url = uri.toString()
                saveImage(url)
            }
        }
    }

    // Removes the photo at the current position and returns that position.
    fun getCurrentIndex(): Int {
        // The index is read before removal, so the value returned names the removed photo.
        val index = vpPhotos.currentItem
        removeImage(index)
        return index
    }

    fun removeImage(index: Int) {
        // An index at or past the list size, or a null list, leaves everything unchanged.
        if (index < (photos?.size ?: 0)){
            photos?.removeAt(index)
            // A fresh adapter makes the pager rebuild its pages from the shortened list.
            adapter = PhotoPagerAdapter()
            vpPhotos.adapter = adapter
            // Moves back one page without animation: removing index 3 lands on 2, and removing
            // index 0 stays at 0.
            vpPhotos.setCurrentItem(Math.max(0, index - 1), false)
            // Sends the new 1-based position and the reduced count to the host.
            listener?.onChanged(vpPhotos.currentItem + 1, photos?.size ?: 0)
        }
    }

    //region Adapters
    inner class PhotoPagerAdapter : CachedPagerAdapter() {
        override fun getCount(): Int {
            // The count reads the shared list each time, so removals show up as soon as the pager
            // asks.
            return photos?.size ?: 0
        }

        override fun createView(container: ViewGroup): View {
            // Every page is a PhotoView, and bindView later fills it with the photo for its
            // position.
            return PhotoView(container.context)
        }

        override fun bindView(view: View, position: Int) {
            when (view) {
                is PhotoView -> {
                    val uri = photos?.get(position)
                    uri?.let {
                        view.setImage(uri)
                    }
                }
            }
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            // Pages match by identity, so each position's object must be its view.
            return view === `object`
        }
    }
    //endregion
}
