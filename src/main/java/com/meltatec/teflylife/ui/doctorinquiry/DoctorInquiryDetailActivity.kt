/*
 * Shows one doctor inquiry's conversation and lets the user reply with text or images. It renders
 * the inquiry from the intent parcel, or fetches it from the API first, and then binds the message
 * list, the send controls and pull-to-refresh. loadMessages asks for either messages older than
 * the first loaded item or the latest page after lastMessageId, merges the result into the adapter
 * and then reschedules a one-minute poll. Camera shots and picker results both land in
 * selectedImages and go out through DoctorInquiryManager.sendMessage. A matching RxBus event
 * reloads at once and stops further polling.
 */
package com.meltatec.teflylife.ui.doctorinquiry

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.hwangjr.rxbus.RxBus
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.AppNavigator
import com.meltatec.teflylife.base.ToolbarActivity
import com.meltatec.teflylife.base.UserHelper
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.hideKeyboard
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.base.setVisibleOrGone
import com.meltatec.teflylife.base.showMessage
import com.meltatec.teflylife.base.showToast
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.DoctorInquiry.InquiryStatus
import com.meltatec.teflylife.data.model.DoctorInquiryMessageList
import com.meltatec.teflylife.service.DoctorInquiryManager
import com.meltatec.teflylife.service.sendMessage
import com.meltatec.teflylife.ui.imageselector.ImageSelectorConfig
import com.meltatec.teflylife.utils.PrefsHelper
import com.meltatec.teflylife.utils.RequestUtils
import com.onemenaapp.teflylife.R
import com.sw926.imagefileselector.ErrorResult
import com.sw926.imagefileselector.ImageFileSelector
import java.io.File
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_doctor_inquiry_detail.*
import org.parceler.Parcels
import retrofit2.Response
import io.reactivex.Observable
import unnamed.InquiryMessageAdapter
import unnamed.bindLifecycle

/**
 * api is lateinit, so onCreate must inject it before displayInquiry or loadInquiry reaches the
 * manager or a request.
 */
class DoctorInquiryDetailActivity : ToolbarActivity() {

    companion object {
        /**
         * Shared by every instance: each onCreate overwrites it, and any instance's onDestroy
         * resets it to null.
         */
        private var currentInquiryId: String? = null

        /**
         * Read-only view of currentInquiryId for other code; it is null while no detail screen
         * exists.
         */
        val CURRENT_INQUIRY_ID: String?
            get() = currentInquiryId
    }

    /**
     * Lazy so it first reads api after onCreate's inject; an earlier read of the lateinit api
     * would throw.
     */
    private val doctorInquiryManager by lazy {
        DoctorInquiryManager(this, api)
    }
    private val doctorInquirySharedPreferencesHelper by lazy {
        DoctorInquirySharedPreferencesHelper()
    }

    @Inject
    lateinit var helper: PrefsHelper
    @Inject
    lateinit var api: Api

    private var inquiry: DoctorInquiry? = null

    private var inquiryId: String? = null
    private var messageAdapter: InquiryMessageAdapter? = null

    /**
     * Only refreshReply sets this, and nothing here sets it back to false; once it is true,
     * schedulePoll posts nothing more.
     */
    private var needRefresh = false
    /**
     * Becomes true after displayInquiry has bound the views, so onResume never polls before the
     * adapter exists.
     */
    private var isBound = false
    /**
     * Id of the newest message from the last latest-page fetch; it serves as the cursor for
     * getLatestInquiryMessageList and is passed to updateMessages.
     */
    private var lastMessageId: String? = null

    /**
     * Photos are scaled to at most 1000x1000 and written under the cache dir's "image" folder;
     * errors are dropped silently.
     */
    private val imageFileSelector by lazy {
        ImageFileSelector(this).apply {
            setOutPutImageSize(1000, 1000)
            setOutPutPath(
                File(
                    App.INSTANCE.cacheDir.absolutePath,
                    "image"
                ).path
            )
            setCallback(object : ImageFileSelector.Callback {
                override fun onSuccess(file: String) {
                    // Each successful shot is appended and sent at once, so every camera photo
                    // becomes its own message.
                    selectedImages.add(file)
                    sendSelectedImages()
                }

                override fun onError(errorResult: ErrorResult) {}
            })
        }
    }

