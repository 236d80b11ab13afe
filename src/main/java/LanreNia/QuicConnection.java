package LanreNia;

/**
 * One peer's connection. Its packets reach the handler one at a time, under the connection's lock.
 */
class QuicConnection {

    private final Object lock;
    private final QuicPacketHandler handler;

    /**
     * The context is unused here, as packets carry their frames in the clear; the handler keys the
     * connection by peerKey itself.
     */
    QuicConnection(Object context, Object lock, QuicPacketHandler handler, String peerKey) {
        this.lock = lock;
        this.handler = handler;
    }

    void receivePacket(byte[] data, String addr, int portNo) {
        synchronized (lock) {
            handler.processPacket(data, addr, portNo);
        }
    }
}
