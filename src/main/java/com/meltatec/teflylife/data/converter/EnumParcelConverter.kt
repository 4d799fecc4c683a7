/*
 * Parceler converter for Relation that stores the constant's name as a string and looks the
 * constant up again by that name.
 */
package com.meltatec.teflylife.data.converter

import android.os.Parcel
import android.text.TextUtils
import com.meltatec.teflylife.ui.common.Relation
import org.parceler.ParcelConverter

class EnumParcelConverter : ParcelConverter<Relation> {
    override fun toParcel(input: Relation?, dest: Parcel?) {
        dest?.writeString(input?.name)
    }

    override fun fromParcel(src: Parcel?): Relation? {
        var relation: Relation? = null
        if (src != null) {
            val str = src.readString()
            // Null or empty strings give null; a name that is not a Relation constant makes
            // valueOf throw IllegalArgumentException.
            if (!TextUtils.isEmpty(str) && str != null) {
                relation = Relation.valueOf(str)
            }
        }
        return relation
    }
}
