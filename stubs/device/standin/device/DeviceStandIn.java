package standin.device;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the air monitor itself (the device can't be had), for tests: its web service on
 * port 80 of the address that "mysimplelink.net" resolves to (stubs/hosts), answering the calls
 * that app.transmit.WifiUtils makes, and its mDNS answer on port 5353 of the address that
 * "mdns.mcast.net" resolves to. It keeps what it is sent (name, node id, the profile with SSID
 * and password), tries the profile against the networks it is told it can see, and once it has
 * joined one it answers mDNS queries for its web service with its name and address.
 */
public final class DeviceStandIn implements Closeable {

    private static final String serviceType = "_http._tcp.local";

    private final String model;
    private final List<String[]> networks = new ArrayList<>();
    private final HttpServer server;
    private final DatagramSocket mdns;
    private final InetAddress address;
    private volatile String name;
    private volatile String nodeId;
    private volatile Map<String, String> profile;
    private volatile String result = "none";

    /**
     * @param model what the device reports as its model, e.g. "R2 1.0.4"
     * @param name  the name it has before it is sent one
     */
    public DeviceStandIn(String model, String name) throws IOException {
        this.model = model;
        this.name = name;
        address = InetAddress.getByName("mysimplelink.net");
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/", this::handle);
        server.start();
        mdns = new DatagramSocket(new InetSocketAddress(InetAddress.getByName("mdns.mcast.net"), 5353));
        Thread responder = new Thread(this::answerQueries, "device-mdns");
        responder.setDaemon(true);
        responder.start();
    }

    /**
     * A network in the device's reach, as its scan lists it (the same SSID may come from several
     * access points; a hidden one has none). Security: 0 open, 1 WEP, 2 WPA, 3 WPA2.
     */
    public DeviceStandIn sees(String ssid, int security, String password) {
        networks.add(new String[]{ssid, String.valueOf(security), password});
        return this;
    }

    public String name() {
        return name;
    }

    public String nodeId() {
        return nodeId;
    }

    /**
     * The profile last accepted: ssid, security, password, priority.
     */
    public Map<String, String> profile() {
        return profile;
    }

    @Override
    public void close() {
        server.stop(0);
        mdns.close();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean post = "POST".equals(exchange.getRequestMethod());
        Map<String, String> form = post ? form(exchange.getRequestBody()) : new HashMap<>();
        int status = 200;
        String body = "";
        switch (path) {
            case "/netlist": {
                StringBuilder list = new StringBuilder();
                for (String[] network : networks) {
                    list.append(network[1]).append(network[0]).append('\n');
                }
                body = list.toString();
                break;
            }
            case "/model":
                body = model;
                break;
            case "/name":
                if (!post) {
                    body = name;
                } else if (form.getOrDefault("name", "").isEmpty()) {
                    status = 400;
                } else {
                    name = form.get("name");
                }
                break;
            case "/nodeid":
                nodeId = form.get("uuid");
                break;
            case "/profile":
                status = acceptable(form) ? 200 : 400;
                if (status == 200) {
                    profile = form;
                }
                break;
            case "/confirm":
                result = join(form.get("ssid"));
                break;
            case "/result":
                body = result;
                break;
            default:
                status = 404;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /**
     * A profile needs an SSID, and for WPA a passphrase of 8 to 63 characters.
     */
    private static boolean acceptable(Map<String, String> form) {
        String ssid = form.getOrDefault("ssid", "");
        String security = form.getOrDefault("security", "0");
        int passwordLength = form.getOrDefault("password", "").length();
        boolean wpa = security.equals("2") || security.equals("3");
        return !ssid.isEmpty() && (!wpa || (passwordLength >= 8 && passwordLength <= 63));
    }

    private String join(String ssid) {
        Map<String, String> wanted = profile;
        if (wanted == null || !wanted.get("ssid").equals(ssid)) {
            return "no_profile";
        }
        for (String[] network : networks) {
            if (network[0].equals(ssid)) {
                boolean open = network[1].equals("0");
                return open || network[2].equals(wanted.get("password")) ? "connected" : "wrong_password";
            }
        }
        return "ap_not_found";
    }

    private static Map<String, String> form(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString(StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * Answers each PTR query for the web service, once the device is on a network, straight to
     * the asker: PTR to its instance, SRV to its host, A to its address.
     */
    private void answerQueries() {
        byte[] buffer = new byte[1500];
        while (!mdns.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                mdns.receive(packet);
                if (!result.equals("connected") || !asksForService(packet.getData(), packet.getLength())) {
                    continue;
                }
                byte[] answer = answer();
                mdns.send(new DatagramPacket(answer, answer.length, packet.getSocketAddress()));
            } catch (SocketException e) {
                return;
            } catch (IOException e) {
                // the asker is gone
            }
        }
    }

    private static boolean asksForService(byte[] data, int length) {
        byte[] question = name(serviceType);
        if (length < 12 + question.length + 4 || data[5] == 0) {
            return false;
        }
        for (int i = 0; i < question.length; i++) {
            if (Character.toLowerCase(data[12 + i]) != Character.toLowerCase(question[i])) {
                return false;
            }
        }
        return data[12 + question.length + 1] == 12;
    }

    private byte[] answer() {
        String instance = name + "." + serviceType;
        String host = name + ".local";
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // id 0, response, authoritative; no question, three answers
        out.writeBytes(new byte[]{0, 0, (byte) 0x84, 0, 0, 0, 0, 3, 0, 0, 0, 0});
        record(out, serviceType, 12, name(instance));
        ByteArrayOutputStream srv = new ByteArrayOutputStream();
        srv.writeBytes(new byte[]{0, 0, 0, 0, 0, 80});
        srv.writeBytes(name(host));
        record(out, instance, 33, srv.toByteArray());
        record(out, host, 1, address.getAddress());
        return out.toByteArray();
    }

    private static void record(ByteArrayOutputStream out, String owner, int type, byte[] data) {
        out.writeBytes(name(owner));
        out.writeBytes(new byte[]{0, (byte) type, 0, 1, 0, 0, 0, 120, (byte) (data.length >> 8), (byte) data.length});
        out.writeBytes(data);
    }

    private static byte[] name(String dotted) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String label : dotted.split("\\.")) {
            byte[] bytes = label.getBytes(StandardCharsets.UTF_8);
            out.write(bytes.length);
            out.writeBytes(bytes);
        }
        out.write(0);
        return out.toByteArray();
    }
}
