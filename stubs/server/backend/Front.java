package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

/**
 * Backend replacement: the one port the app is given. Each connection is read up to the end of
 * its first request head, then joined to the internal HTTP server, or to the internal chat
 * WebSocket server when the head asks for "Upgrade: websocket"; bytes are then copied both ways
 * until either side closes. So http://127.0.0.1:PORT and ws://127.0.0.1:PORT share one setting.
 */
final class Front {
    private final ServerSocket server;
    private int httpPort;
    private int wsPort;
    private final boolean daemon;

    Front(int port, boolean daemon) throws IOException {
        this.server = new ServerSocket();
        this.server.setReuseAddress(true);
        this.server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        this.daemon = daemon;
    }

    /** The inner servers' ports; call before start. */
    void bindInner(int httpPort, int wsPort) {
        this.httpPort = httpPort;
        this.wsPort = wsPort;
    }

    int port() {
        return server.getLocalPort();
    }

    void start() {
        Thread t = new Thread(this::acceptLoop, "server-front");
        t.setDaemon(daemon);
        t.start();
    }

    private void acceptLoop() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> serve(client), "server-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) ServerLog.note("accept failed: " + e);
            }
        }
    }

    private void serve(Socket client) {
        try (Socket c = client) {
            c.setTcpNoDelay(true);
            InputStream in = c.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int matched = 0;
            // read up to and including the blank line that ends the first request head
            while (matched < 4) {
                int b = in.read();
                if (b < 0) return;
                head.write(b);
                matched = (b == (matched % 2 == 0 ? '\r' : '\n')) ? matched + 1 : (b == '\r' ? 1 : 0);
                if (head.size() > 65536) return;
            }
            String text = head.toString(StandardCharsets.ISO_8859_1).toLowerCase(Locale.ROOT);
            boolean upgrade = text.contains("\nupgrade: websocket") || text.contains("\nupgrade:websocket");
            try (Socket back = new Socket("127.0.0.1", upgrade ? wsPort : httpPort)) {
                back.setTcpNoDelay(true);
                OutputStream toBack = back.getOutputStream();
                toBack.write(head.toByteArray());
                toBack.flush();
                Thread up = new Thread(() -> copy(in, toBack, back), "server-pipe");
                up.setDaemon(true);
                up.start();
                copy(back.getInputStream(), c.getOutputStream(), c);
                up.join(1000);
            }
        } catch (IOException | InterruptedException e) {
            // the client or the inner server went away
        }
    }

    /** Copies until end of stream, then half-closes the receiving socket's output. */
    private static void copy(InputStream from, OutputStream to, Socket toSocket) {
        byte[] buf = new byte[16384];
        try {
            int n;
            while ((n = from.read(buf)) >= 0) {
                to.write(buf, 0, n);
                to.flush();
            }
        } catch (IOException ignored) {
            // closed
        }
        try {
            toSocket.shutdownOutput();
        } catch (IOException ignored) {
            // already closed
        }
    }

    void stop() throws IOException {
        server.close();
    }
}
