package device.setup.core;

/**
 * Checks on text the user or the system gives during device setup.
 */
public final class TextValidator {

    private TextValidator() {
    }

    /**
     * True when the text holds more than white space.
     */
    public static boolean isValid(String text) {
        return text != null && !text.trim().isEmpty();
    }
}
