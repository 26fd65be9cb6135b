package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Description (not served). The stand-in charts draw no
 * description; the app only removes it.
 */
public class Description extends ComponentBase {
}
