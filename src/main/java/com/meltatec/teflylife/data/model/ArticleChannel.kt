/*
 * Describes an article channel read from JSON and carried through a Parcel as its four strings in
 * declaration order. Its path string is parsed as an Android Uri, so findPath and findQuery split
 * it into the path part and the query parameters.
 */
package com.meltatec.teflylife.data.model

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import java.util.HashMap
import com.google.gson.annotations.SerializedName

data class ArticleChannel(
    @SerializedName("id")
    val id: String?,
    @SerializedName("name")
    val name: String?,
    @SerializedName("path")
    val path: String?,
    @SerializedName("kind")
    val kind: String?
) : Parcelable {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        with(dest) {
            writeString(id)
            writeString(name)
            writeString(path)
            writeString(kind)
        }
    }

    fun findPath(): String {
        // Example: the path "/articles?tag=3" gives "/articles". When the Uri has no encoded path,
        // the whole path string is returned.
        val uri = Uri.parse(path ?: return path.toString())
        return uri.encodedPath ?: path.toString()
    }

    /**
     * Returns null for a null path. For "/list?tag=3&page=2" it gives {tag=3, page=2}, and a name
     * repeated in the query keeps only its first value.
     */
    fun findQuery(): MutableMap<String, String>? {
        val uri = Uri.parse(path ?: return null)
        val names = uri.queryParameterNames
        if (names != null) {
            val maybe = HashMap<String, String>()
            names.forEach {
                uri.getQueryParameter(it)?.let { value ->
                    maybe[it] = value
                }
            }
            return maybe
        }
        return null
    }

    @Suppress("unused")
    constructor(source: Parcel) : this(
        source.readString(),
        source.readString(),
        source.readString(),
        source.readString()

    )

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<ArticleChannel> = object : Parcelable.Creator<ArticleChannel> {
            override fun createFromParcel(source: Parcel): ArticleChannel {
                return ArticleChannel(source)
            }

            override fun newArray(size: Int): Array<ArticleChannel?> {
                return arrayOfNulls(size)
            }
        }
    }
}
