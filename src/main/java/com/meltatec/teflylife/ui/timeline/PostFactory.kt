/*
 * Builds new Post objects for images or a video picked for a baby, setting createAt to now along
 * with the baby id and pregnancy flag. Each builder takes the timeline date from file modification
 * times. When a baby event is given, the builder either marks the tag id as blank or turns the
 * post into a big-event post carrying the event's id and tag.
 */
package com.meltatec.teflylife.ui.timeline

import com.meltatec.teflylife.data.model.BabyEvent
import com.meltatec.teflylife.data.model.NashImage
import com.meltatec.teflylife.data.model.Post
import com.meltatec.teflylife.data.model.babyUUID
import com.meltatec.teflylife.data.model.bigEventTag
import com.meltatec.teflylife.data.model.bigEventTagId
import com.meltatec.teflylife.data.model.createAt
import com.meltatec.teflylife.data.model.images
import com.meltatec.teflylife.data.model.kind
import com.meltatec.teflylife.data.model.localPath
import com.meltatec.teflylife.data.model.originalPath
import com.meltatec.teflylife.data.model.singleVideo
import com.meltatec.teflylife.data.model.timeLineDate
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.video.bean.VideoClip
import io.realm.RealmList
import java.io.File
import org.joda.time.DateTime
import org.joda.time.DateTimeZone
import com.meltatec.teflylife.data.model.pregnancy
import com.meltatec.teflylife.data.model.firstTime

/**
 * 帖子 post 实例化工厂
 */
object PostFactory {

    fun createImagePost(babyUUID: String, paths: Array<String>, event: BabyEvent?, pregnancy: Boolean): Post {
        val post = Post()
        post.createAt = DateTime.now()
        post.babyUUID = babyUUID
        post.pregnancy = pregnancy

        val list = RealmList<NashImage>()
        // The sentinel -1 marks "no file seen". Despite the name, the loop keeps the largest
        // lastModified: files at 1000 and 3000 ms give 3000.
        var minTime = -1L

        for (path in paths) {
            val image = NashImage()
            image.localPath = path
            image.originalPath = path

            list.add(image)

            val newFile = File(path)

            // A missing file reports 0, which still beats -1, so the sentinel only survives when
            // paths is empty.
            if (newFile.lastModified() > minTime) {
                minTime = newFile.lastModified()
            }
        }

        if (minTime != -1L) {
            // The millisecond timestamp is interpreted in UTC.
            post.timeLineDate = DateTime(minTime, DateTimeZone.UTC)
        }

        post.images = list

        // With no event, bigEventTagId, bigEventTag and kind stay as Post() left them.
        event?.let {
            if (it.id == BabyEvent.BLANK) {
                post.bigEventTagId = BabyEvent.BLANK
            } else {
                post.firstTime = true
                post.bigEventTagId = it.id
                post.bigEventTag = it.tag
                // Big-event kind is set last, so a tagged post is classified by its event.
                post.kind = Post.KIND_BIG_EVENT
            }
        }

        return post
    }

    fun createVideoPost(babyUUID: String, localVideo: VideoClip, event: BabyEvent?, pregnancy: Boolean): Post {
        val post = Post()
        post.createAt = DateTime.now()
        post.babyUUID = babyUUID
        // Big-event tagging below overwrites this kind.
        post.kind = Post.KIND_VIDEO
        post.pregnancy = pregnancy

        val video = NashVideo()
        video.localPath = localVideo.path
        video.duration = localVideo.duration

        var minTime = -1L

        val newFile = File(video.localPath)

        // lastModified is never negative, so with one file this always sets the date, to the epoch
        // if the file is missing.
        if (newFile.lastModified() > minTime) {
            minTime = newFile.lastModified()
        }

        if (minTime != -1L) {
            post.timeLineDate = DateTime(minTime, DateTimeZone.UTC)
        }

        post.singleVideo = video

        event?.let {
            if (it.id == BabyEvent.BLANK) {
                post.bigEventTagId = BabyEvent.BLANK
            } else {
                post.firstTime = true
                post.bigEventTagId = it.id
                post.bigEventTag = it.tag
                post.kind = Post.KIND_BIG_EVENT
            }
        }

        return post
    }
}
