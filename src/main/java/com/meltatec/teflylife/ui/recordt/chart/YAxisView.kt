/*
 * Draws a vertical axis line, a unit title and evenly spaced tick labels, mirroring their
 * placement when the layout is right-to-left. The labels and title come from refreshAxis, which
 * fills yAxis with rowCount multiples of 15 for height or 5 for weight; setFlag picks between the
 * two. Until setFlag or refreshAxis runs, the list is empty and the title blank, so only the axis
 * line is drawn. Sizes are set in dp in the constructor and kept in pixels, and onMeasure uses
 * them to size the view for wrap_content.
 */
package com.meltatec.teflylife.ui.recordt.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.meltatec.teflylife.App
import com.meltatec.teflylife.base.dpToPx
import com.meltatec.teflylife.utils.StringUtils
import com.onemenaapp.teflylife.R

class YAxisView : View {
    // 行数
    var rowCount = 11
    // 行间高度
    var rowLength = 0f
    set(b) {
        // Converts the dp value it is given into pixels, so reading rowLength returns pixels, and
        // assigning a value that is already in pixels converts it a second time.
        field = dpToPx(context, b)
    }
    // 画边框X
    var offsetBoardX = 0f
    // 画边框Y
    var offsetBoardY = 0f

    // Y刻度 左边距
    var offsetX = 0f


    var scaleTextSize = 0f
    var titleTextSize = 0f
    //画笔宽度
    var axisWidth = 0f
    //Y 轴
    var axisPaint = Paint()

    // 刻度文字
    var scalePaint = Paint()
    // Y轴标题
    var titlePaint = TextPaint()


    lateinit var titleLayout: StaticLayout
    var titleY: String = ""
        get() = field
        set(value) {
            field = value
            // Every assignment rebuilds the layout, wrapping the title at 300 pixels.
            titleLayout = StaticLayout(field, titlePaint, 300, Layout.Alignment.ALIGN_NORMAL, 1F, 1F, true)
        }


    /**
     * y轴的刻度数据 单位(cm kg 等)
     */
    var yAxis: MutableList<String>? = mutableListOf()

    // 身高为true or 体重为false
    var forHeight = true
    /**
     * Read only once at construction, so later direction changes do not move the axis.
     */
    var isLTR = App.isLtr()

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        rowLength = 30f
        offsetBoardX = dpToPx(context, 25f)
        offsetBoardY = dpToPx(context, 15f)
        offsetX = dpToPx(context, 5f)
        scaleTextSize = dpToPx(context, 10f)
        titleTextSize = dpToPx(context, 13f)
        axisWidth = dpToPx(context, 2f)
        scalePaint.isAntiAlias = true
        scalePaint.textSize = scaleTextSize
        scalePaint.style = Paint.Style.STROKE
        if (isLTR) {
            // Right-aligned labels end at offsetBoardX minus axisWidth, just left of the axis; in
            // right-to-left mode they are left-aligned and start at axisWidth, right of the line
            // at x = 0.
            scalePaint.textAlign = Paint.Align.RIGHT
        } else {
            scalePaint.textAlign = Paint.Align.LEFT
        }

