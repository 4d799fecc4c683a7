/*
 * Writes a Post to an Android Parcel and reads it back, using Parceler's IdentityCollection so
 * that an object seen twice in one graph is written once. Each object starts with an identity int.
 * Its fields follow only the first time that object appears. read must consume the fields in
 * exactly the order write produces them, so any new or reordered field has to change both methods
 * together.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import com.meltatec.teflylife.data.converter.CommentConverter
import com.meltatec.teflylife.data.converter.DateTimeConverter
import com.meltatec.teflylife.data.converter.NashImageConverter
import com.meltatec.teflylife.data.converter.NashVideoConverter
import com.meltatec.teflylife.data.converter.StringListConverter
import com.meltatec.teflylife.data.converter.UserConverter
import com.meltatec.teflylife.ui.video.bean.NashVideo
import com.meltatec.teflylife.ui.video.bean.`NashVideo$$Parcelable`
import io.realm.RealmList
import org.parceler.IdentityCollection
import org.parceler.ParcelWrapper
import org.parceler.ParcelerRuntimeException

class `Post$$Parcelable`(private val post: Post) : Parcelable, ParcelWrapper<Post> {
    override fun writeToParcel(dest: Parcel, flags: Int) {
        // Each top-level write starts with a fresh identity map, so identities are only shared
        // within one parcel.
        write(post, dest, flags, IdentityCollection())
    }

    override fun getParcel(): Post {
        return post
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField val CREATOR: Parcelable.Creator<`Post$$Parcelable`> = object : Parcelable.Creator<`Post$$Parcelable`> {
            override fun createFromParcel(`in`: Parcel): `Post$$Parcelable` {
                // Reading also starts with an empty map that matches the one used when writing.
                return `Post$$Parcelable`(read(`in`, IdentityCollection()))
            }

            override fun newArray(size: Int): Array<`Post$$Parcelable`?> {
                return arrayOfNulls(size)
            }
        }

        @JvmStatic
        fun read(`in`: Parcel, identityMap: IdentityCollection): Post {
            // The first int is the identity written by write. A known identity means only this int
            // was written, and the instance was already built earlier in the parcel.
            val identityHashCode = `in`.readInt()
            if (identityMap.containsKey(identityHashCode)) {
                // A reserved identity points to an instance whose construction has not finished.
                if (identityMap.isReserved(identityHashCode)) {
                    throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                } else {
                    return identityMap.get<Post>(identityHashCode)
                }
            } else {
                // The instance is registered before its fields are read, so nested reads that
                // point back to this post get the same object.
                val realIdentity: Int = identityMap.reserve()
                val instance = Post()
                identityMap.put(realIdentity, instance)
                // The order must match write exactly; a mismatch shifts every later read.
                instance.setBigEventTag(`in`.readString())
                instance.setPostVersion(`in`.readInt())
                instance.setImages(NashImageConverter().fromParcel(`in`) as RealmList<NashImage>?)
                instance.setComments(CommentConverter().fromParcel(`in`) as RealmList<Comment>?)
                instance.setKind(`in`.readString())
                // Booleans travel as ints, and only 1 reads as true.
                instance.setPregnancy(`in`.readInt() == 1)
                instance.setBabyUUID(`in`.readString())
                instance.setVideos(NashVideoConverter().fromParcel(`in`) as RealmList<NashVideo>?)
                instance.setPrivilege(`in`.readString())
                instance.setPrivilegeUsers(UserConverter().fromParcel(`in`) as List<User>?)
                instance.setGrowthRecord(`GrowthRecord$$Parcelable`.read(`in`, identityMap))
                instance.setUuid(`in`.readString())
                instance.setContent(`in`.readString())
                instance.setCreateAt(DateTimeConverter().fromParcel(`in`))
                instance.setTags(`Tags$$Parcelable`.read(`in`, identityMap))
                instance.setFirstTime(`in`.readInt() == 1)
                instance.setTimeLineDate(DateTimeConverter().fromParcel(`in`))
                instance.setCommentsCount(`in`.readInt())
                // setSingleVideo appends the video to the list that setVideos has just set.
                instance.setSingleVideo(`NashVideo$$Parcelable`.read(`in`, identityMap))
                instance.setBigEventTagId(`in`.readInt())
                instance.setId(`in`.readString())
                instance.setPrivilegeUserIds(StringListConverter().fromParcel(`in`) as RealmList<String>?)
                instance.setUser(`User$$Parcelable`.read(`in`, identityMap))
                // The name is required; a null or unknown string makes valueOf throw here.
                instance.setSyncStatus(SyncStatus.valueOf(`in`.readString()!!))
                // Also stores the instance under the identity written by the writer, so later
                // references in this parcel resolve to it.
                identityMap.put(identityHashCode, instance)
                return instance
            }
        }

        @JvmStatic
        fun write(instance: Post, dest: Parcel, flags: Int, identityMap: IdentityCollection) {
            // getKey returns -1 for an unseen instance. Otherwise only the identity int is
            // written.
            var identity = identityMap.getKey(instance)
            if (identity != -1) {
                dest.writeInt(identity)
            } else {
                identity = identityMap.put(instance)
                dest.writeInt(identity)
                dest.writeString(instance.getBigEventTag())
                dest.writeInt(instance.getPostVersion())
                NashImageConverter().toParcel(instance.getImages(), dest)
                CommentConverter().toParcel(instance.getComments(), dest)
                dest.writeString(instance.getKind())
                dest.writeInt(if (instance.isPregnancy()) 1 else 0)
                dest.writeString(instance.getBabyUUID())
                NashVideoConverter().toParcel(instance.getVideos(), dest)
                dest.writeString(instance.getPrivilege())
                UserConverter().toParcel(instance.getPrivilegeUsers(), dest)
                `GrowthRecord$$Parcelable`.write(instance.getGrowthRecord(), dest, flags, identityMap)
                dest.writeString(instance.getUuid())
                dest.writeString(instance.getContent())
                DateTimeConverter().toParcel(instance.getCreateAt(), dest)
                `Tags$$Parcelable`.write(instance.getTags(), dest, flags, identityMap)
                dest.writeInt(if (instance.isFirstTime()) 1 else 0)
                DateTimeConverter().toParcel(instance.getTimeLineDate(), dest)
                dest.writeInt(instance.getCommentsCount())
                `NashVideo$$Parcelable`.write(instance.getSingleVideo(), dest, flags, identityMap)
                dest.writeInt(instance.getBigEventTagId())
                dest.writeString(instance.getId())
                StringListConverter().toParcel(instance.getPrivilegeUserIds(), dest)
                `User$$Parcelable`.write(instance.getUser(), dest, flags, identityMap)
                // getSyncStatus throws if the post has no stored status, so such a post cannot be
                // written.
                dest.writeString(instance.getSyncStatus().name)
            }
        }

    }
}
