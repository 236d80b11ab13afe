package LanreNia;

/**
 * The checked exception that the formatter's methods declare.
 */
public class ODataException extends Exception {

    public ODataException(String message) {
        super(message);
    }
}
