/*
 * Shows a list of audio tracks with an embedded player: the list is filled first from local data,
 * then refreshed from the server's baby-song list. Local items load on an IO thread, have their
 * download state fixed, and fill both the adapter and the player playlist. That callback then
 * starts the network fetch, which merges server audios into the local list and replaces the shown
 * data only when the merge reports invalidate. Play highlighting is recomputed from the playlist
 * manager's current item whenever it reports a change, between onResume and onPause. RxBus events,
 * registered from onCreate until onDestroy, drive the wifi prompt, the no-connection alert,
 * download marks and player closing.
 */
package com.meltatec.teflylife.ui.audio

import android.annotation.SuppressLint
import android.content.DialogInterface
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.hwangjr.rxbus.thread.EventThread
import com.meltatec.teflylife.App
import com.meltatec.teflylife.ViewIds
import com.meltatec.teflylife.audio.data.AudioSourceManager
import com.meltatec.teflylife.audio.data.AudioSourceManager.MediasUpdateResult
import com.meltatec.teflylife.audio.data.MediaItemWrapper
import com.meltatec.teflylife.base.BaseActivity
import com.meltatec.teflylife.base.createAlertBuilder
import com.meltatec.teflylife.data.Api
import com.meltatec.teflylife.data.model.Argument
import com.meltatec.teflylife.data.model.AudiosResult
import com.meltatec.teflylife.ui.common.LoadingDialog
import com.meltatec.teflylife.utils.subscribeSimple
import com.onemenaapp.teflylife.R
import javax.inject.Inject
import unnamed.AnalyticsEvent
import unnamed.AnalyticsTracker
import com.hwangjr.rxbus.RxBus
import io.reactivex.android.schedulers.AndroidSchedulers
import unnamed.AudioPlaylistManager
import io.reactivex.functions.Function
import unnamed.PlaybackListener
import unnamed.PlayerState
import unnamed.ResponseMapper
import io.reactivex.schedulers.Schedulers
import com.hwangjr.rxbus.annotation.Subscribe
import com.hwangjr.rxbus.annotation.Tag
import unnamed.bindLifecycle

