/*
 * start opens a socket on an ephemeral port and takes a multicast lock once, spawns a thread that
 * reads answers from that socket, and then sends the query. stop closes the socket, which ends
 * that thread, and releases the lock. Each answer packet is parsed by walking its DNS records,
 * linking service instances to hosts and hosts to IPv4 addresses. Every complete chain goes to the
 * listener on the reader thread. setup must be called before start.
 */
package app.transmit;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Finds the configured devices on the home network: a one-shot mDNS query (RFC 6762, 5.1) for
 * the devices' web service, sent from an ordinary port so that each device answers straight
 * back. Each device found is reported as {"name", "host" (its address), "age": 0}.
 */
public class MdnsScanner {

    public interface MdnsListener {
        void onDeviceFound(JSONObject deviceJson);
    }

    private static final String tag = MdnsScanner.class.getSimpleName();
    /** The mDNS group 224.0.0.251 by its registered name. */
    private static final String mdnsGroup = "mdns.mcast.net";
    private static final int mdnsPort = 5353;
    private static final String serviceType = "_http._tcp.local";
    private static final int typeA = 1;
    private static final int typePtr = 12;
    private static final int typeSrv = 33;

    /**
     * The application context is kept, so holding it does not keep a caller's Activity alive.
     */
    private Context context;
    private MdnsListener listener;
    private DatagramSocket socket;
    /**
     * Held while the socket is open so the Wi-Fi stack delivers multicast packets to the app.
     */
    private WifiManager.MulticastLock multicastLock;

    public void setup(Context context, MdnsListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Sends the query, listening for answers until {@link #stop()}; while it listens, a new call
     * only asks again.
     */
    public synchronized void start() {
        try {
            if (socket == null) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                multicastLock = wifiManager.createMulticastLock(tag);
                multicastLock.acquire();
                socket = new DatagramSocket();
                // The reader thread keeps its own socket reference, so after stop and a new start,
                // an old thread sees its closed socket and exits.
                final DatagramSocket listening = socket;
                new Thread(() -> receive(listening), tag).start();
            }
            byte[] query = query();
            // Send errors, including a failed lookup of the group name, are logged and not
            // retried; the socket and thread stay up.
            socket.send(new DatagramPacket(query, query.length, InetAddress.getByName(mdnsGroup), mdnsPort));
        } catch (IOException e) {
            Log.e(tag, "mDNS query: " + e);
        }
    }

    public synchronized void stop() {
        if (socket != null) {
            // Closing unblocks the pending receive with a SocketException, which ends the reader
            // thread.
            socket.close();
            socket = null;
        }
        if (multicastLock != null && multicastLock.isHeld()) {
            multicastLock.release();
        }
    }

    /**
     * Tears down the socket, thread and lock and builds them anew, so answers sent to the old
     * socket are no longer read.
     */
    public void restart() {
        stop();
        start();
    }

    private void receive(DatagramSocket listening) {
        // One buffer is reused for every packet; parse finishes with it before the next receive.
        byte[] buffer = new byte[9000];
        while (!listening.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                listening.receive(packet);
                for (JSONObject device : parse(packet.getData(), packet.getLength())) {
                    // Listener calls run on this reader thread.
                    listener.onDeviceFound(device);
                }
            } catch (SocketException e) {
                return;
            } catch (IOException | JSONException | RuntimeException e) {
                // A malformed answer, such as one whose offsets run past the buffer, is skipped
                // and reading goes on.
                Log.w(tag, "mDNS answer skipped: " + e);
            }
        }
    }

