/*
 * Runs doctor-inquiry uploads and chat-message sends off the main thread while a
 * NonCancelableDialog blocks the screen. Each public entry shows the dialog and wraps blocking
 * work in an Observable. That Observable runs on the io scheduler, is bound to the activity's
 * lifecycle, and reports on the main thread through small Consumer classes that dismiss the dialog
 * and call the caller's callback. The blocking path copies image paths into the cache via
 * PostImageManager, uploads each cached file to get a file key, then posts the inquiry or one
 * message per key through Api. Private emitter-callback classes turn the synchronous helpers'
 * results into onNext or onError.
 */
package com.meltatec.teflylife.service

import android.annotation.SuppressLint
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.runSafelyForResult
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.DoctorInquiry
import com.meltatec.teflylife.data.model.InquiryMessage
import com.meltatec.teflylife.data.model.SendDoctorInquiryMessageBody
import com.meltatec.teflylife.data.model.UploadDoctorInquiryBody
import com.meltatec.teflylife.data.model.UploadDoctorInquiryImage
import com.meltatec.teflylife.data.model.WrapperBaseResult
import com.meltatec.teflylife.ui.common.NonCancelableDialog
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import com.meltatec.teflylife.utils.createImagePart
import com.meltatec.teflylife.utils.getDataOrNull
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import unnamed.bindLifecycle

/**
 * The activity is used only to build dialogs and bind subscriptions to its lifecycle; api is
 * public so UploadImageTask can reach it through the manager.
 */
