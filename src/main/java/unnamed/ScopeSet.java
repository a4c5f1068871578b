/*
 * Builds a space-separated "name/version" string from a set of VersionEntry items at construction.
 * describeScopes appends the entries currently held in the OwnerState's set.
 */
package unnamed;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/** Chaîne "nom/version" des entrées, séparées par des espaces. */
public final class ScopeSet {
	public final String scopeString;
	public final OwnerState clientSettings;

	public ScopeSet(Set scopeString, OwnerState clientSettings) {
		this.scopeString = scopesToString(scopeString);
		this.clientSettings = clientSettings;
	}

	/**
	 * Order follows the set's iterator. An empty set yields an empty string, and any element that
	 * is not a VersionEntry throws ClassCastException.
	 */
	public static String scopesToString(Set scopeSet) {
		StringBuilder stringBuilder = new StringBuilder();
		Iterator i = scopeSet.iterator();
		while (i.hasNext()) {
			VersionEntry s = (VersionEntry) i.next();
			stringBuilder.append(s.name);
			stringBuilder.append('/');
			stringBuilder.append(s.version);
			if (i.hasNext()) stringBuilder.append(' ');
		}
		return stringBuilder.toString();
	}

	public final String describeScopes() {
		OwnerState h = clientSettings;
		Set s;
		synchronized ((HashSet) h.entries) {
			s = Collections.unmodifiableSet((HashSet) h.entries);
		}
		// With no extra entries, the stored string is returned unchanged, with no trailing space.
		if (s.isEmpty()) {
			return this.scopeString;
		} else {
			StringBuilder builder = new StringBuilder(scopeString)
					.append(' ');
			String current;
			// The set is locked again separately, so entries added between the two blocks can
			// appear in the appended text.
			synchronized ((HashSet) h.entries) {
				current = scopesToString(Collections.unmodifiableSet((HashSet) h.entries));
			}
			return builder
					.append(current)
					.toString();
		}
	}
}
