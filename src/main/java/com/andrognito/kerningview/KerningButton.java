/*
 * Has only the constructor that layout inflation calls; all of its kerning behaviour is inherited
 * from KerningTextView.
 */
package com.andrognito.kerningview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Button twin of {@link KerningTextView}: the same kerning on a button's label; layouts give it a
 * button style.
 */
public class KerningButton extends KerningTextView {

    public KerningButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
