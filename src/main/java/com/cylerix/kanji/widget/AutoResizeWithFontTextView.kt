package com.cylerix.kanji.widget

import android.content.Context
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.TextView

/**
 * A custom-font TextView that shrinks its text in 2px steps until it fits, down to minTextSize,
 * optionally ending it with an ellipsis.
 */
open class AutoResizeWithFontTextView(context: Context, attrs: AttributeSet?, defStyle: Int)
    : TextViewCustomFont(context, attrs) {

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : this(context, attrs, 0)

    /**
     * Returns the minimum size (in pixels) of the text.
     */
    /**
     * Set the minimum text size to the given value, interpreted as pixels.
     */
    var minTextSize: Float = MIN_TEXT_SIZE
        set(value) {
            field = value
            // Requests layout; onLayout resizes only if the bounds changed or a resize is already
            // pending.
            requestLayout()
            invalidate()
        }
    /**
     * These match TextView's default spacing until setLineSpacing is called.
     */
    private var mSpacingMult = 1.0f
    private var mSpacingAdd = 0.0f
    /**
     * Whether ellipsis ('...' characters) will be added to the end of the text
     * when the text cannot fit in the available space.
     */
    var addEllipsis = true
    /**
     * Returns the maximum size (in pixels) of the text.
     */
    /**
     * Set the maximum text size to the given value, interpreted as pixels.
     */
    var maxTextSize: Float
        get() = mMaxTextSize
        set(value) {
            mMaxTextSize = value
            requestLayout()
            invalidate()
        }
    /**
     * The text size before it was scaled.
     */
    private var mTextSize: Float = textSize
    /**
     * A value of 0 means no maximum; resetTextSize sets it to the current base size.
     */
    private var mMaxTextSize: Float = 0.toFloat()
    /**
     * Set by text or size changes and cleared only when resizeText runs to the end.
     */
    private var mNeedsResize = false
    private var mTextResizeListener: OnTextResizeListener? = null
    /**
     * When text changes, set the force resize flag to true and reset the text
     * size.
     */
    override fun onTextChanged(text: CharSequence, start: Int, before: Int, after: Int) {
        // Restoring the base size first means new text is measured from that size, not from an
        // earlier shrink.
        mNeedsResize = true
        resetTextSize()
    }

    /**
     * If the text view size changed, set the force resize flag to true
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        // Only a real size change flags a resize; the next onLayout does the work.
        if (w != oldw || h != oldh) {
            mNeedsResize = true
        }
    }

    /**
     * Register a listener that is notified after the text has been resized.
     *
     * @param listener The listener to notify
     */
    fun setOnResizeListener(listener: OnTextResizeListener) {
        mTextResizeListener = listener
    }

    /**
     * Set the TextView's text size to the given value, interpreted as scaled
     * pixels. If the text is too large, the text size may be automatically
     * reduced.
     *
     * @param size   The scaled pixel size.
     * @attr ref android.R.styleable#TextView_textSize
     */
    override fun setTextSize(size: Float) {
        super.setTextSize(size)
        // textSize reads back in pixels after the super call converts units, so mTextSize is
        // stored in pixels.
        mTextSize = textSize
    }

    /**
     * Set the TextView's text size to the value specific by an
     * TypedValue. If the text is too large, the text size may be
     * automatically reduced. 
     *
     * @param unit   The units the value must be given in.
     * @param size   The size of the text expressed in the units specified
     */
    override fun setTextSize(unit: Int, size: Float) {
        // resizeText sizes the text through super, so mTextSize keeps the size set from outside.
        super.setTextSize(unit, size)
        mTextSize = textSize
    }

    /**
     * Set the line spacing to the given values.
     *
     * @param add  The value to add to the line spacing.
     * @param mult The value to multiply the line spacing by.
     * @attr ref android.R.styleable#TextView_lineSpacingExtra
     */
    override fun setLineSpacing(add: Float, mult: Float) {
        super.setLineSpacing(add, mult)
        // Stored so off-screen StaticLayout measurements use the same spacing as the view.
        mSpacingMult = mult
        mSpacingAdd = add
    }

    /**
     * Reset the text to the original size
     */
    fun resetTextSize() {
        // Skipped when mTextSize is not positive. Otherwise the base size also becomes the
        // maximum.
        if (mTextSize > 0) {
            super.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
            mMaxTextSize = mTextSize
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        if (changed || mNeedsResize) {
            // The available area is the bounds minus compound padding, which includes any compound
            // drawables.
            resizeText(right - left - compoundPaddingLeft - compoundPaddingRight,
                    bottom - top - compoundPaddingBottom - compoundPaddingTop)
        }
        // This runs after resizing so the layout uses the new text size.
        super.onLayout(changed, left, top, right, bottom)
    }

    /**
     * Resize the text size with default width and height
     */
    fun resizeText() {
        // This uses plain padding, unlike onLayout, which subtracts compound padding.
        val height = height - paddingBottom - paddingTop
        val width = width - paddingLeft - paddingRight
        resizeText(width, height)
    }

    /**
     * Resize the text size with specified width and height
     *
     * @param width
     * @param height
     */
    fun resizeText(width: Int, height: Int) {
        val text = text
        // Do not resize if the view does not have dimensions or there is no
        // text or if mTextSize has not been initialized
        if (text == null || text.isEmpty()
                || height <= 0 || width <= 0 || mTextSize == 0f) {
            return
        }
        val method = transformationMethod

        // The text is measured as it will be drawn, after any transformation such as all caps.
        val tmpText = (if (method == null) text else method!!.getTransformation(text, this))!!

        // Get the text view's paint object
        val textPaint = paint

        // Store the current text size
        val oldTextSize = textPaint.textSize

        // If there is a max text size set, use the lesser of that and the default text size
        var targetTextSize = if (mMaxTextSize > 0)
            // Example: mTextSize 40 and mMaxTextSize 30 give 30; with mMaxTextSize 0 the size is
            // 40.
            Math.min(mTextSize, mMaxTextSize)
        else
            mTextSize

        // Get the required text height
        var textHeight = getTextHeight(tmpText, textPaint, width,
                targetTextSize)

        // Until we either fit within our text view or we had reached our min
        // text size, incrementally try smaller sizes
        while (textHeight > height && targetTextSize > minTextSize) {
            // Example: starting at 13 with a minimum of 10, this tries 11 and then 10, clamped at
            // the minimum.
            targetTextSize = Math.max(targetTextSize - 2, minTextSize)
            textHeight = getTextHeight(tmpText, textPaint, width,
                    targetTextSize)
        }

        // If we had reached our minimum text size and still don't fit, append
        // an ellipsis
        if (addEllipsis && targetTextSize == minTextSize
                && textHeight > height) {
            // Draw using a static layout
            val staticLayout = StaticLayout(tmpText, TextPaint(
                    textPaint), width, Layout.Alignment.ALIGN_NORMAL,
                    mSpacingMult, mSpacingAdd, false)
            // Check that we have a least one line of rendered text
            if (staticLayout.lineCount > 0) {
                // Since the line at the specific vertical position would be cut off,
                // we must trim up to the previous line
                val lastLine = staticLayout.getLineForVertical(height) - 1
                // If the text would not even fit on a single line, clear it
                if (lastLine < 0) {
                    // Not even one line fits in the height, so the text is cleared.
                    setText("")
                } else {
                    // Otherwise, trim to the previous line and add an ellipsis
                    val start = staticLayout.getLineStart(lastLine)
                    var end = staticLayout.getLineEnd(lastLine)
                    var lineWidth = staticLayout.getLineWidth(lastLine)
                    val ellipseWidth = textPaint.measureText(mEllipsis)

                    // Trim characters off until we have enough room to draw the ellipsis
                    while (width < lineWidth + ellipseWidth) {
                        // Drops one character per pass and re-measures until the ellipsis fits
                        // within the width.
                        lineWidth = textPaint.measureText(tmpText.subSequence(
                                start, --end + 1).toString())
                    }
                    // Keeps all text before end, then appends the ellipsis.
                    setText(tmpText.subSequence(0, end).toString() + mEllipsis)
                }
            }
        }

        // Some devices try to auto adjust line spacing, so force default line
        // spacing
        // and invalidate the layout as a side effect
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, targetTextSize)
        setLineSpacing(mSpacingAdd, mSpacingMult)

        // Notify the listener if registered
        if (mTextResizeListener != null) {
            // oldTextSize is the paint size in pixels from before this resize.
            mTextResizeListener!!.onTextResize(this, oldTextSize,
                    targetTextSize)
        }

        // Reset force resize flag
        mNeedsResize = false
    }

    // Set the text size of the text paint object and use a static layout to
    // render text off screen before measuring
    private fun getTextHeight(source: CharSequence, paint: TextPaint,
                              width: Int, textSize: Float): Int {
        // Update the text paint object
        val textPaint = TextPaint(paint)
        // A copy of the paint is sized, so the view's own paint keeps its size while sizes are
        // tried.
        textPaint.textSize = textSize
        // Draw using a static layout
        val staticLayout = StaticLayout(source, textPaint, width,
                Layout.Alignment.ALIGN_NORMAL, mSpacingMult,
                mSpacingAdd, true)
        // The height covers every wrapped line at this width, including line spacing.
        return staticLayout.height
    }

    /**
     * An interface for listening to resize events.
     */
    interface OnTextResizeListener {
        /**
         * This method is called after the text is done being resized. The
         * textView will typically be re-rendered after this method is called.
         *
         * @param textView   The textView that is being resized
         * @param oldSize    The old text size
         * @param newSize    The new text size
         */
        fun onTextResize(textView: TextView, oldSize: Float, newSize: Float)
    }

    companion object {

        /**
         * Minimum text size for this text view
         */
        var MIN_TEXT_SIZE = 10f
            /**
             * Default for minTextSize, in pixels; it cannot be changed from outside.
             */
            private set
        /**
         * Suffix appended to truncated text
         */
        private var mEllipsis = "..."
    }
}
