/*
 * Reads one asset file of bridge lines for a connection method and returns its lines trimmed,
 * leaving out blank ones and those that begin with "#".
 */
package unnamed;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class BridgeLines {
    /** The bridge lines of one connection method, from assets/bridges/METHOD.txt (# starts a comment). */
    public static List<String> loadBridgeLines(Context context, String method) throws IOException {
        List<String> lines = new ArrayList<>();
        // The asset name is built from the method, so "obfs4" opens bridges/obfs4.txt. A missing
        // asset makes open throw an IOException to the caller, and try-with-resources closes the
        // reader on every exit.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("bridges/" + method + ".txt"), StandardCharsets.UTF_8))) {
            for (String line; (line = reader.readLine()) != null; ) {
                // Trimming comes before the "#" test, so an indented comment line is dropped as
                // well.
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) lines.add(line);
            }
        }
        return lines;
    }
}
