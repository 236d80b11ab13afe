package LanreNia;

import java.util.logging.Logger;

/**
 * The base of QUIC packet handlers: it reads the frames of a packet's payload and logs them.
 * Packets here carry their frames in the clear, with no header protection or encryption.
 */
public abstract class QuicEndpoint {

    private static final Logger LOGGER = Logger.getLogger(QuicEndpoint.class.getName());

    protected final Object syncLock = new Object();
    private String remoteHost;
    private int remotePort;

    public abstract void handleDatagram(byte[] data, String addr, int portNo);

    protected void setRemoteHost(String remoteHost) {
        this.remoteHost = remoteHost;
    }

    protected void setRemotePort(int remotePort) {
        this.remotePort = remotePort;
    }

    protected void log(int code, String message) {
        LOGGER.info(code + ": " + message);
    }

    protected String getPeerKey(PeerAddress peer) throws QuicException {
        return peer.host + ":" + peer.port;
    }

    /**
     * Reads the frames of the payload one after another: PADDING (type 0) is skipped, type 29 is
     * a CONNECTION_CLOSE, and any other type is an error.
     */
    protected void processPayload(byte[] payload) {
        int offset = 0;
        while (offset < payload.length) {
            int type = payload[offset++] & 0xFF;
            if (type == 0) {
                continue;
            }
            if (type != 29) {
                // FRAME_ENCODING_ERROR, as for any frame of a type that is not known.
                throw new QuicException(0x07, "Unknown frame type " + type + ".");
            }
            QuicFrame frame = new ConnectionCloseFrame();
            frame.load(payload, offset);
            log(0, "Frame from " + remoteHost + ":" + remotePort + ": " + frame);
            offset = frame.end();
        }
    }
}
