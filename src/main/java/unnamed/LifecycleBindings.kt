package unnamed

import androidx.lifecycle.LifecycleOwner
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle

/**
 * Ties the call to the owner's lifecycle through a provider built from it.
 */
fun <T> Call<T>.bindLifecycle(owner: LifecycleOwner): Call<T> {
    return compose(AndroidLifecycle.createLifecycleProvider(owner).bindToLifecycle())
}
