package com.android.eloto;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.torproject.jni.TorService;

/**
 * The Tor stand-in on a censored network: a blocked method stalls at 5 % and reports that line once
 * more; a silent one reports nothing.
 */
public class CensoredTorService extends TorService {
    /** Methods ("direct", "obfs4", "snowflake") this network blocks. */
    static final Set<String> unreachable = ConcurrentHashMap.newKeySet();
    /** Methods whose bootstrap stays silent. */
    static final Set<String> silent = ConcurrentHashMap.newKeySet();
    /** The method configured last. */
    static volatile String configured;

    @Override
    protected void startBootstrap(String method) {
        configured = method;
        if (!unreachable.contains(method) && !silent.contains(method)) {
            super.startBootstrap(method);
            return;
        }
        handler.removeCallbacksAndMessages(null);
        if (silent.contains(method)) return;
        String warning = "WARN BOOTSTRAP PROGRESS=5 TAG=conn WARNING=\"Connection refused\"";
        status(warning);
        handler.postDelayed(() -> status(warning), 1000);
    }
}
