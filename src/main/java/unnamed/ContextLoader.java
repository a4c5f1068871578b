/*
 * Serves two roles, chosen per call site and by mode. As an SqlTransform, apply reads from SQLite
 * every transport context that has at least one event and rebuilds each one through a
 * TransportContextBuilder; apply ignores mode. As a ComponentFactory, create hands the request to
 * one of three TransportRegistrar methods picked by mode. The static helpers each throw a fixed
 * exception type with a message built by plain concatenation.
 */
package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.google.firebase.datatransport.TransportRegistrar;

import java.io.FileNotFoundException;
import java.util.ArrayList;

public final class ContextLoader implements SqlTransform, ComponentFactory {
    /**
     * Read only by create: 6 and 7 pick their own registrar method, and every other value uses the
     * default.
     */
    public final byte mode;

    public ContextLoader(byte mode) {
        this.mode = mode;
    }

    public static void throwClassCast() {
        throw new ClassCastException();
    }

    public static void throwIntegerValue(long value, Object obj) throws IntegerValueException {
        // The value and obj are appended with no separator between them.
        throw new IntegerValueException("Integer value " + value + obj);
    }

    public static void throwIllegalArgument(Object obj) {
        throw new IllegalArgumentException(obj.toString());
    }

    public static void throwIllegalState(Object obj, String str) {
        throw new IllegalStateException(new StringBuilder(str).append(obj).toString());
    }

    public static void throwIllegalStateFormatted(String prefix, Object arg1, Object arg2, Object arg3, Object arg4) {
        // The four arguments follow the prefix directly, with no separators.
        String message = new StringBuilder(prefix).append(arg1).append(arg2).append(arg3).append(arg4).toString();
        throw new IllegalStateException(message);
    }

    public static void throwIllegalStateMessage(Object obj, String prefix) {
        String message = new StringBuilder(prefix).append(obj).toString();
        throw new IllegalStateException(message);
    }

    public static void throwFileNotFound(Object obj, String prefix) throws FileNotFoundException {
        throw new FileNotFoundException(new StringBuilder(prefix).append(obj).toString());
    }

    @Override
    public Object apply(Object obj) {
        // The join with events plus distinct returns only contexts that some event refers to, and
        // each one once even if many events point at it.
        Cursor cursor = ((SQLiteDatabase) obj).rawQuery(
            "SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id",
            new String[0]);
        try {
            ArrayList list = new ArrayList();
            while (cursor.moveToNext()) {
                TransportContextBuilder builder = TransportContextFactory.builder();
                builder.setBackendName(cursor.getString(1));
                // The stored integer priority is turned back into the builder's priority type by
                // PriorityMapper.fromInt.
                builder.priority = PriorityMapper.fromInt(cursor.getInt(2));

                String string2 = cursor.getString(3);
                // extras are stored as Base64 text, and flag 0 is Base64.DEFAULT; a NULL column
                // stays null rather than becoming an empty array.
                builder.extras = string2 == null ? null : Base64.decode(string2, 0);

                list.add(builder.build());
            }
            return list;
        } finally {
            // The cursor is closed even when a row fails, for example when Base64.decode throws
            // IllegalArgumentException on bad text.
            cursor.close();
        }
    }

    @Override
    public Object create(ComponentRequest componentRequest) {
        switch (this.mode) {
            case 6:
                return TransportRegistrar.c(componentRequest);
            case 7:
                return TransportRegistrar.b(componentRequest);
            default:
                return TransportRegistrar.a(componentRequest);
        }
    }
}
