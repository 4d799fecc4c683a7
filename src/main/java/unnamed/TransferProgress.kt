package unnamed

/**
 * A media item's length (total), buffered percent and position (progress). Values are clamped on
 * write (percent to 0..100, progress to at least 0). A negative total is stored but reads back as 0.
 */
class TransferProgress(total: Long, percent: Int, progress: Long) {

    companion object {

    }

    private var total: Long = 0L
    private var progress: Long = 0L
    private var percent: Int = 0
    fun getProgress(): Long {
        return progress
    }

    fun getTotal(): Long {
        return Math.max(0L, total)
    }

    fun setProgress(progress: Long) {
        this.progress = Math.max(0L, progress)
    }

    fun setPercent(percent: Int) {
        this.percent = Math.min(100, Math.max(0, percent))
    }

    fun set(total: Long, percent: Int, progress: Long) {
        this.total = total
        setPercent(percent)
        setProgress(progress)
    }

    /**
     * This must stay below the property initializers, which run in order and would otherwise reset
     * the values to zero.
     */
    init {
        set(total, percent, progress)
    }
}

typealias MediaProgress = TransferProgress
