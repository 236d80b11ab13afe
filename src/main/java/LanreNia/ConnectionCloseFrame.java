/*
 * Holds a frame's error code and reason text. writeFields writes the error code as an int, then
 * the reason string, and readFields reads them back in that same order. The getters and toString
 * call ensureParsed before they read either field.
 */
package LanreNia;

class ConnectionCloseFrame extends QuicFrame {

    private int errorCode;
    private PayloadWriter reason = new PayloadWriter();

    public ConnectionCloseFrame() {
        initialize(29, false);
        this.errorCode = 0;
    }

    public int getErrorCode() {
        ensureParsed();
        return errorCode;
    }

    public String getReason() {
        ensureParsed();
        return reason.getString();
    }

    @Override
    protected void writeFields(PayloadWriter w) throws QuicException {
        writeInt(w, errorCode, 1);
        writeString(w, reason.getString());
    }

    @Override
    protected void readFields() throws QuicException {
        errorCode = readInt(1);
        // The reason writer is emptied before each read, so it ends up holding only the reason
        // text read here.
        reason.clear();
        readString(reason, -1);
    }

    @Override
    public String toString() {
        // The return value is discarded. The code, then the reason, are appended to the inherited
        // textBuffer, and its contents are returned.
        super.toString();

        textBuffer.append("\r\n\t\t\tCode: ");
        textBuffer.append(getErrorCode());
        textBuffer.append("\r\n\t\t\tReason: ");
        textBuffer.append(getReason());

        return textBuffer.getString();
    }

}
