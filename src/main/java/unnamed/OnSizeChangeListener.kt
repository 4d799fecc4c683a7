/*
 * Callback interface that receives a width and height pair through onChanged.
 */
package unnamed

interface OnSizeChangeListener {
    fun onChanged(width: Int, height: Int)
}
