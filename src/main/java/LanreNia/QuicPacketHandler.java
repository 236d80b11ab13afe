/*
 * Routes incoming datagrams to per-peer QuicConnection objects keyed by "address:port". Under
 * syncLock, handleDatagram forwards data to a known peer's connection. For an unknown peer, it
 * requires at least 1200 bytes and lets verifyAddress veto the peer before storing and feeding a
 * new connection.
 */
package LanreNia;

import java.util.Hashtable;

public class QuicPacketHandler extends QuicEndpoint {

    private Hashtable<String, QuicConnection> connections = new Hashtable<>();

    /**
     * Sets the remote host and port before the payload is processed. This path does not take
     * syncLock.
     */
    public void processPacket(byte[] packet, String addr, int portNo)
    {
        setRemoteHost(addr);
        setRemotePort(portNo);
        processPayload(packet);
    }

    @Override
    public void handleDatagram(byte[] data, String addr, int portNo) {
        // The key joins the address and port with ':', so the same host on different ports gets
        // separate connections.
        String key = addr + ":" + portNo;

        synchronized (syncLock) {
            if (!this.connections.containsKey(key)) {
                // A new peer has to start with a full-size initial packet
                if (data.length < 1200)
                {
                    log(1009, "Ignore the QUIC initial packets that length < 1200");

                    return ;
                }
                // The connection is created before address verification, and if the peer is
                // rejected it is simply dropped without being stored.
                QuicConnection connection = createConnection(key);
                boolean[] verifyAddrFlag = {true};

                verifyAddress(addr, portNo, verifyAddrFlag);

                if (!verifyAddrFlag[0]) return;

                // The connection is stored only after verification passes, so a rejected peer is
                // checked again on its next datagram.
                MapUtils.put(this.connections, key, connection);

                connection.receivePacket(data, addr, portNo);
            } else {
                findConnection(key).receivePacket(data, addr, portNo);
            }
        }
    }

    // Hook for subclasses; clearing verifyAddrFlag[0] rejects the new peer
    public void verifyAddress(String addr, int portNo, boolean[] verifyAddrFlag) {
    }

    @Override
    protected String getPeerKey(PeerAddress peer) throws QuicException {
        return super.getPeerKey(peer);
    }

    protected QuicConnection findConnection(String peerKey) throws QuicException {
        QuicConnection conn = MapUtils.get(this.connections, peerKey);

        // An unknown key raises QuicException 1008 instead of returning null.
        if (conn == null) {
            throw new QuicException(1008, "Invalid connectionID.");
        }

        return conn;
    }

    private QuicConnection createConnection(String peerKey) {
        return new QuicConnection(null, new Object(), this, peerKey);
    }
}
