/*
 * Restarts the requested pluggable transport through the IPtProxy Controller kept on the shared
 * TorConnector, then rewrites Tor's bridge settings over the control connection. It posts a
 * TorResultNotifier to the main handler with status 0 on success or 1 on any failure. The
 * generation number lets a newer request take over from this one: checks before starting, during
 * the wait and before applying settings abandon the work once m.generation has changed. bridgeLine
 * records the running plugin, so the plugin is stopped before a restart and after a failure.
 */
package unnamed;

import IPtProxy.Controller;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.freehaven.tor.control.TorControlConnection;

import org.torproject.jni.TorService;

/** Démarre le transport enfichable demandé (obfs4 ou snowflake), puis applique la
 * configuration des ponts au démon Tor. Le résultat est posté sur le thread principal. */
public final class BridgeStartTask implements Runnable {
    public final TorConnector manager;
    public final String transport;
    public final int generation;
    public final boolean useBridges;
    public final List<String> bridges;

    public BridgeStartTask(TorConnector manager, String transport, int generation, boolean useBridges, List<String> bridges) {
        this.manager = manager;
        this.transport = transport;
        this.generation = generation;
        this.useBridges = useBridges;
        this.bridges = bridges;
    }

    @Override
    public final void run() {
        TorConnector m = manager;
        // Any transport other than "obfs4" starts the snowflake plugin.
        String plugin = transport.equals("obfs4") ? "obfs4" : "snowflake";
        try {
            // Only one transport runs at a time. Clearing bridgeLine also keeps the catch block
            // from stopping the same plugin a second time.
            if (m.bridgeLine != null) {
                m.controller.stop(m.bridgeLine);
                m.bridgeLine = null;
            }
            // Une demande plus récente a remplacé celle-ci.
            if (generation != m.generation) return;
            // socks stays 0 when bridges are off; it is only written into the
            // ClientTransportPlugin line, which is built only when useBridges is set.
            long socks = 0L;
            if (useBridges) {
                // The Controller is created once and reused by later tasks. Its state directory
                // under no-backup storage must exist before it is built.
                if (m.controller == null) {
                    File dir = new File(m.activity.getNoBackupFilesDir(), "tor-transports");
                    if (!dir.exists() && !dir.mkdirs()) {
                        throw new IllegalStateException("Stockage des ponts indisponible");
                    }
                    m.controller = new Controller(dir.getAbsolutePath(), false, false, "WARN", null);
                }
                if ("snowflake".equals(transport)) {
                    // Snowflake is configured from the first bridge line. An empty list makes
                    // get(0) throw, and the catch block reports failure.
                    m.configureSnowflake(bridges.get(0));
                }
                m.controller.start(plugin, null);
                // bridgeLine is set right after start, so a bad port below still stops the plugin
                // in the catch block.
                m.bridgeLine = plugin;
                socks = m.controller.port(plugin);
                // Only a real TCP port, 1 to 65535, is accepted.
                if (socks < 1L || socks > 65535L) {
                    throw new IllegalStateException("Port du pont indisponible");
                }
            }
            // Attente brève (20 × 500 ms au plus) de la connexion de contrôle Tor.
            TorControlConnection c = null;
            // Polling also stops as soon as the request is superseded.
            for (int i = 0; i < 20 && generation == m.generation; i++) {
                TorService svc = m.torService;
                if (svc != null) c = svc.getTorControlConnection();
                if (c != null) break;
                Thread.sleep(500);
            }
            // A missing connection, a superseded request or a stopped connector is turned into an
            // exception, so it reports status 1 and stops the plugin.
            if (c == null || generation != m.generation || !m.running) {
                throw new IllegalStateException("Contrôle Tor indisponible");
            }
            if (generation != m.generation || !m.running) return;
            // All three keys are reset first, so turning bridges off clears the earlier
            // configuration and sets nothing else.
            c.resetConf(Arrays.asList("UseBridges", "ClientTransportPlugin", "Bridge"));
            if (useBridges) {
                ArrayList<String> lines = new ArrayList<>();
                lines.add("UseBridges 1");
                lines.add("ClientTransportPlugin " + plugin + " socks5 127.0.0.1:" + socks);
                for (String bridge : bridges) {
                    lines.add("Bridge " + bridge);
                }
                c.setConf(lines);
            }
            m.mainHandler.post(new TorResultNotifier(m, generation, (byte) 0));
        } catch (Exception ignored) {
            if (m.bridgeLine != null) {
                m.controller.stop(m.bridgeLine);
                m.bridgeLine = null;
            }
            m.mainHandler.post(new TorResultNotifier(m, generation, (byte) 1));
        }
    }
}
