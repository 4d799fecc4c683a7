/*
 * A three-part version whose parts, each 0 to 255, are packed into one int that drives equality,
 * hashing and ordering.
 */
package unnamed

class Version(
    private val major: Int,
    private val minor: Int,
    private val patch: Int
) : Comparable<Version> {

    private val code: Int = pack(major, minor, patch)


    // Packs the three components into one int so versions compare numerically
    private fun pack(major: Int, minor: Int, patch: Int): Int {
        require(!(major < 0 || 0xFF < major || minor < 0 || 0xFF < minor || patch < 0 || 0xFF < patch)) { "Version components are out of range: $major.$minor.$patch" }

        // Example: 1.3.60 gives 65536 + 768 + 60 = 66364.
        return major shl 16 or (minor shl 8) or patch
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Version) {
            return false
        }

        return code == other.code
    }

    override fun hashCode(): Int {
        return code
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    override fun compareTo(other: Version): Int {
        // Codes stay within 0 to 0xFFFFFF, so the subtraction cannot overflow; a negative result
        // means this version is older.
        return code - other.code
    }

    companion object {
        @JvmField
        val CURRENT = Version(1, 3, 60)
    }
}
