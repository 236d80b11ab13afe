package LanreNia;

import java.text.MessageFormat;

/**
 * Builds the exceptions that the formatter throws.
 */
class ErrorFactory {

    /**
     * Returns the exception for the given message, its {0} placeholders filled from args. The
     * source names the component that raised it and leads the message.
     */
    static ODataException create(String source, String message, Object... args) {
        return new ODataException(source + ": " + MessageFormat.format(message, args));
    }
}
