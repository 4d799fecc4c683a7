/*
 * Holds a playlist item together with flags for whether items come before and after it.
 * currentItem is just another name for item, and equals, hashCode and toString use all three
 * fields.
 */
package unnamed

import com.devbrackets.android.playlistcore.api.PlaylistItem

class PlaylistItemChange<out T : PlaylistItem>(val item: T?, val hasPrevious: Boolean, val hasNext: Boolean) {

  val currentItem: T? get() = item

  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other is PlaylistItemChange<*>) {
      if (item != other.item) return false
      if (hasPrevious != other.hasPrevious) return false
      if (hasNext != other.hasNext) return false
      return true
    }
    return false
  }

  override fun hashCode(): Int {
    // A null item hashes as 0, and each flag then adds 1 or 0 after multiplying by 31.
    var result = item?.hashCode() ?: 0
    result = 31 * result + if (hasPrevious) 1 else 0
    result = 31 * result + if (hasNext) 1 else 0
    return result
  }

  override fun toString(): String {
    return "PlaylistItemChange(currentItem=$item, hasPrevious=$hasPrevious, hasNext=$hasNext)"
  }
}
