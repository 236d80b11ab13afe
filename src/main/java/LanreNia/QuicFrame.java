package LanreNia;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * The base of QUIC frames. A frame read from bytes parses its fields once, when a getter first
 * needs them; a frame written puts its type, then its fields. Integers are fixed-width big-endian,
 * and a string with no given length has a two-byte length prefix.
 */
abstract class QuicFrame {

    protected final PayloadWriter textBuffer = new PayloadWriter();
    private int type;
    private boolean ackEliciting;
    private byte[] data;
    private int position;
    private boolean parsed = true;

    protected void initialize(int type, boolean ackEliciting) {
        this.type = type;
        this.ackEliciting = ackEliciting;
    }

    /**
     * Takes the frame's fields from data, starting at offset, just after the type.
     */
    void load(byte[] data, int offset) {
        this.data = data;
        this.position = offset;
        this.parsed = false;
    }

    /**
     * Gives the offset just after the frame's fields.
     */
    int end() {
        ensureParsed();
        return position;
    }

    protected void ensureParsed() {
        if (!parsed) {
            parsed = true;
            readFields();
        }
    }

    void write(PayloadWriter w) {
        writeInt(w, type, 1);
        writeFields(w);
    }

    protected abstract void writeFields(PayloadWriter w) throws QuicException;

    protected abstract void readFields() throws QuicException;

    protected int readInt(int width) {
        checkAvailable(width);
        int value = 0;
        for (int i = 0; i < width; i++) {
            value = (value << 8) | (data[position++] & 0xFF);
        }
        return value;
    }

    protected void writeInt(PayloadWriter w, int value, int width) {
        for (int i = width - 1; i >= 0; i--) {
            w.write(value >>> (8 * i));
        }
    }

    protected void readString(PayloadWriter dst, int length) {
        if (length == -1) {
            length = readInt(2);
        }
        checkAvailable(length);
        dst.append(Arrays.copyOfRange(data, position, position + length));
        position += length;
    }

    protected void writeString(PayloadWriter w, String text) {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        writeInt(w, bytes.length, 2);
        w.append(bytes);
    }

    private void checkAvailable(int length) {
        if (position + length > data.length) {
            // FRAME_ENCODING_ERROR: the frame runs past the end of the packet.
            throw new QuicException(0x07, "Frame " + type + " is truncated.");
        }
    }

    @Override
    public String toString() {
        textBuffer.clear();
        textBuffer.append(getClass().getSimpleName() + " (type " + type + (ackEliciting ? ", ack-eliciting)" : ")"));
        return textBuffer.getString();
    }
}
