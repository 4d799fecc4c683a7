/*
 * Lets a ForumPost travel in a Parcel through Parceler's ParcelWrapper. write and read must visit
 * the fields in exactly the same order, because a Parcel carries no field names. An
 * IdentityCollection shared across one parcel records each object already handled: a repeated post
 * is written as its key alone, and reading hands back the same instance. Nullable Int and Boolean
 * values are written as a -1 flag, or as 1 followed by the value. Nested videos, photos, vote
 * items, users, the baby and the topic go to their own converters or Parcelable writers, which use
 * the same collection.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.converter.ForumVoteItemConverter
import com.meltatec.teflylife.data.converter.NashImageConverter
import com.meltatec.teflylife.data.converter.NashVideoConverter
import com.meltatec.teflylife.ui.video.bean.`NashVideo$$Parcelable`
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper
import java.util.Date

/**
 * getParcel returns the wrapped instance itself, not a copy.
 */
class `ForumPost$$Parcelable`(private val forumPost_private: ForumPost) : Parcelable, ParcelWrapper<ForumPost> {

    override fun getParcel(): ForumPost {
        return forumPost_private
    }

    companion object CREATOR : Parcelable.Creator<`ForumPost$$Parcelable`> {
        override fun createFromParcel(parcel: Parcel): `ForumPost$$Parcelable` {
            // Each parcel starts with an empty IdentityCollection, so shared instances are only
            // recognised within one parcel.
            return `ForumPost$$Parcelable`(read(parcel, IdentityCollection()))
        }

        override fun newArray(size: Int): Array<`ForumPost$$Parcelable`?> {
            return arrayOfNulls(size)
        }

        @JvmStatic
        fun write(obj: ForumPost, parcel: Parcel, flags: Int, p: IdentityCollection) {
            // getKey gives -1 for an object not yet written; a known post is written as its key
            // alone, one int.
            val id: Int = p.getKey(obj)
            if (id != -1) {
                parcel.writeInt(id)
            } else {
                // The key from put goes first so that read can register the post under it.
                parcel.writeInt(p.put(obj))
                // Three cases: null writes [-1], true writes [1, 1], false writes [1, 0].
                if (obj.isVoted == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt((if (obj.isVoted!!) 1 else 0))
                }
                NashVideoConverter().toParcel(obj.videos, parcel)
                parcel.writeInt((if (obj.everOnTop) 1 else 0))
                parcel.writeString(obj.dateDesc)
                parcel.writeString(obj.uuid)
                NashImageConverter().toParcel(obj.photos, parcel)
                parcel.writeString(obj.content)
                parcel.writeInt((if (obj.liked) 1 else 0))
                parcel.writeSerializable(obj.createAt)
                parcel.writeInt(obj.adPosition)
                parcel.writeInt(obj.likesCount)
                // This repeats videos[0] after the list itself and is null when there are no
                // videos; read needs it at this position to stay aligned.
                `NashVideo$$Parcelable`.write(obj.singleVideo, parcel, flags, p)
                parcel.writeInt(obj.allBallots)
                if (obj.from == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(obj.from!!)
                }
                parcel.writeString(obj.id)
                parcel.writeInt(obj.viewCount)
                parcel.writeInt((if (obj.isVote) 1 else 0))
                if (obj.likes == null) {
                    parcel.writeInt(-1)
                } else {
                    // The size goes first so read knows how many users follow; an empty list
                    // writes 0, which is distinct from -1 for null.
                    parcel.writeInt(obj.likes!!.size)
                    for (el in obj.likes!!) {
                        `User$$Parcelable`.write(el, parcel, flags, p)
                    }
                }
                ForumVoteItemConverter().toParcel(obj.getVoteItems(), parcel)
                parcel.writeInt((if (obj.isVoteInvalidate) 1 else 0))
                parcel.writeString(obj.kind)
                parcel.writeInt(obj.commentCount)
                parcel.writeString(obj.topicId)
                parcel.writeString(obj.babyDesc)
                if (obj.uploadFrom == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(1)
                    parcel.writeInt(obj.uploadFrom!!)
                }
                `Baby$$Parcelable`.write(obj.baby, parcel, flags, p)
                parcel.writeInt((if (obj.onTop) 1 else 0))
                `ForumTopic$$Parcelable`.write(obj.topic, parcel, flags, p)
                parcel.writeInt((if (obj.favorite) 1 else 0))
                `User$$Parcelable`.write(obj.user, parcel, flags, p)
                // Written by name; read turns it back with SyncStatus.valueOf.
                parcel.writeString(obj.getSyncStatus().name)
                parcel.writeInt(obj.favoriteCount)
            }
        }

        @JvmStatic
        fun read(parcel: Parcel, p: IdentityCollection): ForumPost {
            val id: Int = parcel.readInt()
            // A seen id returns the existing instance; if that instance is still being built,
            // reading stops with ParcelerRuntimeException.
            if (p.containsKey(id)) {
                if (p.isReserved(id)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                }
                return p.get(id) as ForumPost
            }
            // The reserved slot holds the new post while its fields are read, so a nested
            // reference back to it reaches the isReserved check above.
            val reservation = p.reserve()
            val obj = ForumPost()
            p.put(reservation, obj)
            // The second readInt runs only when the flag is not negative: [1, 0] gives false and
            // [-1] gives null.
            obj.isVoted = if (parcel.readInt() < 0) null else parcel.readInt() == 1
            obj.videos = NashVideoConverter().fromParcel(parcel)
            obj.everOnTop = parcel.readInt() == 1
            obj.dateDesc = parcel.readString()
            // The written uuid replaces the random one from ForumPost(), so isEqual still matches
            // the original post.
            obj.uuid = parcel.readString()
            obj.photos = NashImageConverter().fromParcel(parcel)
            obj.content = parcel.readString()
            obj.liked = parcel.readInt() == 1
            obj.createAt = parcel.readSerializable() as Date?
            obj.adPosition = parcel.readInt()
            obj.likesCount = parcel.readInt()
            // singleVideo is videos[0] again; its setter would clear the list read above.
            val singleVideo = `NashVideo$$Parcelable`.read(parcel, p)
            if (obj.videos.isNullOrEmpty()) obj.singleVideo = singleVideo
            obj.allBallots = parcel.readInt()
            obj.from = if (parcel.readInt() < 0) null else parcel.readInt()
            obj.id = parcel.readString()
            obj.viewCount = parcel.readInt()
            obj.isVote = parcel.readInt() == 1
            // -1 means the likes list was null, and 0 means it was empty; either way exactly as
            // many users are read as were written.
            val likesSize = parcel.readInt()
            val likes: ArrayList<User>?
            if (likesSize < 0) {
                likes = null
            } else {
                likes = ArrayList(likesSize)
                for (i in 0 until likesSize) {
                    likes.add(`User$$Parcelable`.read(parcel, p)!!)
                }
            }
            obj.likes = likes
            obj.setVoteItems(ForumVoteItemConverter().fromParcel(parcel))
            obj.isVoteInvalidate = parcel.readInt() == 1
            obj.kind = parcel.readString()
            obj.commentCount = parcel.readInt()
            obj.topicId = parcel.readString()
            obj.babyDesc = parcel.readString()
            obj.uploadFrom = if (parcel.readInt() < 0) null else parcel.readInt()
            obj.baby = `Baby$$Parcelable`.read(parcel, p)
            obj.onTop = parcel.readInt() == 1
            obj.topic = `ForumTopic$$Parcelable`.read(parcel, p)
            obj.favorite = parcel.readInt() == 1
            obj.user = `User$$Parcelable`.read(parcel, p)
            val syncStatusName = parcel.readString()
            // A null name fails at !!, and a name that is not a constant makes valueOf throw
            // IllegalArgumentException.
            obj.setSyncStatus(SyncStatus.valueOf(syncStatusName!!))
            obj.favoriteCount = parcel.readInt()
            // Registers the finished post under its written key so that later references in the
            // same parcel return this instance.
            p.put(id, obj)
            return obj
        }
    }

    override fun describeContents(): Int {
        // No file descriptors are written.
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Starts a fresh identity collection for this top-level write, matching createFromParcel.
        write(forumPost_private, parcel, flags, IdentityCollection())
    }
}
