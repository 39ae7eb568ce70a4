package com.selmemex.mobilesdk.util

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * TextView that shrinks its text to fit its width
 */
@SuppressLint("AppCompatCustomView")
class AutoFitTextView : TextView {

    /* smallest text size, in sp, that autoFit() shrinks the text to */
    private var minTextSizeSp: Int = 6
    /**
     * Called from autoFit() on every layout pass, whether or not the size changed.
     */
    private var notifyListener: (() -> Unit)? = null

    /**
     * Override onLayout to call the autoFit() function which handles the auto fitting of text
     * in the text view.
     */
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Runs after super.onLayout so that width and padding hold this layout pass's final
        // values.
        autoFit()
    }

    fun setNotifyListener(unit: () -> Unit) {
        notifyListener = unit
    }

    constructor(context: Context?) : super(context)
    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context?, attrs: AttributeSet?, defStyle: Int) : super(
        context,
        attrs,
        defStyle
    )

    fun setPixelTextSize(textSizeInPx: Float) {
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSizeInPx
        )
    }

    /**
     * Function that auto fit the font size of the text inside a TextView element by shrinking the
     * font size repeatedly until the text fits in the TextView box.
     */
    private fun autoFit() {
        /* get the text */
        val str = text.toString()

        /**
         * Get the non-padding space of the TextView element.
         */
        val horizontalPaddingSum = paddingLeft + paddingRight
        // One extra pixel is subtracted, so the text must measure strictly below width minus
        // padding minus one to stop shrinking.
        val nonPaddingWidth: Int = width - horizontalPaddingSum - 1

        /* get the smallest allowed text size, in pixels */
        val minTextSize = minTextSizeSp * context.resources.displayMetrics.scaledDensity

        /** Store the initial text size as text size */
        var textSize: Float = this.textSize

        /** Copy the view's paint, with its typeface, for measuring the width of the text */
        val paint = Paint(this.paint)

        /**
         * Assign text size to paint object.
         */
        paint.textSize = textSize

        /**
         * Measure text width.
         */
        var newLineWidth: Float = paint.measureText(str)

        /** Shrink the text while it is wider than the available space */
        while (nonPaddingWidth < newLineWidth) {
            // Shrinks one pixel per step down to the floor. For example, with scaledDensity 2 the
            // floor is 6 * 2 = 12 px, so a 40 px size can take up to 28 steps.
            if (minTextSize < textSize) {
                textSize--
                paint.textSize = textSize
                newLineWidth = paint.measureText(str)
            } else {
                textSize = minTextSize
                break
            }
        }

        // Invoked before the new size below is applied.
        notifyListener?.invoke()

        // Always applies the last measured size in pixels, so this call sets the final size on
        // every path through the loop.
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            textSize,
        )
    }
}
