/*
 * Stand-in for the panel server, which cannot be had here (JDK only). GET /logout with
 * mac_address, device_key and username unbinds the device: it prints the device and answers 200;
 * an empty mac_address gets 400. Start it before the app: java stubs/PanelStub.java
 * It listens on localhost:8087, the port that panel_url in src/main/res/values/values.xml names.
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class PanelStub {

    public static void main(String[] args) throws Exception {
        HttpServer s = HttpServer.create(new InetSocketAddress("localhost", 8087), 0);
        s.createContext("/logout", x -> {
            Map<String, String> q = new HashMap<>();
            String raw = x.getRequestURI().getRawQuery();
            for (String kv : raw == null ? new String[0] : raw.split("&")) {
                String[] p = kv.split("=", 2);
                q.put(p[0], p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
            }
            String mac = q.getOrDefault("mac_address", "");
            int code = mac.isEmpty() ? 400 : 200;
            if (code == 200) {
                System.out.println("unbind mac_address=" + mac + " device_key="
                        + q.get("device_key") + " username=" + q.get("username"));
            }
            byte[] body = (code == 200 ? "unbound\n" : "mac_address missing\n").getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(code, body.length);
            x.getResponseBody().write(body);
            x.close();
        });
        s.start();
        System.out.println("panel stand-in on http://localhost:8087/");
    }
}
