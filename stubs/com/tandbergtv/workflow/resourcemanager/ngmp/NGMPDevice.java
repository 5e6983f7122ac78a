/*
 * Stand-in for an NGMP device (not part of this program): answers pitch status on a loopback TCP
 * port the system picks, one request line and one reply line per connection. Its heartbeat
 * connection string is "localhost:<port>". It reports a started pitch once, at the next poll.
 */
package com.tandbergtv.workflow.resourcemanager.ngmp;

import com.ericsson.cms.devices.ngmp.dispatcher.NGMP_Constants;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class NGMPDevice implements Closeable {

    private final ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    private boolean pitchStarted;
    private int polls;

    public NGMPDevice() throws IOException {
        Thread thread = new Thread(this::serve, "NGMPDevice-" + server.getLocalPort());
        thread.setDaemon(true);
        thread.start();
    }

    public String getConnectionString() {
        return server.getInetAddress().getHostName() + ":" + server.getLocalPort();
    }

    public synchronized void startPitch() {
        pitchStarted = true;
    }

    /** How many times its pitch status was asked for. */
    public synchronized int getPolls() {
        return polls;
    }

    private synchronized String answer(String request) {
        if (!NGMP_Constants.GET_PITCH_STATUS.equals(request)) {
            return "UNKNOWN_REQUEST";
        }
        polls++;
        String status = pitchStarted ? NGMP_Constants.PITCH_STARTED : "NO_PITCH";
        pitchStarted = false;
        return status;
    }

    private void serve() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                new PrintWriter(socket.getOutputStream(), true, StandardCharsets.UTF_8).println(answer(in.readLine()));
            } catch (IOException e) {
                // closed, or the caller hung up: serve the next one
            }
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
    }
}
