/*
 * Imitates tor-android's TorService without starting the Tor daemon: binding returns at once with
 * its ports already open. Bootstrap progress is scripted rather than set by a real network. After
 * the control commands pause for 300 ms, progress rises 25 points a second, and STATUS_ON follows
 * the 100 report. A configuration therefore reaches ON about three seconds after the pause,
 * whatever method was set.
 */
package org.torproject.jni;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Writer;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import net.freehaven.tor.control.TorControlConnection;

/**
 * Stand-in for the Tor daemon service of tor-android: not Tor. Bound, it opens a SOCKS port (not
 * served), an HTTP tunnel port that forwards CONNECT requests to their host, and a control port
 * that answers each command with 250 OK. Each configuration (RESETCONF for direct, SETCONF for a
 * bridge) starts a bootstrap whose progress is broadcast as ACTION_STATUS.
 */
public class TorService extends Service {
    public static final String ACTION_STATUS = "org.torproject.android.intent.action.STATUS";
    public static final String EXTRA_STATUS = "org.torproject.android.intent.extra.STATUS";
    public static final String STATUS_ON = "ON";
    protected final Handler handler = new Handler(Looper.getMainLooper());
    private ServerSocket socks, tunnel, control;
    private TorControlConnection connection;
    private int bootstrap;

    public class LocalBinder extends Binder {
        public TorService getService() { return TorService.this; }
    }

    @Override public IBinder onBind(Intent intent) {
        try {
            InetAddress local = InetAddress.getLoopbackAddress();
            socks = new ServerSocket(0, 50, local);
            tunnel = new ServerSocket(0, 50, local);
            control = new ServerSocket(0, 50, local);
            serve(tunnel, this::tunnel);
            serve(control, this::control);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new LocalBinder();
    }

    @Override public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        for (ServerSocket s : new ServerSocket[]{socks, tunnel, control}) try { if (s != null) s.close(); } catch (IOException ignored) {}
    }

    public int getSocksPort() { return socks == null ? -1 : socks.getLocalPort(); }
    public int getHttpTunnelPort() { return tunnel == null ? -1 : tunnel.getLocalPort(); }

    public synchronized TorControlConnection getTorControlConnection() {
        try {
            if (connection == null && control != null) connection = new TorControlConnection(new Socket(InetAddress.getLoopbackAddress(), control.getLocalPort()));
        } catch (IOException e) {
            return null;
        }
        return connection;
    }

    private interface Peer { void run(Socket s) throws IOException; }

    private static void serve(ServerSocket server, Peer peer) {
        new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    new Thread(() -> { try (s) { peer.run(s); } catch (IOException ignored) {} }).start();
                } catch (IOException ignored) {}
            }
        }).start();
    }

    /** A configuration often comes as RESETCONF then SETCONF: the bootstrap starts once the commands pause. */
    private void control(Socket s) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.US_ASCII));
        Writer out = new java.io.OutputStreamWriter(s.getOutputStream(), StandardCharsets.US_ASCII);
        s.setSoTimeout(300);
        String method = null;
        while (true) {
            String line;
            try {
                line = in.readLine();
            } catch (SocketTimeoutException pause) {
                if (method != null) { String configured = method; handler.post(() -> startBootstrap(configured)); }
                method = null;
                continue;
            }
            if (line == null) return;
            if (line.startsWith("RESETCONF")) method = "direct";
            if (line.startsWith("SETCONF")) method = line.contains("obfs4") ? "obfs4" : "snowflake";
            out.write("250 OK\r\n");
            out.flush();
        }
    }

    /** Starts the bootstrap of a newly configured method ("direct", "obfs4" or "snowflake"). */
    protected void startBootstrap(String method) {
        handler.removeCallbacksAndMessages(null);
        bootstrap = 0;
        step();
    }

    private void step() {
        bootstrap = Math.min(100, bootstrap + 25);
        status("NOTICE BOOTSTRAP PROGRESS=" + bootstrap + " TAG=" + (bootstrap == 100 ? "done" : "conn"));
        if (bootstrap == 100) status(STATUS_ON);
        else handler.postDelayed(this::step, 1000);
    }

    protected void status(String status) {
        sendBroadcast(new Intent(ACTION_STATUS).setPackage(getPackageName()).putExtra(EXTRA_STATUS, status));
    }

    /** Answers one HTTP CONNECT request and then relays bytes both ways. */
    private void tunnel(Socket s) throws IOException {
        InputStream in = s.getInputStream();
        StringBuilder head = new StringBuilder();
        while (!head.toString().endsWith("\r\n\r\n")) { int b = in.read(); if (b < 0) return; head.append((char) b); }
        String[] target = head.toString().split(" ")[1].split(":");
        try (Socket upstream = new Socket(target[0], Integer.parseInt(target[1]))) {
            OutputStream out = s.getOutputStream();
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
            Thread back = new Thread(() -> { try { upstream.getInputStream().transferTo(out); s.shutdownOutput(); } catch (IOException ignored) {} });
            back.start();
            in.transferTo(upstream.getOutputStream());
            upstream.shutdownOutput();
            try { back.join(); } catch (InterruptedException ignored) {}
        }
    }
}
