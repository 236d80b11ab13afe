package LanreNia;

/**
 * The host and port that a peer sends from.
 */
public class PeerAddress {

    final String host;
    final int port;

    public PeerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
