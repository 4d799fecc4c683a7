/*
 * Search keyword entry whose view kind is kept as a KeywordsViewType ordinal, made through
 * createKeywords or from a Parcel. The parcel carries id, value, type and showDivider in that
 * order; viewSpan is not written, so a parceled copy always gets the default 1.
 */
package com.meltatec.teflylife.data.model

import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.Keep

@Keep
class KeyWords : Parcelable {
    var id: String? = null
    /**
     * Transient, so Gson skips it, and entries parsed from JSON keep 0, which type() maps to
     * HotKeyword.
     */
    @Transient
    private var type: Int = 0
    var value: String? = null
    var viewSpan: Int = 1
    var showDivider: Boolean = true


    companion object {
        fun createKeywords(id: String?, value: String?, type: KeywordsViewType, showDivider: Boolean): KeyWords {
            return KeyWords(id, value, type.ordinal, showDivider)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<KeyWords> = object : Parcelable.Creator<KeyWords> {
            override fun createFromParcel(source: Parcel): KeyWords {
                return KeyWords(source)
            }

            override fun newArray(size: Int): Array<KeyWords?> {
                return arrayOfNulls(size)
            }

        }
    }

    /**
     * Finds the constant whose ordinal equals the stored int by scanning all values, e.g. 2 gives
     * HotTitle; an int with no constant, such as 7, gives null.
     */
    fun type(): KeywordsViewType? {
        val enumValues = KeywordsViewType.values()
        for (t in enumValues) {
            if (t.ordinal == type) {
                return t
            }
        }
        return null
    }

    private constructor(id: String?, value: String?, type: Int, showDivider: Boolean) {
        this.id = id
        this.type = type
        this.value = value
        this.showDivider = showDivider
    }

    /**
     * Reads in write order; showDivider is true only when the stored int is 1.
     */
    constructor(source: Parcel) {
        this.id = source.readString()
        this.value = source.readString()
        this.type = source.readInt()
        this.showDivider = 1 == source.readInt()
    }

    override fun describeContents(): Int {
        return 0;
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(this.id )
        dest.writeString(this.value)
        dest.writeInt(this.type)
        dest.writeInt((if(showDivider) 1 else 0 ))
    }

}
