/*
 * Lets an ArticleComment cross a Parcel while keeping object identity. The write and read
 * functions walk the comment, its nested comment list and its Baby and User objects in one fixed
 * order. They share an IdentityCollection, so an instance already seen is sent once and afterwards
 * appears only as its id. Each top-level write and each CREATOR read starts a fresh collection.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import java.util.ArrayList
import java.util.Date
import org.parceler.IdentityCollection
import org.parceler.ParcelerRuntimeException
import org.parceler.ParcelWrapper

class `ArticleComment$$Parcelable`(private var articleComment: ArticleComment) : Parcelable,
    ParcelWrapper<ArticleComment> {

    override fun writeToParcel(parcel: Parcel, flags: Int) = write(articleComment, parcel, flags, IdentityCollection())

    override fun getParcel() = articleComment

    override fun describeContents() = 0

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<`ArticleComment$$Parcelable`> =
            object : Parcelable.Creator<`ArticleComment$$Parcelable`> {
                override fun createFromParcel(parcel: Parcel): `ArticleComment$$Parcelable` =
                    `ArticleComment$$Parcelable`(read(parcel, IdentityCollection()))

                override fun newArray(size: Int): Array<`ArticleComment$$Parcelable`?> = arrayOfNulls(size)
            }

        @JvmStatic
        fun read(parcel: Parcel, p: IdentityCollection): ArticleComment {
            // A known id refers to an instance that was already read
            val id: Int = parcel.readInt().let {
                // An id already in the collection is a back reference. If the collection still
                // marks it as reserved, reading throws instead of returning it.
                if (p.containsKey(it)) {
                    if (p.isReserved(it)) {
                        throw ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.")
                    }
                    return p.get(it) as ArticleComment
                }
                it
            }
            // The empty instance is registered before its fields are read, so nested comments that
            // point back to it resolve to this same object.
            val offer = p.reserve()
            val wrapper = ArticleComment()
            p.put(offer, wrapper)

            // A negative size stands for a null list
            wrapper.comments = (parcel.readInt()).let {
                // Nested comments recurse with the same collection. Example: a size of 2 reads two
                // comments, and a size of -1 leaves comments null.
                if (it < 0) null else ArrayList<ArticleComment>(it).apply { repeat(it) { add(read(parcel, p)) } }
            }

            wrapper.baby = (`Baby$$Parcelable`.read(parcel, p))

            wrapper.likeCount = (parcel.readInt())

            wrapper.id = (parcel.readString())

            wrapper.isHot = ((parcel.readInt()).let { 1 == it })

            wrapper.user = (`User$$Parcelable`.read(parcel, p))

            wrapper.targetUser = (`User$$Parcelable`.read(parcel, p))

            wrapper.extraType = (parcel.readInt())

            wrapper.content = (parcel.readString())

            wrapper.liked = ((parcel.readInt()).let { 1 == it })

            wrapper.createAt = (parcel.readSerializable() as Date?)

            // Binds the id read from the Parcel to the finished object so that later back
            // references find it.
            p.put(id, wrapper)
            return wrapper
        }

        @JvmStatic
        fun write(wrapper: ArticleComment, parcel: Parcel, flags: Int, p: IdentityCollection) {
            // Example: writing comment A whose list is [B, A] writes A's new id, the size 2, then
            // B in full, then only A's id, which stops endless recursion.
            val id = p.getKey(wrapper)
            if (id != -1) {
                parcel.writeInt(id)
                return
            }
            parcel.writeInt(p.put(wrapper))

            // From here on the fields must follow the order read uses: list, baby, likeCount, id,
            // isHot, user, targetUser, extraType, content, liked, createAt.
            wrapper.comments.apply {
                if (this == null) {
                    parcel.writeInt(-1)
                } else {
                    parcel.writeInt(this.size)
                    for (item in this) {
                        write(item, parcel, flags, p)
                    }
                }
            }
            `Baby$$Parcelable`.write(wrapper.baby, parcel, flags, p)
            parcel.writeInt(wrapper.likeCount)
            parcel.writeString(wrapper.id)
            parcel.writeInt(wrapper.isHot.let { if (it) 1 else 0 })
            `User$$Parcelable`.write(wrapper.user, parcel, flags, p)
            `User$$Parcelable`.write(wrapper.targetUser, parcel, flags, p)
            parcel.writeInt(wrapper.extraType)
            parcel.writeString(wrapper.content)
            parcel.writeInt(wrapper.liked.let { if (it) 1 else 0 })
            parcel.writeSerializable(wrapper.createAt)
        }
    }
}
