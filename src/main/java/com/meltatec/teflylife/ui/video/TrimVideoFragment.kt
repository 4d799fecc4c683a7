/*
 * Lets the user choose a segment of the first video in a NashVideoModel and writes that segment
 * back into the model. The selection is kept as three whole-second values. offset comes from how
 * far the thumbnail strip is scrolled, and start and end come from the RangeSeekBar handles, so
 * playback loops from offset + start to offset + end seconds. Pressing play starts two handler
 * messages that re-post themselves every 500 ms: one jumps back to the loop start, the other moves
 * the bar's playhead. pauseVideo and onDestroy cancel both. After a strip scroll or a finished
 * drag, saveTrimResultToModel stores the selection and passes the model to a hosting
 * TrimVideoActivity.
 */
package com.meltatec.teflylife.ui.video

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.VideoView
import androidx.recyclerview.widget.LinearLayoutManager
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.base.BaseDialogFragment
import com.meltatec.teflylife.base.MathUtils
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.base.setOnThrottledClick
import com.meltatec.teflylife.data.model.NashVideoModel
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.video.widget.RangeSeekBar
import com.meltatec.teflylife.ui.widget.ListenScrollRecyclerView
import com.meltatec.teflylife.utils.DebugLog
import com.meltatec.teflylife.utils.FileUtils
import com.meltatec.teflylife.utils.GuideConfig
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R
import java.util.Locale
import java.util.concurrent.TimeUnit
import unnamed.ImageAdapter
import unnamed.bindLifecycle
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import org.parceler.Parcels

/**
 * 视频裁剪页面。
 *
 * 这里主要负责三件事：
 * 1. 滚动帧条决定视频的起点。
 * 2. RangeSeekBar 决定保留多久。
 * 3. 把结果写回模型，并交给 TrimVideoActivity。
 */
class TrimVideoFragment : BaseDialogFragment() {

    /**
     * Unwrapped from the "model" argument in onViewCreated. Only its first video is read and
     * changed here.
     */
    private lateinit var model: NashVideoModel

    /**
     * Assigned only when the first video's file passes FileUtils.hasCachedFile. setupRangeView
     * reads its duration, so it must run after this assignment.
     */
    private lateinit var video: NashVideo

    /**
     * Backing map for view(). It is created on the first lookup and emptied in onDestroyView.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Each branch re-posts its own message type before returning true. Once the play button starts
     * them, they keep polling every 500 ms until their messages are removed.
     */
    private val handler = Handler { msg: Message ->
        when (msg.what) {
            // The loop end is checked in milliseconds. With offset 4 and end 10, the video jumps
            // back once its position reaches 14000 ms.
            1 -> {
                // 第一类 message 只负责检查结束时间。
                // 一旦当前播放位置走过右边界，就重新回到 loop start。
                if (view<VideoView>(ViewIds.videoView).currentPosition >= (offset + end) * 1000) {
                    seekVideoToStart()

                    if (view<VideoView>(ViewIds.videoView).isPlaying.not()) {
                        view<VideoView>(ViewIds.videoView).start()
                    }

                    DebugLog.verbose(TAG, "CheckMessage")
                }

                scheduleCheckMessage()
                true
            }
            2 -> {
                // 第二类 message 负责把视频播放进度同步回裁剪框。
                if (view<VideoView>(ViewIds.videoView).currentPosition / 1000 < start - offset) {
                    // Positions are compared in whole seconds, because integer division drops the
                    // milliseconds.
                    view<VideoView>(ViewIds.videoView).seekTo(view<VideoView>(ViewIds.videoView).currentPosition + 1000)
                } else {
                    // The playhead sent to the bar is relative to the strip offset. At 17500 ms
                    // with offset 8, it becomes 17 - 8 = 9.
                    rangeView.currentPosition = view<VideoView>(ViewIds.videoView).currentPosition / 1000 - offset
                }

                scheduleSeekMessage()
                true
            }
            else -> false
        }
    }

    /**
     * All three are whole seconds. offset is the strip's scroll position, and start and end are
     * the handles measured from it.
     */
    private var start = 0
    private var end = NashVideo.defaultEnd()
    private var offset = 0

    private lateinit var rangeView: RangeSeekBar
    private lateinit var videoExtractor: VideoThumbnailLoader

    /**
     * The first scroll callback only sets this flag. Every later callback recomputes offset.
     */
    private var scrollReady = false // 创建完之后首次滚动不触发

