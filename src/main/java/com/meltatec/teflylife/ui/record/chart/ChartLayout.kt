/*
 * Inflates the chart layout into itself and forwards configuration and data to the Y-axis view and
 * the coordinate view inside it. The constructor copies the grid sizes to both children once,
 * after inflation, so later changes to rowCount, columnCount, rowLength or columnLength do not
 * reach them. Setting flag updates both children, and setRecords passes the current flag along
 * with the records.
 */
package com.meltatec.teflylife.ui.record.chart

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.ui.recordt.chart.YAxisView
import com.onemenaapp.teflylife.R
import kotlinx.android.synthetic.main.layout_chart.view.*
import org.json.JSONArray

class ChartLayout : LinearLayout {
    var rowCount = 11
    var columnCount = 72
    var rowLength = 30f
    var columnLength = 30f
    /**
     * The initial true is written straight to the backing field, so this setter does not run
     * before the child views are inflated.
     */
    var flag = true
        set(value) {
            field = value
            yAxisView.setFlag(value)
            coordinateView.setFlag(value)
        }

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        View.inflate(context, R.layout.layout_chart, this)

        yAxisView.rowCount = rowCount
        yAxisView.rowLength = rowLength
        coordinateView.setRowCount(rowCount)
        coordinateView.setColumnCount(columnCount)
        coordinateView.setRowLength(rowLength)
        coordinateView.setColumnLength(columnLength)
    }

    fun bindData(array: JSONArray?, babyGender: Sex, days: Int) {
        coordinateView.setDays(days)
        // With a null array only the day count is updated and no range data is loaded.
        array?.let {
            coordinateView.loadRangeData(array, babyGender)
        }
    }

    /**
     * A plain setFlag would clash on the JVM with the setter generated for the flag property, so
     * this one is exported as applyFlag.
     */
    @JvmName("applyFlag")
    fun setFlag(value: Boolean) {
        flag = value
    }

    fun setAverageData(array: JSONArray?, babyGender: Sex, days: Int) = bindData(array, babyGender, days)

    fun setRecords(records: List<BabyRecord>) {
        coordinateView.loadRecords(records, flag)
    }
}