        titlePaint.color = ContextCompat.getColor(context, R.color.colorAccentPast)
        titlePaint.isAntiAlias = true
        titlePaint.textSize = titleTextSize
        axisPaint.color = Color.BLACK
        axisPaint.isAntiAlias = true
        axisPaint.strokeWidth = axisWidth
        // The empty placeholder lets onDraw run before any title is set, because the titleY
        // initializer bypasses the setter and would leave titleLayout uninitialized.
        titleLayout = StaticLayout("", titlePaint, 300, Layout.Alignment.ALIGN_NORMAL, 1F, 1F, true)
    }

    override fun onDraw(canvas: Canvas?) {

        if (isLTR) {
            // The line runs from the bottom edge up to offsetBoardY plus one row, so it stops one
            // row below the top margin.
            canvas?.drawLine(offsetBoardX, height.toFloat(), offsetBoardX, offsetBoardY + rowLength, axisPaint)

            canvas?.save()
            canvas?.translate(offsetX, axisWidth + dpToPx(context, 5F))
            titleLayout.draw(canvas)
            canvas?.restore()

            if (!yAxis.isNullOrEmpty()) {
                for (i in 0 until rowCount) {
                    val value = yAxis?.get(i) ?: continue
                    // Label i sits with its baseline at height minus i times rowLength, so label 0
                    // is on the bottom edge; with 11 rows of 30 dp, label 10 is 300 dp above it.
                    canvas?.drawText(value, offsetBoardX - axisWidth, height - i * rowLength, scalePaint)
                }
            }
        } else {
// 左边Y轴
            canvas?.drawLine(0F, height.toFloat(), 0F, offsetBoardY + rowLength, axisPaint)
            // Y轴刻度标题
            canvas?.save()
            canvas?.translate(0F, axisWidth + dpToPx(context, 5F))
            titleLayout.draw(canvas)
            canvas?.restore()
            //Y 轴刻度
            if (!yAxis.isNullOrEmpty()) {
                for (i in 0 until rowCount) {
                    val value = yAxis?.get(i) ?: continue
                    canvas?.drawText(value, axisWidth, height - i * rowLength, scalePaint)
                }
            }
        }

    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val mHeightMode = MeasureSpec.getMode(heightMeasureSpec)
        val mWidthMode = MeasureSpec.getMode(widthMeasureSpec)

        // 解析/获取 测量规则的模式和大小
        // 1. 模式
        // a. MeasureSpec.AT_MOST ：wrap_content
        // b. MeasureSpec.EXACTLY : match_parent、具体数值
        // c. MeasureSpec.Unspecified :父控件对于子控件不施加任何束缚，子控件可以得到任意需要的大小
        // 2. 大小：父容器的内部尺寸mHeightSize
        val mHeightSize = MeasureSpec.getSize(heightMeasureSpec)
        val mWidthSize = MeasureSpec.getSize(widthMeasureSpec)
        // 如果高度宽度为wrap_content
        val mHeight = if (mHeightMode == MeasureSpec.AT_MOST) (rowLength * rowCount + offsetBoardY).toInt() else mHeightSize
        // 如果高度宽度为wrap_content
        val mWidth = if (mWidthMode == MeasureSpec.AT_MOST) offsetBoardX.toInt() else mWidthSize
        // 通过Viewview中的setMeasuredDimension（）设置该控件的最终大小
        // 虽然下面的代码是设置最终的控件大小，但是在onMeasure(）中实现设置wrap_content功能，还是需要对warp_content情况进行处理
        // 即：判断View 在 xml里的宽&高是否设置为 wrap_content
        setMeasuredDimension(mWidth, mHeight)
    }

    /**
     * 设置身高体重，并刷新Y轴
     */
    fun setFlag(flag: Boolean) {
        forHeight = flag
        refreshAxis()
    }

    /**
     * 修改Y轴的数据
     */
    fun refreshAxis() {
        // Clearing first stops repeated calls from adding a second set of labels, and inserting at
        // index i into the emptied list appends in order.
        yAxis?.clear()

        if (forHeight) {
            titleY = StringUtils.getString(R.string.cm)
            for (i in 0..rowCount - 1) {
                // With 11 rows this gives 0, 15 and so on up to 150.
                yAxis?.add(i, (i * 15).toString())
            }

        } else {
            titleY = StringUtils.getString(R.string.kg)
            for (i in 0..rowCount - 1) {
                // With 11 rows this gives 0, 5 and so on up to 50.
                yAxis?.add(i, (i * 5).toString())
            }

        }
        // postInvalidate requests a redraw and can be called from a thread other than the UI
        // thread.
        postInvalidate()

    }

}
