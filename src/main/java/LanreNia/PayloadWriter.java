package LanreNia;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * A growable buffer of bytes, read back as UTF-8 text by getString and as bytes by toByteArray.
 */
class PayloadWriter extends ByteArrayOutputStream {

    void append(byte[] bytes) {
        write(bytes, 0, bytes.length);
    }

    void append(String text) {
        append(text.getBytes(StandardCharsets.UTF_8));
    }

    // Numbers are appended as their decimal text.
    void append(int number) {
        append(String.valueOf(number));
    }

    String getString() {
        return toString(StandardCharsets.UTF_8);
    }

    void clear() {
        reset();
    }
}
