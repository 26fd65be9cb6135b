/*
 * Extends TabLayout so that each constructor overwrites its private minimum scrollable tab width
 * by reflection, right after the superclass has set it up.
 */
package com.ixlevik.air.app.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;

import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyMinTabWidth();
    }

    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyMinTabWidth();
    }

    // Overrides TabLayout's minimum width for scrollable tabs through reflection
    private void applyMinTabWidth() {
        int tabWidth = DisplayUtils.getScreenSize(getContext())[0] / 3;
        // Example: a 1080-pixel-wide screen gives tabWidth 360, but that value is used only below
        // KitKat; newer versions get 16.
        int minTabWidth = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) ? 16 : tabWidth;
        try {
            //access to private field
            Field field = TabLayout.class.getDeclaredField("scrollableTabMinWidth");
            field.setAccessible(true);
            field.set(this, minTabWidth);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }
}