    private static byte[] query() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // id 0, standard query, one question
        byte[] header = {0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0};
        out.write(header, 0, header.length);
        // Each label is written as its length and then its bytes: "_http" becomes 5 followed by
        // five bytes, and the zero below ends the name.
        for (String label : serviceType.split("\\.")) {
            out.write(label.length());
            out.write(label.getBytes(), 0, label.length());
        }
        out.write(0);
        // QTYPE PTR and QCLASS IN, written as two big-endian 16-bit values.
        out.write(0);
        out.write(typePtr);
        out.write(0);
        out.write(1);
        return out.toByteArray();
    }

    /**
     * The devices of an answer: each service instance (PTR) whose host (SRV) has an address (A).
     */
    private static Set<JSONObject> parse(byte[] data, int length) throws JSONException {
        int[] position = {4};
        int questions = readShort(data, position);
        // The answer, authority and additional counts are summed, so records from all three
        // sections are read alike.
        int records = readShort(data, position) + readShort(data, position) + readShort(data, position);
        position[0] = 12;
        for (int i = 0; i < questions; i++) {
            readName(data, position);
            // Skips each question's type and class.
            position[0] += 4;
        }
        Set<String> instances = new LinkedHashSet<>();
        Map<String, String> hosts = new HashMap<>();
        Map<String, String> addresses = new HashMap<>();
        for (int i = 0; i < records && position[0] < length; i++) {
            String owner = readName(data, position);
            int type = readShort(data, position);
            // Skips the 2-byte class and the 4-byte TTL before the data length.
            position[0] += 6;
            int dataLength = readShort(data, position);
            int next = position[0] + dataLength;
            if (type == typePtr && owner.equalsIgnoreCase(serviceType)) {
                instances.add(readName(data, position));
            } else if (type == typeSrv) {
                // Skips the SRV priority, weight and port to reach the target host name.
                position[0] += 6;
                hosts.put(owner.toLowerCase(), readName(data, position));
            } else if (type == typeA && dataLength == 4) {
                addresses.put(owner.toLowerCase(), (data[next - 4] & 0xff) + "." + (data[next - 3] & 0xff)
                        + "." + (data[next - 2] & 0xff) + "." + (data[next - 1] & 0xff));
            }
            // The next record always starts after the declared data length, however much of the
            // data was read.
            position[0] = next;
        }
        Set<JSONObject> devices = new LinkedHashSet<>();
        // Only instances whose SRV and A records arrive in the same packet are reported.
        for (String instance : instances) {
            String host = hosts.get(instance.toLowerCase());
            String address = host == null ? null : addresses.get(host.toLowerCase());
            if (address != null) {
                JSONObject device = new JSONObject();
                // Drops the dot and the service suffix: "Sensor-1._http._tcp.local" gives
                // "Sensor-1".
                device.put("name", instance.substring(0, instance.length() - serviceType.length() - 1));
                device.put("host", address);
                device.put("age", 0);
                devices.add(device);
            }
        }
        return devices;
    }

    private static int readShort(byte[] data, int[] position) {
        // A big-endian 16-bit read that advances position by two.
        int value = ((data[position[0]] & 0xff) << 8) | (data[position[0] + 1] & 0xff);
        position[0] += 2;
        return value;
    }

    /**
     * A domain name, following compression pointers; position ends after it.
     */
    private static String readName(byte[] data, int[] position) {
        StringBuilder name = new StringBuilder();
        int at = position[0];
        int end = -1;
        // At most 64 labels or pointers are followed, which bounds pointer loops.
        for (int jumps = 0; jumps < 64; jumps++) {
            int length = data[at] & 0xff;
            if (length == 0) {
                if (end < 0) {
                    // end marks where the name ends in place. After the first pointer it stays
                    // fixed, since later bytes are read elsewhere in the packet.
                    end = at + 1;
                }
                break;
            }
            if ((length & 0xc0) == 0xc0) {
                if (end < 0) {
                    end = at + 2;
                }
                // A pointer's low 14 bits give an offset from the start of the packet.
                at = ((length & 0x3f) << 8) | (data[at + 1] & 0xff);
                continue;
            }
            if (name.length() > 0) {
                name.append('.');
            }
            name.append(new String(data, at + 1, length));
            at += 1 + length;
        }
        position[0] = end;
        return name.toString();
    }
}
