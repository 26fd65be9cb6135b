/*
 * The text is fixed when the object is built and is returned unchanged; the constructor does not
 * alter what it is given.
 */
package com.ixlevik.air.app.core.floor;

/**
 * A stored text, empty when nothing was stored.
 */
public class Caption {

    private final String text;

    public Caption(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
