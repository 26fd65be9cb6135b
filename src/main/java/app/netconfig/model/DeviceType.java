/*
 * Names the two device product lines, each tied to a fixed display name that getText returns.
 */
package app.netconfig.model;

/**
 * Device types: AURA/HOME
 */
public enum DeviceType {

    AURA("Airsense Aura"),
    HOME("Airsense Home");

    private final String text;

    DeviceType(String text) {
        this.text = text;
    }

    public final String getText() {
        return text;
    }
}
