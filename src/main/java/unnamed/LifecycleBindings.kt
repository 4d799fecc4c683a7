/*
 * Binds an Observable to a LifecycleOwner through RxLifecycle, so the stream ends at the opposite
 * lifecycle event; the second function exposes the same binding to Java under another name.
 */
package unnamed

import androidx.lifecycle.LifecycleOwner
import com.trello.rxlifecycle2.android.lifecycle.AndroidLifecycle
import io.reactivex.Observable

fun <T> Observable<T>.bindLifecycle(owner: LifecycleOwner): Observable<T> {
    return compose(AndroidLifecycle.createLifecycleProvider(owner).bindToLifecycle())
}

@JvmName("bindLifecycleOf")
fun <T> bindLifecycle(observable: Observable<T>, owner: LifecycleOwner): Observable<T> = observable.bindLifecycle(owner)
