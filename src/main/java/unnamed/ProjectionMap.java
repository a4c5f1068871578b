/*
 * Pairs parallel arrays of integer indexes and names, so a set of changed indexes can be turned
 * into the names they cover. applySelection gathers the names whose index is in the given set. If
 * any match, it notifies the source's tracker observer once with CoroutineFlags.DEFAULT.
 */
package unnamed;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

public final class ProjectionMap {
    public final TrackerOwner source;
    public final int[] indexes;
    public final String[] names;
    public final Set selected;

    public ProjectionMap(TrackerOwner trackerOwner, int[] indexArray, String[] nameArray) {
        Set set;
        this.source = trackerOwner;
        this.indexes = indexArray;
        this.names = nameArray;
        // selected caches the one-name set used when there is exactly one index; with no names it
        // is empty.
        if (nameArray.length == 0) {
            set = EmptySet.EMPTY;
        } else {
            set = Collections.singleton(nameArray[0]);
        }
        this.selected = set;
        // The two arrays must have equal length, because names[k] is paired with indexes[k].
        if (indexArray.length != nameArray.length) {
            ErrorLog.fail("Check failed.");
            throw null;
        }
    }

    public final void applySelection(Set set) {
        Collection immutable;
        // A null set fails here with a NullPointerException.
        set.getClass();
        int[] indexArray = this.indexes;
        if (indexArray.length == 0) {
            immutable = EmptySet.EMPTY;
        } else if (indexArray.length != 1) {
            ArrayListBuilder arrayListBuilder = new ArrayListBuilder();
            int i = 0;
            int nameIndex = 0;
            while (i < indexArray.length) {
                int nextNameIndex = nameIndex + 1;
                if (set.contains(Integer.valueOf(indexArray[i]))) {
                    arrayListBuilder.add(this.names[nameIndex]);
                }
                i++;
                nameIndex = nextNameIndex;
            }
            immutable = AppUtils.toImmutable(arrayListBuilder);
        } else {
            // With exactly one index, the cached singleton is reused instead of building a list.
            immutable = set.contains(Integer.valueOf(indexArray[0])) ? this.selected : EmptySet.EMPTY;
        }
        // The observer is called only when at least one name matched, so an empty index array
        // never notifies.
        if (immutable.isEmpty()) {
            return;
        }
        ((Observer) this.source.tracker).onChanged(CoroutineFlags.DEFAULT);
    }
}
