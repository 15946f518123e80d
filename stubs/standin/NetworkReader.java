/*
 * Stand-in for a network reader (none can be had here) on a loopback TCP port that the system picks. It takes
 * one connection at a time and performs the login the project's connector does: a user line, a password line,
 * then "Login succeeded", or "Login failed" and the connection closed when the password is not the one it was
 * started with. Everything after the login goes to the shared DMCC answering (DmccDeviceStandIn), whose replies
 * and pushed frames go back over the connection.
 */
package standin;

import com.solvilio.dataman.sdk.DmccDeviceStandIn;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class NetworkReader implements AutoCloseable {
    private final ServerSocket server;
    private final String password;
    private final DmccDeviceStandIn device;
    private volatile Socket connection;

    /** Listens on loopback; the read string and settings (e.g. DEVICE.TYPE) go to the DMCC answering. */
    public NetworkReader(String password, String readString, Map<String, String> settings) throws IOException {
        this.password = password;
        device = new DmccDeviceStandIn(readString, settings, bytes -> {
            Socket socket = connection;
            if (socket != null) {
                socket.getOutputStream().write(bytes);
            }
        });
        server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this::serve, "NetworkReader");
        thread.setDaemon(true);
        thread.start();
    }

    public InetAddress getAddress() {
        return server.getInetAddress();
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** The DMCC side: settings, stop answering, push an image or a status event. */
    public DmccDeviceStandIn device() {
        return device;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = socket.getInputStream();
                OutputStream out = socket.getOutputStream();
                readLine(in); // user
                boolean loggedIn = password.equals(readLine(in));
                out.write(((loggedIn ? "Login succeeded" : "Login failed") + "\r\n").getBytes(StandardCharsets.US_ASCII));
                if (!loggedIn) {
                    continue;
                }
                connection = socket;
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    device.receive(buffer, 0, n);
                }
            } catch (IOException closed) {
                // the host or close() ended the connection
            } finally {
                connection = null;
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int b; (b = in.read()) != '\n'; ) {
            if (b == -1) {
                return null;
            }
            if (b != '\r') {
                line.append((char) b);
            }
        }
        return line.toString();
    }

    @Override
    public void close() throws IOException {
        server.close();
        Socket socket = connection;
        if (socket != null) {
            socket.close();
        }
    }
}