    /**
     * A single lazy Runnable instance lets removeCallbacks cancel exactly the poll that was
     * posted; a new lambda on each post could not be removed.
     */
    private val runnable by lazy {
        Runnable {
            loadMessages(false)
        }
    }
    /**
     * Pending image paths from the camera or the picker, emptied in the send callback whatever the
     * outcome.
     */
    private val selectedImages = ArrayList<String>()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result goes to the selector first so that photos taken with request code 4354
        // reach its callback; picker results arrive with 4353 below.
        imageFileSelector.onActivityResult(this, requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK &&
            requestCode == 4353 && data != null) {
            // All paths under "images" are appended and then sent together as one message.
            val selectImages = data.getStringArrayExtra("images")
            for (item in selectImages) {
                selectedImages.add(item)
            }
            sendSelectedImages()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doctor_inquiry_detail)
        App.getApi().inject(this)
        setTitle(R.string.inquiry_detail)
        // The "id" extra wins; a missing or empty one falls back to the parcel's id, e.g. extra ""
        // with parcel id "42" gives "42".
        inquiryId = intent.getStringExtra("id")
        inquiry = Parcels.unwrap<DoctorInquiry>(intent.getParcelableExtra("doctor_inquiry"))
        if (inquiryId.isNullOrEmpty()) {
            inquiryId = inquiry?.id
        }
        currentInquiryId = inquiryId
        // With a parcel the screen renders without a network call; without one it renders only
        // after a successful fetch.
        if (inquiry != null) {
            displayInquiry()
        } else {
            loadInquiry()
        }
        RxBus.get().register(this)
    }

    override fun onDestroy() {
        RxBus.get().unregister(this)
        currentInquiryId = null
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // On first launch isBound is still false, so the chain starts from displayInquiry's
        // loadMessages instead; later resumes re-post the poll that onStop removed.
        if (isBound && inquiry != null) {
            schedulePoll()
        }
    }

    override fun onStop() {
        super.onStop()
        rvInquiryDetail.removeCallbacks(runnable)
    }

    @Subscribe(
        thread = EventThread.MAIN_THREAD,
        tags = [Tag("need_refresh_doctor_reply")]
    )
    /**
     * needRefresh is set for any inquiry id, so an event about another inquiry also ends polling
     * here; only a matching id reloads right away.
     */
    fun refreshReply(inquiryId: String) {
        needRefresh = true
        if (this.inquiryId == inquiryId) {
            loadMessages(false)
        }
    }

    /**
     * Does nothing when inquiryId is null; on failure only a message is shown, the adapter stays
     * unset and isBound stays false.
     */
    private fun loadInquiry() {
        if (inquiryId != null) {
            val call = api.getInquiryDetail(inquiryId!!)
            RequestUtils.subscribe(
                call.bindLifecycle(this),
                onSuccess = { result ->
                    inquiry = result.data
                    displayInquiry()
                },
                onFailure = { code, message ->
                    showMessage(this@DoctorInquiryDetailActivity, message)
                }
            )
        }
    }

    // Polling stops once a reply refresh event has been received
    private fun schedulePoll() {
        if (needRefresh) return
        // 60000 ms is one minute; posting on the RecyclerView runs the reload on the main thread.
        rvInquiryDetail.postDelayed(runnable, 60000)
    }

    private fun displayInquiry() {
        inquiry?.let { doctorInquiry ->
            refreshInquiryDetail.setColorSchemeResources(R.color.colorAccent)
            // For inquiries not yet over, the refresh spinner comes to rest 91dp down; closed ones
            // keep the default position.
            if (doctorInquiry.status != InquiryStatus.over.name) {
                val offset = dpToPx(this, 91F).toInt()
                refreshInquiryDetail.setProgressViewEndTarget(true, offset)
            }
            refreshInquiryDetail.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    loadMessages(true)
                }
            })
            // With change animations off, in-place message updates from polling redraw without a
            // fade.
            rvInquiryDetail.itemAnimator?.changeDuration = 0
            (rvInquiryDetail.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
            // The loading footer stays until the first loadMessages callback hides it, on success
            // or on failure.
            messageAdapter = InquiryMessageAdapter(doctorInquiry, UserHelper.getInstance().getUserId())
            rvInquiryDetail.layoutManager = LinearLayoutManager(this)
            rvInquiryDetail.adapter = messageAdapter
            messageAdapter?.showLoadingFooter()

            // The agreement dialog shows only when the current user is this inquiry's doctor and
            // has not accepted it before; declining closes the screen. The over-tip dialog shows
            // only when the agreement dialog does not and the status is over.
            val showAgreement = !doctorInquirySharedPreferencesHelper.isAgreementShown() &&
                    doctorInquiry.doctor?.id == UserHelper.getInstance().getUserId()
            if (showAgreement) {
                DoctorInquiryDialogs.showAgreementDialog(this) { continueChat ->
                    if (continueChat) {
                        doctorInquirySharedPreferencesHelper.markAgreementShown()
                    } else {
                        finish()
                    }
                }
            } else if (doctorInquiry.status == InquiryStatus.over.name) {
                DoctorInquiryDialogs.showOverTipDialog(
                    this,
                    doctorInquirySharedPreferencesHelper,
                    doctorInquiry
                )
            }

            // The tip view is shown and filled only while the inquiry is not over.
            tvOverTip.setVisibleOrGone { doctorInquiry.status != InquiryStatus.over.name }
            if (doctorInquiry.status != InquiryStatus.over.name) {
                tvOverTip.setData(doctorInquiry)
            }
            // This first load starts the poll chain through schedulePoll in its callback.
            loadMessages(false)
            isBound = true
            // Quota is checked on every tap; blank input after trimming shows a toast. A null
            // message or one without an id counts as a failure and keeps the typed text; success
            // appends, scrolls and clears the input.
            ivSend.setOnThrottledClick {
                if (!DoctorInquiryGate.hasInquiryQuota()) {
                    showUnableDialog()
                    return@setOnThrottledClick
                }
                inquiryId?.let { inquiryId ->
                    val content = etMessage.text.toString().trim()
                    if (content.isEmpty()) {
                        showToast(this, R.string.send_doctor_inquiry_empty_message_tip)
                        return@setOnThrottledClick
                    }
                    etMessage.hideKeyboard()
                    doctorInquiryManager.sendMessage(content = content, inquiryId = inquiryId) { message ->
                        if (message == null || message.id == null) {
                            showToast(this, R.string.send_doctor_inquiry_message_fail)
                            return@sendMessage
                        }
                        messageAdapter?.addMessage(message)
                        scrollToBottom(true)
                        etMessage?.text = null
                    }
                }
            }

            // Same quota gate as sending; the photo dialog opens only when an inquiry id exists.
            ivTakePic.setOnThrottledClick {
                if (!DoctorInquiryGate.hasInquiryQuota()) {
                    showUnableDialog()
                    return@setOnThrottledClick
                }
                if (inquiryId != null) {
                    etMessage.hideKeyboard()
                    showAddPhotoDialog()
                }
            }
        }
    }

    private fun sendSelectedImages() {
        // A null id or an empty list is a no-op. The list is cleared before the outcome is
        // checked, so images from a failed send are dropped rather than retried.
        inquiryId ?: return
        if (selectedImages.isEmpty()) return
        doctorInquiryManager.sendMessage(images = selectedImages, inquiryId = inquiryId!!) { message ->
            selectedImages.clear()
            if (message == null || message.id == null) {
                showToast(this, R.string.send_doctor_inquiry_message_fail)
                return@sendMessage
            }
            messageAdapter?.addMessage(message)
            scrollToBottom(true)
        }
    }

    private fun showAddPhotoDialog() {
        val builder = createAlertBuilder(this).apply {
            setTitle(R.string.select_photo_add_type)
            // Item 0 opens the camera with request code 4354; item 1 opens the multi-select picker
            // with 4353, and both results return through onActivityResult.
            setItems(R.array.media_type_compat) { _, which ->
                when (which) {
                    0 -> {
                        imageFileSelector.takePhoto(this@DoctorInquiryDetailActivity, 4354)
                    }
                    1 -> {
                        AppNavigator.startImageSelector(
                            activity = this@DoctorInquiryDetailActivity,
                            reqCode = 4353,
                            config = ImageSelectorConfig(3, true),
                            multiSelected = true,
                            needShowConfirmDialog = false
                        )
                    }
                }
            }
        }
        builder.show()
    }

    private fun showUnableDialog() {
        val builder = createAlertBuilder(this).apply {
            setTitle(R.string.doctor_inquiry_unable_title)
            setMessage(R.string.doctor_inquiry_unable_content)
            setPositiveButton(R.string.i_know, EmptyClickListener)
        }
        builder.show()
    }

    /**
     * Load-more passes false, so the view stays near the older messages that were just prepended.
     */
    private fun scrollToBottom(force: Boolean) {
        if (!force) return
        messageAdapter?.let { adapter ->
            rvInquiryDetail?.scrollToPosition(adapter.size())
        }
    }

    /**
     * Example: a pull with first item id "m10" calls getOldInquiryMessageList(id, "m10"); with no
     * items or an empty first id it fetches the latest page.
     */
    private fun loadMessages(loadMore: Boolean) {
        // Load-more is used only when the oldest loaded item has a non-empty id; otherwise a pull to
        // refresh falls back to fetching the latest page. The `!!` in buildMessageRequest relies
        // on this check.
        val isLoadMore = loadMore && messageAdapter?.getItems()?.firstOrNull()?.id?.isNotEmpty() == true
        // loadMessages 被轮询和手动刷新共用，发起新请求前先取消旧的轮询，保证同一时刻只有一条轮询链
        rvInquiryDetail.removeCallbacks(runnable)
        val call = buildMessageRequest(isLoadMore) ?: return
        RequestUtils.subscribe(
            call.bindLifecycle(this),
            onSuccess = { result ->
                if (!isLoadMore && (result.data?.size ?: 0) >= 50) {
                    messageAdapter?.clearItems()
                    messageAdapter?.clearMessageIds()
                }
                result.data?.let { data ->
                    messageAdapter?.updateMessages(data, isLoadMore, lastMessageId)
                    if (!isLoadMore) {
                        // Only latest fetches move the cursor; an empty page leaves it unchanged.
                        data.lastOrNull()?.id?.let { lastMessageId = it }
                    }
                }
                scrollToBottom(!isLoadMore)
                if (isLoadMore && result.data?.isEmpty() == true) {
                    showToast(this, R.string.no_more_doctor_inquiry_message)
                }
                // 在此处重新调度轮询，保证只有一条轮询链，避免每次加载都叠加一条新轮询
                messageAdapter?.updateEmptyPage()
                messageAdapter?.hideFooter()
                refreshInquiryDetail.isRefreshing = false
                schedulePoll()
            },
            onFailure = { _, _ ->
                refreshInquiryDetail.isRefreshing = false
                messageAdapter?.updateEmptyPage()
                messageAdapter?.hideFooter()
                schedulePoll()
            }
        )
    }

    private fun buildMessageRequest(loadMore: Boolean): Observable<Response<DoctorInquiryMessageList>>? {
        // A null id ends loadMessages before subscribing; since the pending poll was already
        // removed, no further poll is posted.
        val id = inquiryId ?: return null
        return if (loadMore) {
            api.getOldInquiryMessageList(id, messageAdapter?.getItems()?.firstOrNull()?.id!!)
        } else {
            // The cursor is lastMessageId, else the first loaded item's id, else null when nothing
            // is loaded.
            api.getLatestInquiryMessageList(
                id,
                lastMessageId ?: messageAdapter?.getItems()?.firstOrNull()?.id
            )
        }
    }

    /**
     * A no-op listener, so the button only dismisses the dialog.
     */
    private object EmptyClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface, which: Int) {
        }
    }
}
