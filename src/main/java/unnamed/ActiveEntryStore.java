/*
 * Keeps a key-to-entry HashMap beside the base store. Lookups read only this map, and removal
 * drops the key from both the base store and the map.
 */
package unnamed;

import java.util.HashMap;

/** Entry store that also keeps its entries indexed by key. */
public final class ActiveEntryStore extends BaseEntryStore {
  public final HashMap entriesByKey;

  public ActiveEntryStore() {
    entriesByKey = new HashMap();
  }

  @Override
  public final ActiveEntry findEntry(Object key) {
    return (ActiveEntry) this.entriesByKey.get(key);
  }

  @Override
  public final Object removeEntry(Object key) {
    Object removed = super.removeEntry(key);
    this.entriesByKey.remove(key);
    return removed;
  }
}
