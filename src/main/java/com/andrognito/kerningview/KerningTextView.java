/*
 * Shows text with adjustable letter spacing by placing a non-breaking space between every pair of
 * characters and scaling each space horizontally with a ScaleXSpan. The unspaced text is kept in
 * its own field: it is read from the android:text attribute at construction and replaced by
 * setText. Every change to the text or the kerning factor rebuilds the displayed spannable through
 * applyKerning.
 */
package com.andrognito.kerningview;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.uhooair.biz.R;

public class KerningTextView extends AppCompatTextView {

    private final String tag = this.getClass().getSimpleName();

    /**
     * Spacing factor; each inserted space is drawn at kerningFactor / 10 of its normal width.
     */
    private float kerningFactor = 0f;

    private CharSequence text;


    public KerningTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs, 0);
    }

    public KerningTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(attrs, defStyle);
    }

    /**
     * Reads the text attribute separately from the KerningView styleable so the raw text can be
     * spaced. Both arrays are recycled even if a read throws.
     */
    private void readAttributes(AttributeSet attrs, int defStyle) {
        TypedArray textAttributes = getContext().obtainStyledAttributes(
                attrs,
                new int[] { android.R.attr.text });
        TypedArray kerningAttributes = getContext().obtainStyledAttributes(
                attrs,
                R.styleable.KerningView, 0, defStyle);
        try {
            kerningFactor = kerningAttributes.getFloat(R.styleable.KerningView_kerningFactor, 0f);
            text = textAttributes.getText(0);
        } finally {
            textAttributes.recycle();
            kerningAttributes.recycle();
        }

        applyKerning();

    }

    public float getKerningFactor() {
        return kerningFactor;
    }

    public void setKerningFactor(float kerningFactor) {
        this.kerningFactor = kerningFactor;
        applyKerning();
    }

    @Override
    public CharSequence getText() {
        return text;
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The buffer type passed in is ignored; the text is always shown as SPANNABLE.
        this.text = text;
        applyKerning();
    }

    private void applyKerning() {
        // A null text leaves the displayed text as it is.
        if (text == null) {
            return;
        }
        StringBuilder sb = new StringBuilder();

        // For "abc" this builds a, space, b, space, c, with no space after the last character.
        for (int i = 0; i < text.length();) {
            sb.append(text.charAt(i));
            if (++i < text.length()) {
                // Insert non breaking spaces
                sb.append("\u00A0");
            }
        }

        SpannableString finalText = new SpannableString(sb.toString());

        int len = sb.toString().length();

        // Spaces sit at odd indices 1, 3, 5 and so on. With factor 5, "ab" becomes three
        // characters long and index 1 gets scale 0.5.
        if (len > 1) {
            // Set letter spacing for all non breaking spaces.
            for (int i = 1; i < sb.toString().length(); i = i + 2) {
                finalText.setSpan(
                        new ScaleXSpan(((float) kerningFactor) / 10),
                        i, i + 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        super.setText(finalText, BufferType.SPANNABLE);
    }
}
