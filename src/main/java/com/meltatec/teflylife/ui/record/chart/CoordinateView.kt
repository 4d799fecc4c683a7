/*
 * Draws an age-based growth chart. It lays out a grid of month columns and value rows, labels the
 * x-axis with ages, and fills reference bands from a JSON range. Over these it draws a line of the
 * recorded heights or weights and a dashed "today" marker with an arrow tag. The grid geometry,
 * valueScale and ltr feed toChartPoint and setDays, so the setters, setFlag and setLTR must run
 * before loadRangeData, loadRecords and setDays. Both loaders set dataReady and post a redraw.
 * onDraw always draws the grid, labels and axis, and draws the bands, data and marker only once a
 * loader has run. Drawing the marker also sends a local "scroll_current" broadcast.
 */
package com.meltatec.teflylife.ui.record.chart

import android.content.Context
import android.content.Intent
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.os.Build
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.data.model.BabyRecord
import com.meltatec.teflylife.ui.common.Sex
import com.meltatec.teflylife.utils.StringUtils
import com.meltatec.teflylife.utils.TimeUtils
import com.onemenaapp.teflylife.R
import org.json.JSONArray

/**
 * Custom view whose size comes only from its own grid fields, not from the parent's measure specs;
 * when ltr is false every x position is mirrored against totalWidth.
 */
