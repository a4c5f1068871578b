package unnamed

import android.content.Context
import android.content.SharedPreferences
import java.util.LinkedHashSet

class PreferenceChecker(
    val appContext: Context,
    val prefsName: String,
    set: Set<*>,
    val dispatcher: Dispatcher,
    val migration: Migration
)
{
    val prefsProvider = PrefsSource(PrefsOpener(appContext, prefsName, 4))

    /**
     * Only the ALL_KEYS instance itself means every key, stored as null; other sets are copied,
     * keeping their order and dropping duplicates.
     */
    val keys: LinkedHashSet<Any?>? =
        if (set === KeySets.ALL_KEYS) null else LinkedHashSet<Any?>(set)

    suspend fun hasStoredValue(expectedKey: Any?): Boolean
    {
        // A false answer from dispatcher skips reading preferences.
        if (!(dispatcher.invoke(expectedKey) as Boolean)) return false
        // If keys is null, just return whether there are any values stored
        // If keys is not null, return true if any are contained
        return if (keys == null)
        {
            (prefsProvider.get() as SharedPreferences).all.isNotEmpty()
        }
        else
        {
            val prefs = prefsProvider.get() as SharedPreferences
            when
            {
                // An empty key set never matches; keys must be Strings or the cast throws.
                keys.isEmpty() -> false
                else -> keys.any { prefs.contains(it as String) }
            }
        }
    }
}
