package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The clock sync that AppHelper runs, against a time server on this machine that runs 5 s ahead. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NtpClientTest {
    private static final long NTP_EPOCH_OFFSET = 0x83AA7E80L;

    @Test
    public void syncsToTheServerClock() throws Exception {
        try (DatagramSocket server = new DatagramSocket(123, InetAddress.getLoopbackAddress())) {
            Thread reply = new Thread(() -> {
                try {
                    byte[] buf = new byte[48];
                    DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    server.receive(packet);
                    System.arraycopy(buf, 40, buf, 24, 8);
                    long serverNow = System.currentTimeMillis() + 5000;
                    writeTimestamp(buf, 32, serverNow);
                    writeTimestamp(buf, 40, serverNow);
                    server.send(new DatagramPacket(buf, buf.length, packet.getSocketAddress()));
                } catch (Exception ignored) {
                }
            });
            reply.start();
            NtpClient client = new NtpClient();
            assertTrue(client.requestTime("127.0.0.1", 3000));
            assertEquals(System.currentTimeMillis() + 5000, client.getNtpTime(), 500);
        }
    }

    @Test
    public void reportsFalseWhenNoServerAnswers() throws Exception {
        try (DatagramSocket silent = new DatagramSocket(123, InetAddress.getLoopbackAddress())) {
            assertFalse(new NtpClient().requestTime("127.0.0.1", 300));
        }
    }

    private static void writeTimestamp(byte[] buf, int offset, long millis) {
        long seconds = millis / 1000 + NTP_EPOCH_OFFSET;
        long fraction = (millis % 1000) * 0x100000000L / 1000;
        for (int i = 0; i < 4; i++) {
            buf[offset + i] = (byte) (seconds >> (24 - 8 * i));
            buf[offset + 4 + i] = (byte) (fraction >> (24 - 8 * i));
        }
    }
}
