/*
 * Stand-in for the crown server, on this machine: GET /crowns lists the names of the crown PNGs
 * in its folder (one a line, without ".png"), GET /<name>.png serves that file.
 * Start: java -cp target/classes crownserver.CrownServer [port] [folder]  (8642, stubs/crownserver)
 */
package crownserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrownServer {
    public static HttpServer start(int port, final File folder) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                String name = exchange.getRequestURI().getPath().substring(1);
                byte[] body;
                if (name.equals("crowns")) {
                    StringBuilder list = new StringBuilder();
                    File[] files = folder.listFiles();
                    for (File file : files == null ? new File[0] : files) {
                        if (file.getName().endsWith(".png")) {
                            list.append(file.getName(), 0, file.getName().length() - 4).append('\n');
                        }
                    }
                    body = list.toString().getBytes(StandardCharsets.UTF_8);
                } else if (name.endsWith(".png") && !name.contains("/") && new File(folder, name).isFile()) {
                    body = Files.readAllBytes(new File(folder, name).toPath());
                } else {
                    exchange.sendResponseHeaders(404, -1);
                    exchange.close();
                    return;
                }
                exchange.sendResponseHeaders(200, body.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        });
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8642;
        File folder = new File(args.length > 1 ? args[1] : "stubs/crownserver");
        start(port, folder);
        System.out.println("Crown server on http://127.0.0.1:" + port + "/ serving " + folder.getAbsolutePath());
    }
}
