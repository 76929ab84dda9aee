// Stand-in for the site http://cricket.example, an outside server that can't be had here: a small
// HTTP server that answers GET /api/queryTop with the top story that it reads, at each request,
// from the file it was started with ({"id":…,"title":…}). The app keeps its url; the JVM's
// http.proxyHost=127.0.0.1 and http.proxyPort=<port> point it here.
// Run alone: java -cp target/classes example.cricket.CricketSite <port> <story file>
package example.cricket;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CricketSite
{
    private final HttpServer server;

    public CricketSite(int port, File story) throws IOException
    {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/queryTop", exchange -> {
            String data = story.isFile() ? new String(Files.readAllBytes(story.toPath()), StandardCharsets.UTF_8).trim() : "";
            byte[] body = (data.isEmpty() ? "{\"success\":false}" : "{\"success\":true,\"data\":" + data + "}")
                .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders("GET".equals(exchange.getRequestMethod()) ? 200 : 405, body.length);
            try (OutputStream out = exchange.getResponseBody())
            {
                out.write(body);
            }
        });
        server.start();
    }

    public int port()
    {
        return server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException
    {
        CricketSite site = new CricketSite(Integer.parseInt(args[0]), new File(args[1]));
        System.out.println("cricket.example stand-in on 127.0.0.1:" + site.port());
    }
}
