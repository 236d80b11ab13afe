/*
 * Checks QuicPacketHandler's datagram routing and ConnectionCloseFrame's byte layout by capturing
 * the messages logged to the QuicEndpoint logger. Datagrams come from Example.connectionClose or
 * zero-filled arrays. Each handled frame or ignored packet shows up as a message with a numeric
 * prefix, compared exactly. Connections are found by a peer key built from host and port, and
 * failures surface as QuicException carrying a code.
 */
package LanreNia;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static example.Example.connectionClose;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

class QuicPacketHandlerTest {

    private final Logger logger = Logger.getLogger(QuicEndpoint.class.getName());
    private final List<String> logged = new ArrayList<>();
    private final Handler recorder = new Handler() {
        @Override
        public void publish(LogRecord record) {
            // Only the raw message text is kept, not the level or any parameters.
            logged.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void record() {
        logger.addHandler(recorder);
        // Records go only to the recorder during a test. The logger is shared process-wide, so
        // teardown restores the parent handlers.
        logger.setUseParentHandlers(false);
    }

    @AfterEach
    void stopRecording() {
        logger.removeHandler(recorder);
        logger.setUseParentHandlers(true);
    }

    @Test
    void routesEachPeersDatagramsToItsConnection() {
        QuicPacketHandler handler = new QuicPacketHandler();
        handler.handleDatagram(connectionClose(1200, 10, "idle"), "peer", 4433);
        // A 1200-byte datagram from a new peer creates a connection under the key for peer:4433.
        assertNotNull(handler.findConnection(handler.getPeerKey(new PeerAddress("peer", 4433))));
        // A known peer's datagram reaches its connection whatever its size.
        handler.handleDatagram(connectionClose(8, 3, "bye"), "peer", 4433);
        // Each message starts with 0 and the peer, then gives the code and reason on CRLF,
        // tab-indented lines.
        assertEquals(List.of("0: Frame from peer:4433: ConnectionCloseFrame (type 29)\r\n\t\t\tCode: 10\r\n\t\t\tReason: idle",
                "0: Frame from peer:4433: ConnectionCloseFrame (type 29)\r\n\t\t\tCode: 3\r\n\t\t\tReason: bye"), logged);
    }

    @Test
    void connectionCloseFrameReadsAndWritesItsFields() {
        byte[] bytes = connectionClose(10, 255, "done\u00e9");
        ConnectionCloseFrame frame = new ConnectionCloseFrame();
        // Loading starts at offset 1, after the type byte. The length is then 1 type + 1 code + 2
        // length + 6 reason bytes (é takes two) = 10, which is what end() reports.
        frame.load(bytes, 1);
        assertEquals(255, frame.getErrorCode());
        assertEquals("done\u00e9", frame.getReason());
        assertEquals(bytes.length, frame.end());
        PayloadWriter written = new PayloadWriter();
        frame.write(written);
        // Writing gives back the same 10 bytes, type byte included.
        assertArrayEquals(bytes, written.toByteArray());
        // A second description replaces the first.
        frame.toString();
        assertEquals("ConnectionCloseFrame (type 29)\r\n\t\t\tCode: 255\r\n\t\t\tReason: done\u00e9", frame.toString());
    }

    @Test
    void shortDatagramFromNewPeerIsIgnored() {
        QuicPacketHandler handler = new QuicPacketHandler();
        // 1199 bytes is one short of the 1200 minimum for a new peer, so the datagram is dropped
        // with message 1009 and no connection is made. Lookup then fails with code 1008.
        handler.handleDatagram(connectionClose(1199, 1, "x"), "peer", 1);
        assertEquals(List.of("1009: Ignore the QUIC initial packets that length < 1200"), logged);
        QuicException e = assertThrows(QuicException.class, () -> handler.findConnection("peer:1"));
        assertEquals(1008, e.getCode());
    }

    @Test
    void rejectedPeerIsCheckedAgain() {
        List<String> checked = new ArrayList<>();
        QuicPacketHandler handler = new QuicPacketHandler() {
            @Override
            public void verifyAddress(String addr, int portNo, boolean[] verifyAddrFlag) {
                // The one-element array is how the result reaches the handler: the first check
                // fails and later ones pass.
                checked.add(addr + ":" + portNo);
                verifyAddrFlag[0] = checked.size() > 1;
            }
        };
        handler.handleDatagram(new byte[1200], "peer", 1);
        assertThrows(QuicException.class, () -> handler.findConnection("peer:1"));
        handler.handleDatagram(new byte[1200], "peer", 1);
        assertNotNull(handler.findConnection("peer:1"));
        handler.handleDatagram(new byte[1200], "peer", 1);
        // Verification ran only twice, because the third datagram came from a peer that already
        // had a connection.
        assertEquals(List.of("peer:1", "peer:1"), checked);
    }

    @Test
    void unknownFrameTypeIsAnError() {
        QuicPacketHandler handler = new QuicPacketHandler();
        byte[] datagram = new byte[1200];
        // An otherwise zero datagram with 0x1c at byte 5 is rejected with code 0x07 rather than
        // ignored.
        datagram[5] = 0x1c;
        QuicException e = assertThrows(QuicException.class, () -> handler.handleDatagram(datagram, "peer", 1));
        assertEquals(0x07, e.getCode());
    }
}