    /**
     * Pixels per second of the strip: the trim container width spread over maxDuration seconds, so
     * 900 px gives 30. Because it is lazy, the value is fixed at its first use.
     */
    private val perWidth: Int by lazy {
        view<FrameLayout>(ViewIds.trimContainer).width / maxDuration
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_trim_video, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        model = Parcels.unwrap(arguments?.getParcelable("model"))
        val video = model.getNashVideos()?.get(0)
        val context = this@TrimVideoFragment.context
        // Without a local path or a context, nothing below is set up.
        if (video?.localPath.isNullOrEmpty() || context == null) {
            return
        }

        val localPath = video?.localPath
        if (video != null && localPath != null && FileUtils.hasCachedFile(localPath)) {
            this@TrimVideoFragment.video = video
            // 编辑过的视频恢复上次的裁剪范围，否则默认从头截取最多 30 秒
            if (video.isEdited && video.start != null && video.end != null) {
                start = video.start!!
                end = video.end!!
                offset = video.offset
            } else {
                // Durations are in milliseconds. 12500 ms gives end 12, 45000 ms gives end 30, and
                // anything under 1000 ms gives end 1.
                val newDuration = (video.duration / 1000)
                end = if (newDuration < 30) {
                    if (video.duration < 1000) 1 else video.duration / 1000
                } else 30

                // The default is written at once. A video of 1 to 30 whole seconds covers the full
                // range, so its fields get cleared. A 45 s video is stored as start 0, end 30,
                // edited.
                saveTrimResultToModel()
            }

            // pauseVideo hides and shows this button again, so each play press schedules the two
            // handler loops once.
            view<ImageView>(ViewIds.ivPlay).setOnThrottledClick {
                view<ImageView>(ViewIds.ivPlay).visibility = View.GONE

                // 还没开始播放时先跳到裁剪起点
                if (view<VideoView>(ViewIds.videoView).currentPosition < 1) {
                    seekVideoToStart()
                }
                view<VideoView>(ViewIds.videoView).start()

                scheduleCheckMessage()
                scheduleSeekMessage()
                it.isSelected = !it.isSelected
            }

            // 初始化视频裁切范围栏
            setupRangeView()

            view<VideoView>(ViewIds.videoView).setOnCompletionListener {
                DebugLog.verbose(TAG, "onVideoComplete")
            }
            // The onPrepared seek targets (offset + start) * 1000 + 1 ms. With start and offset
            // both 0, that is 1 ms rather than 0.
            view<VideoView>(ViewIds.videoView).setVideoPath(model.getNashVideos()?.get(0)?.localPath)
            // 视频加载事件
            view<VideoView>(ViewIds.videoView).setOnPreparedListener {
                // 恢复到上次保存的裁剪起始点。
                view<VideoView>(ViewIds.videoView).seekTo((offset + start) * 1000 + 1)
            }

            // 滚动条相关设置
            val adapter = ImageAdapter()
            // One strip item covers six seconds, so a 62 s video gives 11 items with a remainder
            // of 2 s. The last-item width factor is set only when count exceeds maxDuration, which
            // means videos over 180 s. The adapter is given at least 5 items.
            val count = MathUtils.ceilDiv(video.getDurationSec(), 6)
            val remainder = video.getDurationSec() % 6
            if (count > maxDuration && remainder > 0) {
                adapter.setLastItemWidthFactor1(remainder)
            }
            adapter.setItemCount(if (count <= 5) 5 else count)
            // Items are bound only after the adapter is attached further down, by which point
            // videoExtractor has been assigned.
            adapter.setOnItemBindListener { imageView, pos ->
                videoExtractor.loadFrame(imageView, pos)
            }

            videoExtractor = VideoThumbnailLoader(video.localPath!!)
            // Frames are extracted at the adapter's item width and a height of 70 dp. Each
            // progress update refreshes the adapter so that new frames are drawn.
            videoExtractor.startExtraction(
                adapter.getItemWidth(context),
                dpToPx(context, 70f).toInt()
            )
            videoExtractor.progressListener = {
                adapter.refresh()
            }
            videoExtractor.completionListener = {
            }

            val recyclerView = view<ListenScrollRecyclerView>(ViewIds.rvFrames)
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            // Every scroll after the first pauses playback and moves the loop. With perWidth 30, a
            // dx of 250 gives offset 8 through integer division. The playhead is then reset to -1,
            // the result is saved, and the player seeks to the new start.
            recyclerView.onRecyclerViewScroll = { dx, dy ->
                DebugLog.verbose(TAG, "onRecyclerViewScrollCallback")
                if (scrollReady) {
                    // 滚动取帧条会直接改变视频 loop 的起点，因此先停止播放。
                    pauseVideo()
                    offset = dx / perWidth
                    rangeView.currentPosition = -1

                    saveTrimResultToModel()
                    seekVideoToStart()
                } else {
                    scrollReady = true
                }
            }
            view<ListenScrollRecyclerView>(ViewIds.rvFrames).adapter = adapter
            // A saved offset is restored by scrolling the strip offset * perWidth pixels after 300
            // ms. For example, 8 * 30 scrolls 240 px.
            if (offset != 0) {
                // 延迟后把帧条滚动到已保存的起点
                Observable.just(1).delay(300, TimeUnit.MILLISECONDS).subscribeOn(AndroidSchedulers.mainThread()).observeOn(AndroidSchedulers.mainThread())
                    .bindLifecycle(this).subscribe {
                    rangeView.currentPosition = -1
                    view<ListenScrollRecyclerView>(ViewIds.rvFrames).scrollBy(offset * perWidth, 0)
                }
            }
        }
    }
    
