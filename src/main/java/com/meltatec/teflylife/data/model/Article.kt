/*
 * Models one article read from JSON through Gson key names and passed between Android components
 * through a Parcel. writeToParcel and the Parcel constructor must keep the same field order,
 * because a Parcel holds no field names. The class also acts as an item in baby pages and weekly
 * lists. The update extension copies the counters and the favorite flag from a fresher copy onto
 * an existing instance and leaves the other fields alone.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep
import com.meltatec.teflylife.ui.baby.data.BabyPageItem
import com.meltatec.teflylife.ui.pregnancy.weekly.WeeklyListItem
import java.util.Date
import unnamed.AdLoader
import com.google.gson.annotations.SerializedName

@Keep
open class Article(
    var id: String? = null,
    var title: String? = null,
    var description: String? = null,
    @SerializedName("view_count")
    var viewCount: Int = 0,
    var kind: String? = null,
    var file: String? = null,
    var thumb: String? = null,
    @SerializedName("comment_count")
    var commentCount: Int = 0,
    @SerializedName("favorite_count")
    var favoriteCount: Int = 0,
    @SerializedName("created_at")
    var createdAt: Date? = null,
    @SerializedName("tags")
    var tags: List<Tag>? = null,
    var favorited: Boolean = false
) : Parcelable, BabyPageItem, WeeklyListItem {

    /**
     * Held only in memory: writeToParcel skips it, so an Article rebuilt from a Parcel always
     * starts with it null.
     */
    var omNativeAdPlaceHolder: AdLoader.AdViewModel? = null

    override fun getType() = BabyPageItem.TYPES2.articleType

    override fun getListType() = WeeklyListItem.contentType

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) = with(dest) {
        writeString(id)
        writeString(title)
        writeString(description)
        writeInt(viewCount)
        writeString(kind)
        writeString(file)
        writeString(thumb)
        writeInt(commentCount)
        writeInt(favoriteCount)
        // The Date goes through Java serialization, and a null createdAt reads back as null.
        writeSerializable(createdAt)
        writeTypedList(tags)
        // The Boolean is stored as 1 or 0, and the constructor maps only 1 back to true.
        writeInt((if (favorited) 1 else 0))
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them: three strings, an Int, three
     * strings, two Ints, the Date, the tag list, then the flag.
     */
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readString(),
        source.readString(),
        source.readString(),
        source.readInt(),
        source.readInt(),
        source.readSerializable() as java.util.Date?,
        source.createTypedArrayList(Tag.CREATOR),
        1 == source.readInt()
    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Article> = object : Parcelable.Creator<Article> {
            override fun createFromParcel(source: Parcel): Article {
                return Article(source)
            }

            override fun newArray(size: Int): Array<Article?> {
                return arrayOfNulls(size)
            }
        }
    }
}

fun Article.update(article: Article) {
    viewCount = article.viewCount
    commentCount = article.commentCount
    favoriteCount = article.favoriteCount
    favorited = article.favorited
}
