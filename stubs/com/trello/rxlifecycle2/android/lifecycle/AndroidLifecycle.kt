// Stand-in for com.trello.rxlifecycle2:rxlifecycle-android-lifecycle (AndroidLifecycle), whose
// served build takes the pre-AndroidX android.arch LifecycleOwner. Same work for androidx owners,
// on top of the served rxlifecycle core.
package com.trello.rxlifecycle2.android.lifecycle

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.trello.rxlifecycle2.LifecycleProvider
import com.trello.rxlifecycle2.LifecycleTransformer
import com.trello.rxlifecycle2.OutsideLifecycleException
import com.trello.rxlifecycle2.RxLifecycle
import io.reactivex.Observable
import io.reactivex.functions.Function
import io.reactivex.subjects.BehaviorSubject

class AndroidLifecycle private constructor(owner: LifecycleOwner) : LifecycleProvider<Lifecycle.Event> {

    private val subject = BehaviorSubject.create<Lifecycle.Event>()

    init {
        // This stub leaves its observer registered after ON_DESTROY, unlike RxLifecycle's
        // AndroidLifecycle, which removes itself from the owner's lifecycle once it has passed
        // ON_DESTROY on.
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event -> subject.onNext(event) })
    }

    override fun lifecycle(): Observable<Lifecycle.Event> = subject.hide()

    override fun <T> bindUntilEvent(event: Lifecycle.Event): LifecycleTransformer<T> =
        RxLifecycle.bindUntilEvent(subject, event)

    override fun <T> bindToLifecycle(): LifecycleTransformer<T> = RxLifecycle.bind(subject, CORRESPONDING_EVENTS)

    companion object {
        private val CORRESPONDING_EVENTS = Function<Lifecycle.Event, Lifecycle.Event> { event ->
            when (event) {
                Lifecycle.Event.ON_CREATE -> Lifecycle.Event.ON_DESTROY
                Lifecycle.Event.ON_START -> Lifecycle.Event.ON_STOP
                Lifecycle.Event.ON_RESUME -> Lifecycle.Event.ON_PAUSE
                Lifecycle.Event.ON_PAUSE -> Lifecycle.Event.ON_STOP
                Lifecycle.Event.ON_STOP -> Lifecycle.Event.ON_DESTROY
                else -> throw OutsideLifecycleException("Lifecycle has ended! Last event was $event")
            }
        }

        @JvmStatic
        fun createLifecycleProvider(owner: LifecycleOwner): LifecycleProvider<Lifecycle.Event> = AndroidLifecycle(owner)
    }
}
