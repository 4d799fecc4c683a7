/*
 * Orders image items newest date first by swapping compareValues' arguments.
 */
package com.meltatec.teflylife.ui.imageselector

import unnamed.ImageItem

class DateDescComparator<T> : Comparator<T> {

    override fun compare(o: T, o1: T): Int {
        return compareValues((o1 as ImageItem).date, (o as ImageItem).date)
    }
}
