/*
 * Truncates its own text to a given number of lines and switches between a collapsed form ending
 * in a clickable "more" and the full text ending in a clickable "less". truncateToLines captures
 * the current text and then waits for the next global layout, because line counts and line offsets
 * are only known after the view is laid out. The two link builders call each other through their
 * click spans. Both read the fullText and maxLines that setupTruncation stores first.
 */
package com.ixlevik.air.app.widget

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView

class ExpandableTextView : AppCompatTextView {
    private val tag = "ExpandableTextView"

    private lateinit var fullText: String
    @Suppress("PrivatePropertyName")
    private val ELLIPSIS = "... "
    private var maxLines = 0
    @Suppress("PrivatePropertyName")
    private val MORE_LABEL = "more"
    @Suppress("PrivatePropertyName")
    private val LESS_LABEL = "less"

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    private fun setupTruncation(fullText: String, maxLines: Int) {
        this.fullText = fullText
        this.maxLines = maxLines
        // The listener removes itself on the first layout, so later relayouts, including the one
        // caused by setting the truncated text, do not truncate again.
        viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewTreeObserver.removeOnGlobalLayoutListener(this)
                if (lineCount <= maxLines) {
                    text = this@ExpandableTextView.fullText
                } else {
                    // Click spans only receive taps when a LinkMovementMethod is installed.
                    movementMethod = LinkMovementMethod.getInstance()
                    appendMoreLink()
                }
            }
        })
    }

    private fun showLessLink() {
        // Append less
        val stringBuilder = SpannableStringBuilder(fullText + LESS_LABEL)
        val lessClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                appendMoreLink()
            }
        }
        stringBuilder.setSpan(lessClickableSpan, stringBuilder.length - LESS_LABEL.length, stringBuilder.length, 0)
        setText(stringBuilder, TextView.BufferType.SPANNABLE)
    }

    private fun appendMoreLink() {
        // The view needs a layout here, because getLineEnd gives the offset just past the last
        // allowed line. Example: an end of 120 drops 9 characters, which keeps 111 characters of
        // fullText plus "... more", 119 in all. coerceAtLeast stops the cut from going negative on
        // a very short line.
        val textEnd = layout.getLineEnd(maxLines - 1)
        // Leave room for the ellipsis and the more label on the last visible line
        val text = fullText.substring(0, (textEnd - (ELLIPSIS.length + MORE_LABEL.length + 1)).coerceAtLeast(0)) + ELLIPSIS + MORE_LABEL

        val moreLinkStringBuilder = SpannableStringBuilder(text)
        val moreClickableSpan = object : ClickableSpan() {
            override fun onClick(widget: View) {
                showLessLink()
            }
        }
        // The span covers only the trailing label, so taps elsewhere in the text do nothing.
        moreLinkStringBuilder.setSpan(moreClickableSpan, text.length - MORE_LABEL.length, text.length, 0)
        setText(moreLinkStringBuilder, TextView.BufferType.SPANNABLE)
    }

    fun truncateToLines(maxLines: Int) {
        setupTruncation(text.toString(), maxLines)
    }
}