class AudioListActivity : BaseActivity(), PlaybackListener<MediaItemWrapper> {
    private lateinit var adapter: AudioListAdapter
    @Inject
    lateinit var api: Api
    /**
     * Taken from App.instance.getLoader() in onCreate and handed back through releaseLoader in
     * onDestroy unless isDirty is set.
     */
    private lateinit var playListManager: AudioPlaylistManager
    /**
     * Non-null only while a loading dialog is on screen, which happens only when the local list
     * was empty at fetch time.
     */
    private var progressDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // Let the layout extend under the status bar
        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_audio_list)
        // Injection must come before loadLocalAudios, because its callback goes on to call api
        // through loadBabySongs.
        App.api.inject(this)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back_white_24dp)
        setTitle(R.string.baby_song)
        adapter = AudioListAdapter().apply {
            // Items with no mediaUrl ignore taps; playListManager is read only when a tap happens,
            // after it has been assigned below.
            onItemClickListener = {
                it.mediaUrl?.let { url ->
                    AnalyticsTracker.logEventWithArguments(this@AudioListActivity, AnalyticsEvent.audio_list_item_select, Argument("url", url))
                    playListManager.playUrl(url)
                }
            }
        }
        findViewById<RecyclerView>(ViewIds.rvAudioList).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvAudioList).adapter = adapter
        // Assigned before loadLocalAudios and onResume, both of which call updatePlayingState,
        // which reads it.
        playListManager = App.instance.getLoader()!!
        findViewById<AudioPlayerView>(ViewIds.audioPlayer).apply {
            setPlayModeVisible(true)
            onPlayerClose = {
                finish()
            }
        }
        loadLocalAudios()
        // Registered only after the views and manager exist, so bus handlers that touch them find
        // them ready.
        RxBus.get().register(this)
        AnalyticsTracker.logEvent(this, AnalyticsEvent.baby_audio_enter)
    }

    override fun onDestroy() {
        super.onDestroy()
        RxBus.get().unregister(this)
        dismissProgressDialog()
        // A dirty manager is left with App instead of being released, so its state outlives this
        // screen.
        if (!playListManager.isDirty) {
            App.instance.releaseLoader()
        }
    }

    override fun onResume() {
        super.onResume()
        // Binding and the listener are paired with unbind and removeListener in onPause; the
        // refresh picks up any track change missed while paused.
        findViewById<AudioPlayerView>(ViewIds.audioPlayer).bind()
        playListManager.addListener(this)
        updatePlayingState()
    }

    override fun onPause() {
        super.onPause()
        findViewById<AudioPlayerView>(ViewIds.audioPlayer).unbind()
        playListManager.removeListener(this)
    }

    @SuppressLint("CheckResult")
    private fun loadLocalAudios() {
        // bindLifecycle ties the subscription to this activity; the DownloadStateFixer map runs on
        // the IO thread because it sits before observeOn.
        AudioSourceManager.getLocalWrapperSource().bindLifecycle(this)
                .subscribeOn(Schedulers.io())
                .map(DownloadStateFixer)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe {
                    adapter.items = it
                    findViewById<AudioPlayerView>(ViewIds.audioPlayer).setPlaylist(it, false)
                    updatePlayingState()
                    // The dialog appears only for an empty local list, e.g. a first launch with
                    // nothing stored; otherwise the local list stays visible while the refresh
                    // runs silently.
                    loadBabySongs(it, it.isEmpty())
                }
    }

    private fun updatePlayingState() {
        // With no current item this returns early and leaves existing flags as they are. Example:
        // items A and B with B playing set A to false and B to true.
        val playingUrl = playListManager.currentItem()?.mediaUrl ?: return
        adapter.items?.forEach {
            it.setPlayingState(it.mediaUrl == playingUrl)
        }
        adapter.notifyDataSetChanged()
    }

    @SuppressLint("CheckResult")
    private fun loadBabySongs(localData: List<MediaItemWrapper>, showProgress: Boolean) {
        if (showProgress) {
            progressDialog = LoadingDialog(this);
            progressDialog!!.show()
        }
        // observeOn comes before both maps, so the merge and the download marking run on the main
        // thread; on error only the dialog is closed and the local list stays.
        api.getBabySongList().bindLifecycle(this)
                .compose(ResponseMapper())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(BabySongsMapper(localData))
                .map(InvalidDownloadMarker)
                .subscribeSimple({
                    dismissProgressDialog()
                    if (it.invalidate) {
                        adapter.items = it.data
                        findViewById<AudioPlayerView>(ViewIds.audioPlayer).setPlaylist(it.data, false, true)
                        updatePlayingState()
                    }
                }, { code, _ ->
                    dismissProgressDialog()
                })
    }

    /**
     * Does nothing when no dialog is shown, so onDestroy and both fetch callbacks can all call it;
     * clearing the field keeps a later call from dismissing twice.
     */
    private fun dismissProgressDialog() {
        progressDialog?.apply {
            dismiss()
            progressDialog = null
        }
    }

    /**
     * Every item whose mediaUrl matches is updated and redrawn individually; the media URL itself
     * is passed as the download URI.
     */
    private fun markDownloaded(url: String) {
        adapter.items?.forEachIndexed { index, it ->
            if (it.mediaUrl == url) {
                it.setDownloadUri(url)
                adapter.notifyItemChanged(index)
            }
        }
    }


    @Subscribe(tags = arrayOf(Tag("AUDIO_WIFI_REQUIRED")), thread = EventThread.MAIN_THREAD)
    /**
     * Accepting hands the pending action back to the manager to carry out and logs result 0;
     * cancelling logs result 1 and drops the action.
     */
    fun onActionWifiRequired(bundleAction: AudioPlaylistManager.BundleAction) {
        createAlertBuilder(this).apply {
            setMessage(R.string.alert_play_audio_will_use_mobile_data)
            setPositiveButton(R.string.sure) { dialog, _ ->
                AnalyticsTracker.logEventWithArguments(this@AudioListActivity, AnalyticsEvent.audio_3g_request, Argument("result", "0"))
                playListManager.handleBundleAction(bundleAction)
                dialog.dismiss()
            }
            setNegativeButton(R.string.cancel) { dialog, _ ->
                AnalyticsTracker.logEventWithArguments(this@AudioListActivity, AnalyticsEvent.audio_3g_request, Argument("result", "1"))
                dialog.dismiss()
            }
            show()
        }
    }

    @Subscribe(tags = arrayOf(Tag("NO_CONNECTION")), thread = EventThread.MAIN_THREAD)
    /**
     * Shows a one-button alert whose button only closes it, through the shared listener below.
     */
    fun onNoConnection(scope: String) {
        createAlertBuilder(this).apply {
            setMessage(R.string.play_audio_no_connection_tips)
            setPositiveButton(R.string.ok, DismissClickListener.DISMISS_LISTENER)
            show()
        }
    }

    @Subscribe(tags = arrayOf(Tag("AUDIO_DOWNLOADED")), thread = EventThread.MAIN_THREAD)
    fun onAudioDownloaded(mediaUrl: String) {
        markDownloaded(mediaUrl)
    }

    @Subscribe(tags = arrayOf(Tag("AUDIO_PLAYER_STOP")), thread = EventThread.MAIN_THREAD)
    fun onAudioPlayerStopped(tag: String) {
        findViewById<AudioPlayerView>(ViewIds.audioPlayer)?.onClose()
    }

    /**
     * Any item change refreshes the highlight; both callbacks return false.
     */
    override fun onMediaItemChanged(data: MediaItemWrapper?, playWhenReady: Boolean, userInitiated: Boolean): Boolean {
        updatePlayingState()
        return false
    }

    override fun onPlaybackStateChanged(playbackState: PlayerState): Boolean {
        // Only the PLAYING state triggers a refresh; other states leave the highlight unchanged.
        if (playbackState == PlayerState.PLAYING)
            updatePlayingState()
        return false
    }

    /**
     * The Up arrow finishes the activity and returns false; every other item is passed to the base
     * class.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            finish()
        } else {
            return super.onOptionsItemSelected(item)
        }
        return false
    }

    /**
     * Holds the local list as it stood when the fetch began and merges the server audios into it
     * through AudioSourceManager.updateLocalData.
     */
    private class BabySongsMapper(private val localData: List<MediaItemWrapper>) : Function<AudiosResult, MediasUpdateResult> {
        override fun apply(t: AudiosResult): MediasUpdateResult {
            return AudioSourceManager.updateLocalData(localData, t.data.audios)
        }
    }

    /**
     * Calls fixDownloadState(true) on each item only when the merge invalidated the data;
     * otherwise the result passes through unchanged.
     */
    private object InvalidDownloadMarker : Function<MediasUpdateResult, MediasUpdateResult> {
        override fun apply(t: MediasUpdateResult): MediasUpdateResult {
            if (t.invalidate) {
                t.data.forEach {
                    it.fixDownloadState(true)
                }
            }
            return t
        }
    }

    /**
     * Applies the default fixDownloadState to each local item in place and returns the same list.
     */
    private object DownloadStateFixer : Function<List<MediaItemWrapper>, List<MediaItemWrapper>> {
        override fun apply(t: List<MediaItemWrapper>): List<MediaItemWrapper> {
            t.forEach {
                it.fixDownloadState()
            }
            return t
        }
    }

    /**
     * Holds no state, so a single shared instance serves every alert that only needs to close
     * itself.
     */
    private class DismissClickListener : DialogInterface.OnClickListener {
        companion object {
            val DISMISS_LISTENER = DismissClickListener()
        }

        override fun onClick(dialog: DialogInterface, which: Int) {
            dialog.dismiss()
        }

    }
}