class DoctorInquiryManager(
    private val activity: BaseActivity,
    val api: Api
) {

    companion object {
        private const val TAG = "DoctorInquiryManager"

    }


    /**
     * Posts a new inquiry with text and images. On success the callback gets (inquiry, null), and
     * on failure it gets (null, message), on the main thread after the dialog is dismissed.
     */
    @SuppressLint("CheckResult")
    fun uploadInquiryFor(
        content: String,
        imgList: List<String>,
        uploadCallBack: (DoctorInquiry?, String?) -> Unit
    ) {
        val dialog = NonCancelableDialog(activity)
        dialog.show()
        // uploadInquiry is synchronous, so it has already emitted or failed before onComplete
        // runs. If it called onError, the later onComplete is ignored by the emitter.
        Observable.create<DoctorInquiry> {
            val path = ensureLocalPaths(imgList)
            uploadInquiry(content, path, UploadEmitterCallback(it))
            it.onComplete()
        }.bindLifecycle(activity).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(UploadSuccess(dialog, uploadCallBack), UploadError(dialog, uploadCallBack))

    }

    /**
     * Text wins over images: with content set, even to an empty string, images are ignored. With
     * content null and a null or empty list, nothing runs and sendCallBack is not called.
     */
    fun sendInquiryMessage(
        content: String? = null,
        imgList: List<String>? = null,
        patientInquiryId: String,
        sendCallBack: (InquiryMessage?) -> Unit
    ) {
        if (content != null) {
            sendTextMessage(content, patientInquiryId, sendCallBack)
        } else if (imgList != null && imgList.firstOrNull() != null) {
            sendImageMessages(imgList, patientInquiryId, sendCallBack)


        }
    }

    /**
     * A failed send does not reach SendError, because SendEmitterCallback turns a null result into
     * an empty InquiryMessage(). The caller then gets that default message, and callback(null)
     * comes only from an error raised inside the Observable.
     */
    @SuppressLint("CheckResult")
    fun sendTextMessage(
        content: String,
        patientInquiryId: String,
        sendCallBack: (InquiryMessage?) -> Unit
    ) {
        val dialog = NonCancelableDialog(activity)
        dialog.show()
        Observable.create<InquiryMessage> {
            sendMessage(
                content,
                null,
                patientInquiryId,
                SendEmitterCallback(it)
            )
            it.onComplete()
        }.bindLifecycle(activity).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(SendSuccess(dialog, sendCallBack), SendError(dialog, sendCallBack))
    }

    /**
     * Uploads through the message-file endpoint and sends one image message per returned file key,
     * so uploadCallBack runs once per key, with an empty InquiryMessage() for each send that
     * failed. Example: three images, one upload fails, giving two keys and two callbacks.
     */
    @SuppressLint("CheckResult")
    fun sendImageMessages(
        imgList: List<String>,
        patientInquiryId: String,
        uploadCallBack: (InquiryMessage?) -> Unit
    ) {
        val dialog = NonCancelableDialog(activity)
        dialog.show()
        Observable.create<InquiryMessage> {
            val localPath = ensureLocalPaths(imgList)
            val fileKeys = uploadImages(localPath, true)
            // An empty list means no file was cached or every upload failed. onError ends the
            // stream, the loop over the empty list does nothing, and the later onComplete is
            // ignored.
            if (fileKeys.isEmpty()) {
                it.onError(Throwable("no image uploaded"))
            }
            fileKeys.forEach { fileKey ->
                sendMessage(null, fileKey, patientInquiryId) { message ->
                    if (message == null) {
                        it.onNext(InquiryMessage())
                    } else {
                        it.onNext(message)

                    }
                }
            }
            it.onComplete()
        }.bindLifecycle(activity).subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                ImageMessageSuccess(dialog, uploadCallBack),
                ImageMessageError(dialog, uploadCallBack)
            )
    }


    /**
     * Blocking call made from inside the io Observables. Kind is image when content is null or
     * empty, else text, so an empty content with a file key sends an image message. Status 0
     * counts as success, and data is then passed on even if it is null.
     */
    private fun sendMessage(
        content: String?,
        fileKey: String?,
        patientInquiryId: String,
        sendCallBack: (InquiryMessage?) -> Unit
    ) {
        val kind =
            if (content.isNullOrEmpty()) InquiryMessage.MessageKind.image.name else InquiryMessage.MessageKind.text.name
        val body =
            SendDoctorInquiryMessageBody(content, kind, patientInquiryId, fileKey)
        DebugLog.verbose(TAG, "start send message : $body")
        val result = runSafelyForResult {
            val resp = api.sendDoctorInquiryMessage(body)
            resp.getDataOrNull()
        }
        // status 0 marks a successful request
        if (result != null && result.status == 0) {
            DebugLog.debugTagged(TAG, "start send message success id : ${result.data?.id}")
            sendCallBack(result.data)
        } else {
            DebugLog.debugTagged(TAG, "start send message error")
            sendCallBack(null)
        }


    }

    /**
     * Returns PostImageManager.ensureInCache's result for each path, one entry per input in the
     * same order; two input paths give two cache paths.
     */
    private fun ensureLocalPaths(imgList: List<String>): ArrayList<String> {
        val localPaths = ArrayList<String>()
        DebugLog.verbose(TAG, "start ensure local path")
        imgList.forEach { path ->
            DebugLog.verbose(TAG, "origin path : $path")
            val tempPath = PostImageManager.ensureInCache(path)
            DebugLog.verbose(TAG, "ensure local tempPath : $tempPath")
            localPaths.add(tempPath)
        }
        return localPaths
    }

    /**
     * Uploads in path order and keeps only keys for files that are cached, return status 0 and
     * carry a non-null key, so the result can be shorter than paths. Example: [a, b, c] with b not
     * cached and c failing yields [keyA]. isMessageImage picks the endpoint inside
     * UploadImageTask.
     */
    private fun uploadImages(
        paths: List<String>,
        isMessageImage: Boolean = false
    ): ArrayList<String> {
        val fileKeys = ArrayList<String>()

        paths.forEach {
            if (FileUtils.instance.hasCachedFile(it)) {
                val file = File(it)
                val result = runSafelyForResult(
                    UploadImageTask(
                        file,
                        this,
                        isMessageImage,
                        fileKeys
                    )
                )
                if (result != null && result.status == 0) {
                    result.data?.fileKey?.let { key -> fileKeys.add(key) }
                    // clearPostImage runs only for files whose upload succeeded; skipped or failed
                    // files are left as they are.
                    PostImageManager.clearPostImage(it)
                    DebugLog.verbose(
                        TAG,
                        "upload image ## $it ## success, fileKey = ${result.data?.fileKey}"
                    )


                } else {
                    DebugLog.verbose(TAG, "upload image ## $it ## failed")

                }
            }
        }
        return fileKeys
    }

    /**
     * Uploads images to the inquiry-file endpoint, then posts content with whatever keys came
     * back, so the inquiry can carry fewer images than given, or none. Calls uploadCallBack once:
     * (data, null) for status 0, otherwise (null, result?.error), where the message is null if
     * runSafelyForResult returned null.
     */
    private fun uploadInquiry(
        content: String,
        imgList: List<String>,
        uploadCallBack: (DoctorInquiry?, String?) -> Unit
    ) {
        DebugLog.verbose(TAG, "start upload")
        val fileKeys = uploadImages(imgList)
        val body = UploadDoctorInquiryBody(content, fileKeys)
        DebugLog.verbose(TAG, "upload doctor inquiry : $body")
        val result = runSafelyForResult {
            val resp = api.uploadDoctorInquiry(body)
            resp.getDataOrNull()
        }
        if (result != null && result.status == 0) {
            DebugLog.debugTagged(TAG, "upload doctor inquiry success id : ${result.data?.id}")
            // If status is 0 but data is null, UploadEmitterCallback treats this as failure and
            // emits onError with a null message.
            uploadCallBack(result.data, null)
        } else {
            DebugLog.debugTagged(TAG, "upload doctor inquiry error : ${result?.error}")
            uploadCallBack(null, result?.error)

        }

    }

    /**
     * Function object run through runSafelyForResult. It sends file as a multipart part named
     * "file" to the message or inquiry file endpoint, chosen by isMessageImage, and returns the
     * unwrapped result.
     */
    private class UploadImageTask(
        private val file: File,
        private val manager: DoctorInquiryManager,
        private val isMessageImage: Boolean,
        list: ArrayList<String>
    ) :
        () -> WrapperBaseResult<UploadDoctorInquiryImage>? {
        override fun invoke(): WrapperBaseResult<UploadDoctorInquiryImage>? {
            val resp = if (isMessageImage) {
                manager.api.uploadDoctorInquiryMessageFile(
                    createImagePart(file, "file")
                )
            } else {
                manager.api.uploadDoctorInquiryFile(
                    createImagePart(file, "file")
                )
            }

            return resp.getDataOrNull()
        }
    }

    /**
     * A non-null inquiry is emitted; a null one ends the stream with msg as the error text, which
     * UploadError hands back to the caller's callback.
     */
    private class UploadEmitterCallback(private val emitter: ObservableEmitter<DoctorInquiry>) :
        (DoctorInquiry?, String?) -> Unit {
        override fun invoke(
            result: DoctorInquiry?,
            msg: String?
        ) {
            if (result != null) {
                emitter.onNext(result)
            } else {
                emitter.onError(Throwable(msg))
            }
        }
    }

    /**
     * Runs on the main thread and dismisses the dialog before passing the inquiry on with a null
     * message.
     */
    private class UploadSuccess(
        private val dialog: NonCancelableDialog,
        private val callback: (DoctorInquiry?, String?) -> Unit
    ) :
        Consumer<DoctorInquiry> {
        override fun accept(t: DoctorInquiry) {
            dialog.dismiss()
            callback(t, null)
        }
    }

    /**
     * Logs the throwable, dismisses the dialog, and reports its message, which for a server
     * failure is the error string from uploadInquiry.
     */
    private class UploadError(
        private val dialog: NonCancelableDialog,
        private val callback: (DoctorInquiry?, String?) -> Unit
    ) :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            DebugLog.logException(t)
            dialog.dismiss()
            callback(null, t.message)
        }
    }

    /**
     * Never calls onError: a null message from sendMessage is replaced by an empty
     * InquiryMessage() so the stream still emits.
     */
    private class SendEmitterCallback(private val emitter: ObservableEmitter<InquiryMessage>) :
        (InquiryMessage?) -> Unit {
        override fun invoke(message: InquiryMessage?) {
            if (message == null) {
                emitter.onNext(InquiryMessage())
            } else {
                emitter.onNext(message)

            }
        }
    }

    private class SendSuccess(
        private val dialog: NonCancelableDialog,
        private val callback: (InquiryMessage?) -> Unit
    ) :
        Consumer<InquiryMessage> {
        override fun accept(t: InquiryMessage) {
            dialog.dismiss()
            callback(t)
        }
    }

    /**
     * Logs the throwable and reports null; failures that sendMessage reports as null never come
     * here.
     */
    private class SendError(
        private val dialog: NonCancelableDialog,
        private val callback: (InquiryMessage?) -> Unit
    ) :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            DebugLog.logException(t)
            dialog.dismiss()
            callback(null)
        }
    }

    /**
     * May run several times in one subscription, once per image message sent. Each run dismisses
     * the dialog again and calls back.
     */
    private class ImageMessageSuccess(
        private val dialog: NonCancelableDialog,
        private val callback: (InquiryMessage?) -> Unit
    ) :
        Consumer<InquiryMessage> {
        override fun accept(t: InquiryMessage) {
            dialog.dismiss()
            callback(t)
        }
    }

    /**
     * Reached when no file key came back or the Observable raised an error, and reports null;
     * failures of single sends arrive through ImageMessageSuccess instead.
     */
    private class ImageMessageError(
        private val dialog: NonCancelableDialog,
        private val callback: (InquiryMessage?) -> Unit
    ) :
        Consumer<Throwable> {
        override fun accept(t: Throwable) {
            DebugLog.logException(t)
            dialog.dismiss()
            callback(null)
        }
    }

}

/** The chat screen's form of [DoctorInquiryManager.sendInquiryMessage]. */
fun DoctorInquiryManager.sendMessage(
    content: String? = null,
    images: List<String>? = null,
    inquiryId: String,
    sendCallBack: (InquiryMessage?) -> Unit
) = sendInquiryMessage(content, images, inquiryId, sendCallBack)