    override fun onResume() {
        super.onResume()
        // The key is disabled as soon as the check passes, before the 300 ms delay, and only then
        // are the guides shown.
        if (GuideConfig.shouldShowGuideKey("trim_video_guide")) {
            GuideConfig.disableGuideKey("trim_video_guide")
            Observable.just(1)
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread())
                .bindLifecycle(this)
                .subscribe { response: Int ->
                    showGuide1()
                }
        }
    }

    /**
     * The guides are shown in sequence. Tapping the first removes it and adds the second, and
     * tapping the second only removes it.
     */
    private fun showGuide1() {
        // 1. 加载第一个引导页面
        val guide1View = layoutInflater.inflate(
            R.layout.layout_trim_video_guide1,
            view<FrameLayout>(ViewIds.container),
            false
        )
        // 2. 添加到引导页的总容器中
        view<FrameLayout>(ViewIds.container).addView(guide1View)
        // 3. 设置点击事件，点击后移除当前引导并显示下一个
        guide1View.setOnThrottledClick {
            view<FrameLayout>(ViewIds.container).removeView(it)
            showGuide2()
        }
    }

    private fun showGuide2() {
        // 1. 加载第二个引导页面
        val guide2View = layoutInflater.inflate(
            R.layout.layout_trim_video_guide2,
            view<FrameLayout>(ViewIds.container),
            false
        )
        // 2. 添加到引导页的总容器中
        view<FrameLayout>(ViewIds.container).addView(guide2View)
        // 3. 设置点击事件，点击后移除第二个引导
        guide2View.setOnThrottledClick {
            view<FrameLayout>(ViewIds.container).removeView(it)
        }
    }

    override fun onPause() {
        super.onPause()
        pauseVideo()
    }

    private fun setupRangeView() {
        val context = context ?: return
        rangeView = RangeSeekBar(context)
        rangeView.setChangeType(1)
        rangeView.setSeekWidth(view<FrameLayout>(ViewIds.trimContainer).width)
        rangeView.setMaxWindowLen(view<FrameLayout>(ViewIds.trimContainer).width)
        rangeView.setLeftBlankWidth(dpToPx(context, 10f).toInt())
        rangeView.setRightBlankWidth(dpToPx(context, 10f).toInt())
        // The bar length is the duration in seconds clamped to 1..maxDuration. 900 ms gives 1,
        // 12000 ms gives 12, and 45000 ms gives 30.
        val totalTime = if (video.duration > 1000) video.duration / 1000 else 1
        rangeView.totalCount = if (totalTime <= maxDuration) totalTime else maxDuration
        rangeView.setOnRangeChangedListener(object : RangeSeekBar.RangeChangeListener {
            override fun onRangeChanged(changeType: Int, count: Int) {
                // Every move pauses playback and updates the fields and the label. The model is
                // written only in onDragFinished.
                pauseVideo()

                // Type 2 moves start and seeks to the new loop start, and type 3 moves end; both
                // clear the playhead to -1. Type 4 seeks the player to the dragged playhead at
                // offset + count seconds.
                when (changeType) {
                    2 -> {
                        start = count
                        rangeView.currentPosition = -1
                        seekVideoToStart()
                    }
                    3 -> {
                        end = count
                        rangeView.currentPosition = -1
                    }
                    4 -> {
                        view<VideoView>(ViewIds.videoView).seekTo((offset + count) * 1000)
                        rangeView.currentPosition = count
                    }
                }

                updateDurationText()
            }

            override fun onDragFinished() {
                // 拖动结束后写回裁剪结果，并同步裁切框位置。
                saveTrimResultToModel()
                syncRangeViewState()
            }
        })

        // The bar receives the restored or default range before it is added to the container.
        syncRangeViewState()
        view<FrameLayout>(ViewIds.trimContainer).addView(rangeView)
        updateDurationText()
    }

    /**
     * This is where playback is paused and both handler loops are removed. It also brings back the
     * play button that restarts them.
     */
    private fun pauseVideo() {
        view<VideoView>(ViewIds.videoView).pause()
        view<ImageView>(ViewIds.ivPlay).visibility = View.VISIBLE
        handler.removeMessages(1)
        handler.removeMessages(2)
    }

    private fun seekVideoToStart() {
        // The absolute loop start in milliseconds. For example, start 3 with offset 8 seeks to
        // 11000 ms.
        view<VideoView>(ViewIds.videoView).seekTo((start + offset) * 1000)
    }

    private fun scheduleCheckMessage() {
        handler.sendEmptyMessageDelayed(1, 500)
    }

    private fun scheduleSeekMessage() {
        handler.sendEmptyMessageDelayed(2, 500)
    }

    private fun syncRangeViewState() {
        rangeView.startPos = start
        rangeView.endPos = end
    }

    private fun updateDurationText() {
        // Shows the selected length, end - start seconds, formatted with Locale.US.
        view<TextView>(ViewIds.tvSelectedDuration).text = String.format(
            Locale.US,
            StringUtils.getString(R.string.video_selected_duration),
            end - start
        )
    }

    private fun saveTrimResultToModel() {
        // Nothing is written while the fragment has no activity.
        val activity = activity ?: return
        // A selection that starts at 0 and spans the whole-second duration is stored with cleared
        // fields and isEdited false, and offset is reset to 0. A 25400 ms video with start 0 and
        // end 25 counts as untrimmed. Any other selection is copied over with isEdited true, which
        // onViewCreated uses to restore it next time.
        model.getNashVideos()?.get(0)?.apply {
            // 如果“裁切范围 = 整个视频”，就把范围字段清空。
            if (this@TrimVideoFragment.start == 0 &&
                this@TrimVideoFragment.end - this@TrimVideoFragment.start == duration / 1000
            ) {
                start = null
                end = null
                offset = 0
                isEdited = false
            } else {
                start = this@TrimVideoFragment.start
                end = this@TrimVideoFragment.end
                offset = this@TrimVideoFragment.offset
                isEdited = true
            }
        }

        (activity as? TrimVideoActivity)?.updateModel(model)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The handler callbacks look up views, so pending messages are dropped here. The extractor
        // exists only if the cached-file branch ran.
        handler.removeMessages(1)
        handler.removeMessages(2)
        if (::videoExtractor.isInitialized) {
            videoExtractor.cancelExtraction()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache stops later lookups from returning views from the destroyed
        // hierarchy.
        viewCache?.clear()
    }

    // 按 id 查找子 View 并缓存，视图销毁时清空
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> view(id: Int): T {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var found = cache[id]
        // A null entry is looked up again, so a miss is never final. Before the view exists, null
        // is returned cast to T.
        if (found == null) {
            val root = view ?: return null as T
            found = root.findViewById(id)
            cache[id] = found
        }
        return found as T
    }

    companion object {
        val TAG: String = "TrimVideoFragment"

        // 裁剪区域最多覆盖的秒数。
        val maxDuration = 30

        // Videos shorter than this (in seconds) fit the trim window: their strip has five frames.
        const val SHORT_VIDEO_LIMIT = 30

        /**
         * Wraps the model with Parceler under the "model" key that onViewCreated unwraps.
         */
        fun newInstance(model: NashVideoModel): TrimVideoFragment = TrimVideoFragment().apply {
            this.arguments = Bundle().apply {
                putParcelable("model", Parcels.wrap(model))
            }
        }
    }
}
