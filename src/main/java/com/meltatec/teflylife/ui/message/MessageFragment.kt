/*
 * Wires each message entry to its screen and keeps the unread badges current. Every count is read
 * from MessageManager. The badges are drawn at once from what it holds, again after getMessages2's
 * reply is stored through updateLocalData, and whenever the update_message_count bus event arrives
 * while the view exists.
 */
package com.meltatec.teflylife.ui.message

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.SimpleBaseDialogFragment
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.utils.subscribeResult
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_message.*
import unnamed.MessageManager
import unnamed.bindLifecycle

/**
 * The message centre (Home's message tab and MessageActivity's content): one entry per kind of
 * message with its unread count. Opening an entry counts its messages as read.
 */
class MessageFragment : SimpleBaseDialogFragment() {
    @Inject
    lateinit var api: Api

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_message, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // api is a lateinit and is read further down, so this call must come first.
        App.api.inject(this)
        // System, article and forum entries mark their messages read before their screen opens.
        // Baby activities mark nothing, and inquiries only refresh the count.
        layoutSystemMessages.setOnThrottledClick {
            MessageManager.markSystemMessagesRead()
            AppNavigator.startSystemMessages(it.context)
        }
        layoutArticleMessages.setOnThrottledClick {
            MessageManager.markArticleMessagesRead()
            AppNavigator.startArticleMessages(it.context)
        }
        layoutBabyMessages.setOnThrottledClick { AppNavigator.startBabyActivityMessages(it.context) }
        layoutForumMessages.setOnThrottledClick {
            MessageManager.markForumMessagesRead()
            AppNavigator.startForumMessages(it.context)
        }
        layoutInquiryMessages.setOnThrottledClick {
            MessageManager.refreshUnreadCount()
            AppNavigator.startDoctorInquiryList(it.context)
        }
        // Registered before the first draw, so a count update posted from here on also reaches the
        // badges until onDestroyView unregisters.
        RxBus.get().register(this)
        // Draws the locally held counts straight away, before the network reply.
        showUnreadCounts("")
        // doOnNext stores the reply before subscribeResult's callback redraws, so the redraw reads
        // the new counts; a null body stores nothing.
        api.getMessages2()
            .bindLifecycle(this)
            .doOnNext { it.body()?.updateLocalData() }
            .subscribeResult({ showUnreadCounts("") })
    }

    override fun onDestroyView() {
        RxBus.get().unregister(this)
        super.onDestroyView()
    }

    @Subscribe(thread = EventThread.MAIN_THREAD, tags = [Tag("update_message_count")])
    fun showUnreadCounts(event: String) {
        // If tvSystemUnread is null the views are gone and nothing is drawn; the other badges are
        // taken as present once this one is.
        showCount(tvSystemUnread ?: return, MessageManager.getSystemUnreadCount())
        showCount(tvArticleUnread, MessageManager.getArticleUnreadCount())
        showCount(tvBabyUnread, MessageManager.getBabyActivityUnreadCount())
        showCount(tvForumUnread, MessageManager.getForumUnreadCount())
        showCount(tvInquiryUnread, MessageManager.getDoctorInquiryCount())
    }

    private fun showCount(view: TextView, count: Int) {
        // A zero or negative count hides the badge; e.g. 3 shows it with the text "3".
        view.visibility = if (count > 0) View.VISIBLE else View.GONE
        view.text = count.toString()
    }
}
