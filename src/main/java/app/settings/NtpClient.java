package app.settings;

import android.os.SystemClock;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class NtpClient
{
    private long ntpTime;
    private long syncElapsedRealtime;
    private long roundTripDelay;
    private boolean synced = false;
    private int requestId = 0;

    /**
     * Reads four bytes big-endian as an unsigned value from 0 to 2^32-1, kept in a long so a set
     * top bit cannot make it negative.
     */
    private long readUInt32(byte[] buffer, int offset)
    {
        int b1 = buffer[offset];
        int b2 = buffer[offset+1];
        int b3 = buffer[offset+2];
        int b4 = buffer[offset+3];

        // convert signed bytes to unsigned values
        if((b1 & 0x80) == 0x80)
        {
            // msb is set, convert to 0..255
            b1 = (b1 & 0x7f) + 0x80;
        }
        if((b2 & 0x80) == 0x80)
        {
            b2 = (b2 & 0x7f) + 0x80;
        }
        if((b3 & 0x80) == 0x80)
        {
            b3 = (b3 & 0x7f) + 0x80;
        }
        if((b4 & 0x80) == 0x80)
        {
            b4 = (b4 & 0x7f) + 0x80;
        }

        return (((long)b1 << 24) + ((long)b2 << 16) + ((long)b3 << 8) + (long)b4);
    }

    private long readTimestamp(byte[] buffer, int offset)
    {
        long seconds = readUInt32(buffer, offset);
        long fraction = readUInt32(buffer, offset + 4);
        // Shifts NTP seconds onto the Unix epoch used by currentTimeMillis and turns the fraction
        // of 2^32 into milliseconds, so a fraction of 0x80000000 gives 500 ms.
        return((seconds - 0x83AA7E80L) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private void writeTimestamp(byte[] buffer, int offset, long time)
    {
        long seconds = time / 1000L;
        long milliseconds = time - seconds * 1000L;
        seconds += 0x83AA7E80L;

        // write seconds in big endian format
        buffer[offset++] = (byte)(seconds >> 24);
        buffer[offset++] = (byte)(seconds >> 16);
        buffer[offset++] = (byte)(seconds >> 8);
        buffer[offset++] = (byte)(seconds >> 0);

        // The milliseconds become a fraction of 2^32, so 250 ms gives 0x40000000.
        long fraction = milliseconds * 0x100000000L / 1000L;

        // write fraction in big endian format
        buffer[offset++] = (byte)(fraction >> 24);
        buffer[offset++] = (byte)(fraction >> 16);
        buffer[offset++] = (byte)(fraction >> 8);
        // The lowest fraction byte is filled at random. The whole byte spans under 60 nanoseconds,
        // far finer than the millisecond input.
        buffer[offset] = (byte)(Math.random() * 255.0);
    }

    public synchronized long getNtpTime()
    {
        return ntpTime;
    }

    public synchronized long getSyncElapsedRealtime()
    {
        return syncElapsedRealtime;
    }

    public boolean requestTime(String host, int timeout)
    {
        // Cleared first so that a failed or late exchange reports false.
        final int id;
        synchronized(this)
        {
            synced = false;
            id = ++requestId;
        }
        try
        {
            final String hostName = host;
            final int timeoutInMilliSec = timeout;

            Thread thread = new Thread()
            {
                public void run()
                {
                    DatagramSocket socket = null;
                    try
                    {
                        socket = new DatagramSocket();
                        socket.setSoTimeout(timeoutInMilliSec);
                        InetAddress address = InetAddress.getByName(hostName);
                        byte[] buffer = new byte[48];
                        DatagramPacket request = new DatagramPacket(buffer, buffer.length, address, 123);

                        // set mode = 3 (client) and version = 3
                        // mode is in low 3 bits of first byte
                        // version is in bits 3-5 of first byte
                        buffer[0] = 0x1b;

                        long requestTime = System.currentTimeMillis();
                        long requestTicks = SystemClock.elapsedRealtime();

                        writeTimestamp(buffer, 40, requestTime);
                        socket.send(request);

                        // The reply lands in the same buffer, so offset 24 then holds the server's
                        // echo of the timestamp written at offset 40.
                        DatagramPacket response = new DatagramPacket(buffer, buffer.length);
                        socket.receive(response);

                        long responseTicks = SystemClock.elapsedRealtime();
                        // Built from monotonic ticks, not a second wall-clock read, so a clock
                        // change during the exchange does not skew it.
                        long responseTime = requestTime + (responseTicks - requestTicks);

                        // extract the results
                        long originateTime = readTimestamp(buffer, 24);     // T0
                        long receiveTime = readTimestamp(buffer, 32);       // T1
                        long transmitTime = readTimestamp(buffer, 40);      // T2

                        // Takes out the time the server held the packet. With 120 ms elapsed and a
                        // server gap of 20 ms, this gives 100 ms.
                        long roundTripTime = responseTicks - requestTicks - (transmitTime - receiveTime);
                        // receiveTime = originateTime + transit + skew
                        // responseTime = transmitTime + transit - skew
                        // clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2
                        //             = ((originateTime + transit + skew - originateTime) +
                        //                (transmitTime - (transmitTime + transit - skew)))/2
                        //             = ((transit + skew) + (transmitTime - transmitTime - transit + skew))/2
                        //             = ((transit + skew) + (skew - transit))/2
                        //             = (2 * skew)/2 = skew
                        long clockOffset = ((receiveTime - originateTime) + (transmitTime - responseTime))/2;

                        synchronized(NtpClient.this)
                        {
                            if(id == requestId)
                            {
                                ntpTime = responseTime + clockOffset;
                                // Kept next to ntpTime so a later reading can add the elapsedRealtime
                                // ticks passed since the sync.
                                syncElapsedRealtime = responseTicks;
                                roundTripDelay = roundTripTime;
                                synced = true;
                            }
                        }
                    }
                    catch(Exception exception)
                    {
                        synchronized(NtpClient.this)
                        {
                            if(id == requestId)
                            {
                                synced = false;
                            }
                        }
                    }
                    finally
                    {
                        if(socket != null)
                        {
                            socket.close();
                        }
                    }
                }
            };
            thread.start();
            // Waits at most the timeout. The worker keeps running after that and may still set the
            // fields after false is returned.
            thread.join(timeoutInMilliSec);
        }
        catch(Exception exception)
        {
            synced = false;
        }

        synchronized(this)
        {
            return synced;
        }
    }
}
