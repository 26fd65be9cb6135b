package com.github.mikephil.charting.components;

/**
 * Stand-in for MPAndroidChart's Legend (not served). The stand-in charts draw no legend; the app
 * only switches it off.
 */
public class Legend extends ComponentBase {
}