class CoordinateView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * Offsets in px of the plot area; startY (15dp by default) is the top margin added to every y.
     */
    var startX: Float
    var startY: Float
    /**
     * Pixel size of one column (one month of age) and one row; both are set from dp values.
     */
    private var columnLength: Float
    private var rowLength: Float
    /**
     * Number of columns (default 72) and rows (default 11); one x label is built per column.
     */
    private var columnCount: Int
    private var rowCount: Int
    /**
     * Cached grid size, recomputed by every column or row setter as count times length.
     */
    private var totalWidth: Float
    private var totalHeight: Float
    /**
     * Extra height below the axis that holds the x labels; it is part of the measured height.
     */
    var disT: Float

    /**
     * Data units per grid row: 15 while scaleFlag is true, 5 otherwise. For example, a value of 75
     * with scale 15 sits 5 rows above the axis.
     */
    private var valueScale: Float
    private var axisPaint: Paint
    private var xLabelPaint: Paint
    private var strokePaint: Paint
    private var gridPaint: Paint
    private var backgroundPaint: Paint
    private var pathPaint: Paint
    private var pointPaint: Paint
    private var todayLinePaint: Paint
    private var todayFillPaint: Paint
    private var todayTextPaint: TextPaint
    private var dataPathPaint: Paint
    private var birthTextPaint: TextPaint
    private var todayLinePath: Path
    private var dataPath: Path

    private var scaleFlag: Boolean = true //true 指高 false 指重

    /**
     * X of today's marker, computed by setDays.
     */
    private var currentX: Float = 0.toFloat()
    /**
     * Y of the record whose day equals days; 0 means no such record, and the marker then falls
     * back to todayBaseY.
     */
    private var todayPointY: Float = 0.toFloat()
    private var todayBaseY: Float
    var currentPointWidth: Float
    var dataPointWidth: Float // 每次数据记录点的宽

    var currentArrowOffset: Float //箭头指示尺寸

    var currentTextSize: Float
    private var ltr: Boolean
    //画x轴标签
    var xAxisTexts: MutableList<String>? = null
    private var dataPoints: MutableList<PointF>? = null
    /**
     * Today's age in days as passed to setDays; loadRecords compares record days with it.
     */
    private var days: Int = 0
    //时间轴生长曲线参数
    var paths: List<Path>
    var lowPointsList: List<MutableList<PointF>>
    var highPointsList: List<MutableList<PointF>>
    /**
     * Months of range data per band segment (20).
     */
    var pathLength: Int

    private fun updateScale() {
        valueScale = if (scaleFlag) 15f else 5f
    }

    /**
     * Rebuilds one label per column, choosing the formatter by ltr at the time of the call.
     */
    private fun initXAxisTexts() {
        xAxisTexts = mutableListOf<String>()
        for (i in 0 until columnCount) {
            xAxisTexts?.add(
                i, if (ltr) {
                    formatRecordAgeLabel(i)
                } else {
                    formatTimelineAgeLabel(i)
                }
            )
        }
    }

    /**
     * Gives a year label only at whole years, where index is a multiple of 12. Index 12 gives the
     * one-year string, 24 gives "2" with the years word, and 13, 0 or 132 fall through to the
     * month format.
     */
    private fun formatRecordAgeLabel(index: Int): String {
        val year = if (index % 12 == 0) {
            index / 12
        } else {
            0
        }
        if (year == 1) {
            return StringUtils.getString(R.string.timeline_record_1_year)
        }
        if (year in 2..10) {
            return StringUtils.getString(
                R.string.time_age_format_num_right,
                year,
                StringUtils.getString(R.string.timeline_record_years),
            )
        }
        return TimeUtils.formatMonthsRecord(index)
    }

    /**
     * Same rule as formatRecordAgeLabel but with its own strings: separate texts for 1 and 2
     * years, a formatted number for 3 to 10, and months otherwise.
     */
    private fun formatTimelineAgeLabel(index: Int): String {
        val year = if (index % 12 == 0) index / 12 else 0
        return when (year) {
            1 -> StringUtils.getString(R.string.timeline_age_one_year)
            2 -> StringUtils.getString(R.string.timeline_age_two_year)
            in 3..10 -> String.format(
                StringUtils.getString(
                    R.string.time_age_format_num_right,
                    year,
                    StringUtils.getString(R.string.timeline_age_in_3_to_10_year),
                )
            )
            else -> TimeUtils.formatMonthsAge(index)
        }
    }

    /**
     * Builds a dashed vertical line up from the axis. Each step draws r/4 then skips r/4 (r =
     * rowLength); with 11 rows the 20 dashes reach 10 rows up and leave the top row clear.
     */
    private fun buildTodayLine(x: Float) {
        todayLinePath.reset()
        todayLinePath.moveTo(x, totalHeight + startY)
        for (i in 1..(rowCount - 1) * 2) {
            todayLinePath.lineTo(x, totalHeight + startY - (i - 0.5f) * rowLength / 2)
            todayLinePath.moveTo(x, totalHeight + startY - (i) * rowLength / 2)
        }
    }

    /**
     * Strokes the polyline first so the dots of radius dataPointWidth are painted over it.
     */
    private fun drawDataPoints(canvas: Canvas?) {
        canvas?.drawPath(dataPath, dataPathPaint)

        dataPoints?.forEach() {
            canvas?.drawCircle(it.x, it.y, dataPointWidth, pointPaint)
        }
    }

    /**
     * Set by either loader; until then onDraw skips bands, data and the today marker.
     */
    private var dataReady = false

    /**
     * Draws the inner horizontal row lines; both ltr branches draw the same lines.
     */
    private fun drawGrid(canvas: Canvas?) {
        for (i in 1 until rowCount) {
            if (ltr) {
                canvas?.drawLine(
                    startX,
                    totalHeight + startY - i * rowLength,
                    totalWidth + startX,
                    totalHeight + startY - i * rowLength,
                    gridPaint
                )

            } else {
                canvas?.drawLine(
                    startX,
                    totalHeight + startY - i * rowLength,
                    totalWidth + startX,
                    totalHeight + startY - i * rowLength,
                    gridPaint
                )
            }
        }
        // Vertical lines run from the axis up to one row below the top, matching the empty top row
        // left by the dashed today line.
        for (j in 1 until columnCount) {
            canvas?.drawLine(
                startX + (j) * columnLength,
                totalHeight + startY,
                startX + j * columnLength,
                rowLength + startY,
                gridPaint
            )
        }
    }


    /**
     * Labels sit at column boundaries, disT - 10 px below the axis, with the birth text replacing
     * label 0. In RTL, label i goes to (columnCount - i) * columnLength and birth goes to
     * totalWidth.
     */
    private fun drawAxisLabels(canvas: Canvas?) {
        if (ltr) {
            for (i in 0 until columnCount) {
                if (i == 0) {
                    canvas?.drawText(
                        StringUtils.getString(R.string.birth),
                        0f,
                        totalHeight + startY + disT - 10,
                        birthTextPaint
                    )
                } else {
                    xAxisTexts?.get(i)?.run {
                        canvas?.drawText(
                            this,
                            i.times(columnLength),
                            totalHeight + startY + disT - 10,
                            xLabelPaint
                        )
                    }
                }
            }
            // Paints white over the bottom startY pixels left of startX.
            canvas?.drawRect(
                0f,
                height.minus(startY),
                startX,
                height.toFloat(),
                backgroundPaint
            )
        } else {
            for (i in 0 until columnCount) {
                if (i == 0) {
                    canvas?.drawText(
                        StringUtils.getString(R.string.birth),
                        totalWidth,
                        totalHeight + startY + disT - 10,
                        birthTextPaint
                    )
                } else {
                    xAxisTexts?.get(i)?.run {
                        canvas?.drawText(
                            this,
                            columnCount.minus(i).times(columnLength),
                            totalHeight + startY + disT - 10,
                            xLabelPaint
                        )
                    }
                }
            }
            canvas?.drawRect(
                0f,
                height.minus(startY),
                startX,
                height.toFloat(),
                backgroundPaint
            )
        }
    }

    /**
     * Uses the y of today's record when loadRecords found one, otherwise the fixed todayBaseY, so
     * the circle and tag still show without a record for today.
     */
    private fun drawTodayMarker(canvas: Canvas?) {
        canvas?.drawPath(todayLinePath, todayLinePaint)
        val indicatorY = if (todayPointY > 0) todayPointY else todayBaseY
        canvas?.drawCircle(currentX, indicatorY, currentPointWidth, todayFillPaint)
        canvas?.drawPath(buildArrowPath(indicatorY), todayFillPaint)
        if (ltr) {
            canvas?.drawText(
                StringUtils.getString(R.string.today),
                currentX + currentPointWidth * 2.7f,
                indicatorY + dpToPx(context, 3f),
                todayTextPaint
            )
        } else {
            canvas?.drawText(
                StringUtils.getString(R.string.today),
                currentX - 6 * currentPointWidth,
                indicatorY + dpToPx(context, 3f),
                todayTextPaint
            )
        }
        // Asks listeners to scroll so today sits five columns in; e.g. currentX 900 with
        // columnLength 90 sends 450. This is sent on every draw that has data.
        broadcastScroll(currentX - columnLength * 5)
    }

    /**
     * Order sets layering: grid, labels and axis at the back, then the bands, the data line and
     * today's marker on top.
     */
    override fun onDraw(canvas: Canvas?) {
        drawGrid(canvas)
        drawAxisLabels(canvas)
        drawHorizontalAxis(canvas)
        if (dataReady) {
            paths.forEach { items ->
                canvas?.drawPath(items, pathPaint)
            }
            drawDataPoints(canvas)
            drawTodayMarker(canvas)
        }
    }

    /**
     * Ignores both specs. Height = totalHeight + disT + startY, e.g. 330 + 20 + 15 = 365 px at
     * density 1 with the defaults.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(
            totalWidth.toInt(),
            totalHeight.plus(disT).plus(startY).toInt()
        )
    }

    /**
     * Axis line runs the full view width starting at startX.
     */
    private fun drawHorizontalAxis(canvas: Canvas?) {
        canvas?.drawLine(
            startX,
            totalHeight + startY,
            startX + width,
            totalHeight + startY,
            axisPaint
        )
    }

    /**
     * Also rebuilds the labels so their count matches columnCount.
     */
    fun setColumnCount(count: Int) {
        columnCount = count
        totalWidth = columnCount.times(columnLength)
        initXAxisTexts()
    }

    fun setRowCount(count: Int) {
        rowCount = count
        totalHeight = rowCount.times(rowLength)
    }

    /**
     * Length is given in dp and stored in px.
     */
    fun setColumnLength(length: Float) {
        columnLength = dpToPx(context, length)
        totalWidth = columnCount.times(columnLength)
    }

    fun setRowLength(length: Float) {
        rowLength = dpToPx(context, length)
        totalHeight = rowCount.times(rowLength)
    }

    /**
     * Changes the units per row; call it before loading data, because points already built are not
     * rescaled.
     */
    fun setFlag(flag: Boolean) {
        scaleFlag = flag
        updateScale()
    }

    /**
     * Replaces any earlier points and line. flag picks height or weight per record, independently
     * of scaleFlag. The first point starts the path; the height branch adds a zero-length segment
     * there while the weight branch only moves.
     */
    fun loadRecords(records: List<BabyRecord>, flag: Boolean) {
        dataPoints = mutableListOf()
        dataPath = Path()

        todayPointY = 0f
        records.forEach { r ->
            if (flag) {
                val p = toChartPoint(r.days, r.height)
                dataPoints?.add(p)
                if (dataPath.isEmpty) {
                    dataPath.moveTo(p.x, p.y)
                    dataPath.rLineTo(0f, 0f)
                } else {
                    dataPath.lineTo(p.x, p.y)
                }
                // Needs setDays first. If several records match today's day, the last one wins.
                if(r.days == days) {
                    todayPointY = p.y
                }
            } else {
                val p = toChartPoint(r.days, r.weight)
                dataPoints?.add(p)
                if (dataPath.isEmpty) {
                    dataPath.moveTo(p.x, p.y)
                    dataPath.rMoveTo(0f, 0f)
                } else {
                    dataPath.lineTo(p.x, p.y)
                }
                if(r.days == days) {
                    todayPointY = p.y
                }
            }
        }

        dataReady = true
        postInvalidate()
    }

    /**
     * Splits monthly range entries into segments of pathLength months: 72 / 20 + 1 = 4 segments.
     * range.length() must be at most 80 here, or a segment index runs past the lists. It must also
     * exceed 60, or a later segment stays empty and reading its [0] point throws.
     */
    fun loadRangeData(range: JSONArray, babyGender: Sex) {
        val points: Int = columnCount / pathLength + 1
        paths = (0 until points).map { Path() }
        lowPointsList = (0 until points).map { mutableListOf<PointF>() }
        highPointsList = (0 until points).map { mutableListOf<PointF>() }

        if (babyGender == Sex.boy) {
            // Boys read the "bl"/"bh" keys; any other sex reads "gl"/"gh". A missing or
            // non-numeric value makes toFloat throw.
            for (index in 0 until range.length()) {
                // Each segment after the first also gets the previous month, e.g. index 20 adds
                // month 19 then 20 to segment 1, so adjacent bands meet without a gap.
                if (index / pathLength > 0 && index % pathLength == 0) {
                    lowPointsList[(index / pathLength)].add(
                        toChartPoint(
                            TimeUtils.monthsToDays(index - 1),
                            range.optJSONObject(index - 1).optString("bl").toFloat()
                        )
                    )
                    highPointsList[(index / pathLength)].add(
                        toChartPoint(
                            TimeUtils.monthsToDays(index - 1),
                            range.optJSONObject(index - 1).optString("bh").toFloat()
                        )
                    )
                }
                lowPointsList[(index / pathLength)].add(
                    toChartPoint(
                        TimeUtils.monthsToDays(index),
                        range.optJSONObject(index).optString("bl").toFloat()
                    )
                )
                highPointsList[(index / pathLength)].add(
                    toChartPoint(
                        TimeUtils.monthsToDays(index),
                        range.optJSONObject(index).optString("bh").toFloat()
                    )
                )
            }
        } else {
            for (index in 0 until range.length()) {
                if (index / pathLength > 0 && index % pathLength == 0) {
                    lowPointsList[(index / pathLength)].add(
                        toChartPoint(
                            TimeUtils.monthsToDays(index - 1),
                            range.optJSONObject(index - 1).optString("gl").toFloat()
                        )
                    )
                    highPointsList[(index / pathLength)].add(
                        toChartPoint(
                            TimeUtils.monthsToDays(index - 1),
                            range.optJSONObject(index - 1).optString("gh").toFloat()
                        )
                    )
                }
                lowPointsList[(index / pathLength)].add(
                    toChartPoint(
                        TimeUtils.monthsToDays(index),
                        range.optJSONObject(index).optString("gl").toFloat()
                    )
                )
                highPointsList[(index / pathLength)].add(
                    toChartPoint(
                        TimeUtils.monthsToDays(index),
                        range.optJSONObject(index).optString("gh").toFloat()
                    )
                )
            }
        }
        // Outlines each band as one closed shape: down from the first high point to the first low
        // one, along the low curve, across to the last high point, back along the reversed high
        // curve, and back to the start. The fill then covers the area between the two curves.
        paths.forEachIndexed { index, path: Path ->
            val lowStartPoint = lowPointsList[index][0]
            val highStartPoint = highPointsList[index][0]
            path.moveTo(highStartPoint.x, highStartPoint.y)
            path.lineTo(lowStartPoint.x, lowStartPoint.y)
            appendLinePoints(lowPointsList[index], path)

            val highLastPoint = highPointsList[index][highPointsList[index].size - 1]
            path.lineTo(highLastPoint.x, highLastPoint.y)
            appendLinePoints(highPointsList[index].reversed(), path)

            path.lineTo(highPointsList[index][0].x, highPointsList[index][0].y)
            path.rLineTo(0f, 0f)
        }
        dataReady = true
        postInvalidate()
    }

    private fun appendLinePoints(points: List<PointF>, path: Path) {
        points.indices.forEach { index ->
            path.lineTo(points[index].x, points[index].y)
        }
    }

    /**
     * Each month is one column, and days % 30 adds the fraction of a column, so day 15 past a
     * month boundary adds half a column. The value is measured upward from the axis in rows of
     * valueScale units: 75 with scale 15 and rows of 90 px gives y = totalHeight - 450 + startY.
     */
    private fun toChartPoint(days: Int, value: Float): PointF {
        if (ltr) {
            return PointF(
                startX + TimeUtils.daysToMonths(days) * columnLength + days % 30 * columnLength / 30,
                totalHeight - value / valueScale * rowLength + startY
            )
        } else {
            // Mirrored x for right-to-left layouts.
            return PointF(
                totalWidth - (startX + TimeUtils.daysToMonths(days) * columnLength + days % 30 * columnLength / 30),
                totalHeight - value / valueScale * rowLength + startY
            )
        }
    }

    /**
     * Uses the same x formula as toChartPoint so the marker lines up with the plotted records. It
     * stores days for the next loadRecords but does not trigger a redraw itself.
     */
    fun setDays(day: Int) {
        days = day
        if (ltr) {
            currentX =
                TimeUtils.daysToMonths(day) * columnLength + startX + day % 30 * columnLength / 30
        } else {
            currentX = totalWidth - (startX + TimeUtils.daysToMonths(day) * columnLength + day % 30 * columnLength / 30)
        }
        buildTodayLine(currentX)
    }

    /**
     * Builds a tag shape pointing at the today circle: a tip 1.5 offsets from currentX, and a body
     * 2 offsets tall reaching out to 6 offsets, where the white "today" text is drawn. The RTL
     * branch mirrors it to the left.
     */
    private fun buildArrowPath(indicatorY: Float): Path {
        val arrowPath = Path()
        if (ltr) {
            arrowPath.moveTo(currentX + currentArrowOffset.times(1.5f), indicatorY)
            arrowPath.lineTo(
                currentX + currentArrowOffset.times(2.5f),
                indicatorY - currentArrowOffset
            )
            arrowPath.lineTo(
                currentX + currentArrowOffset.times(6f),
                indicatorY - currentArrowOffset
            )
            arrowPath.lineTo(
                currentX + currentArrowOffset.times(6f),
                indicatorY + currentArrowOffset
            )
            arrowPath.lineTo(
                currentX + currentArrowOffset.times(2.5f),
                indicatorY + currentArrowOffset
            )
        } else {
            arrowPath.moveTo(currentX - currentArrowOffset.times(1.5f), indicatorY)
            arrowPath.lineTo(
                currentX - currentArrowOffset.times(2.5f),
                indicatorY + currentArrowOffset
            )
            arrowPath.lineTo(
                currentX - currentArrowOffset.times(6f),
                indicatorY + currentArrowOffset
            )
            arrowPath.lineTo(
                currentX - currentArrowOffset.times(6f),
                indicatorY - currentArrowOffset
            )
            arrowPath.lineTo(
                currentX - currentArrowOffset.times(2.5f),
                indicatorY - currentArrowOffset
            )
        }
        arrowPath.close()
        return arrowPath
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers registered in this process get the
     * "transX" pixel offset.
     */
    private fun broadcastScroll(offset: Float) {
        val intent = Intent("scroll_current")
        intent.putExtra("transX", offset.toInt())
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
    }

    /**
     * Only stores the flag. The labels and text alignments chosen in init stay as they are until
     * setColumnCount rebuilds the labels.
     */
    fun setLTR(flag: Boolean) {
        ltr = flag
    }

    override fun layout(l: Int, t: Int, r: Int, b: Int) {
        // On API levels below 19 in RTL, the view is forced to span 0 to totalWidth, whatever
        // bounds it was given.
        if (Build.VERSION.SDK_INT < 19 && ltr.not()) {
            super.layout(0, t, totalWidth.toInt(), b)
        } else {
            super.layout(l, t, r, b)
        }
    }

    /**
     * Sets default geometry: 72 month columns and 11 rows of 30dp, with the 15dp top margin and
     * 20dp label strip.
     */
    init {
        startX = dpToPx(context, 0F)
        startY = dpToPx(context, 15F)
        columnLength = dpToPx(context, 30F)
        rowLength = dpToPx(context, 30F)
        columnCount = 72
        rowCount = 11
        totalWidth = columnCount.times(columnLength)
        totalHeight = rowCount.times(rowLength)
        disT = dpToPx(context, 20f)
        valueScale = 15f

        axisPaint = Paint().apply {
            color = Color.BLACK
            isAntiAlias = true
        }
        xLabelPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_c57b00)
            textSize = dpToPx(context, 9f)
            textAlign = Paint.Align.CENTER
            isAntiAlias = true
        }
        strokePaint = Paint().apply {
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(context, 1f)
            isAntiAlias = true
        }
        gridPaint = Paint().apply { color = Color.LTGRAY }
        backgroundPaint = Paint().apply {
            color = Color.WHITE
            style = Paint.Style.FILL
        }
        pathPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_c5e0ff_alpha)
            style = Paint.Style.FILL
            strokeJoin = Paint.Join.ROUND
            isAntiAlias = true
        }

        pointPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.colorAccentPast)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        todayLinePaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_og_43)
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(context, 2f)
        }
        dataPathPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.colorPrimaryPast)
            style = Paint.Style.STROKE
            strokeWidth = dpToPx(context, 1f)
            isAntiAlias = true
        }
        todayFillPaint = Paint().apply {
            color = ContextCompat.getColor(context, R.color.color_og_43)
            style = Paint.Style.FILL
            isAntiAlias = true
        }
        todayTextPaint = TextPaint().apply {
            color = Color.WHITE
            isAntiAlias = true
        }
        birthTextPaint = TextPaint().apply {
            color = ContextCompat.getColor(context, R.color.colorAccentPast)
            textSize = dpToPx(context, 9f)
            isAntiAlias = true
        }
        todayLinePath = Path()
        dataPath = Path()

        // Fallback marker height, fixed from the default grid; later row setters do not change it.
        todayBaseY = totalHeight - (rowLength * 0.8).toFloat()
        currentPointWidth = dpToPx(context, 5f)
        dataPointWidth = dpToPx(context, 5f)
        currentArrowOffset = dpToPx(context, 6f)
        currentTextSize = dpToPx(context, 8f)
        todayTextPaint.textSize = currentTextSize
        // In RTL the today text is left-aligned on the mirrored tag, and the birth label is
        // right-aligned so it ends at totalWidth.
        ltr = App.isLtr()
        if (ltr.not()) {
            todayTextPaint.textAlign = Paint.Align.LEFT
            birthTextPaint.textAlign = Paint.Align.RIGHT
        }

        initXAxisTexts()

        // Starts with no bands so a draw before loadRangeData has nothing to fill.
        paths = listOf<Path>()
        lowPointsList = listOf<MutableList<PointF>>()
        highPointsList = listOf<MutableList<PointF>>()
        pathLength = 20
    }
}
