package LanreNia;

/**
 * An error of the QUIC endpoint, with its code. Unchecked, since the handler's datagram path
 * declares no exceptions.
 */
public class QuicException extends RuntimeException {

    private final int code;

    public QuicException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
