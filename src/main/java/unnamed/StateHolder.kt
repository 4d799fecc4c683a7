/*
 * Exposes a current TaskMode and a reset operation.
 */
package unnamed

interface StateHolder {



    fun getState(): TaskMode



    fun reset()
}
