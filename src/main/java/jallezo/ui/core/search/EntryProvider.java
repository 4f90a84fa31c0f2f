/*
 * A read-only index view over a list of IndexEntry objects handed in by the search. It keeps the
 * caller's list as it is, so any change to that list shows here.
 */
package jallezo.ui.core.search;

import java.util.List;

/**
 * A list of entries, such as a search result.
 */
public class EntryProvider {

    /**
     * The entries.
     */
    private final List<IndexEntry> m_entries;

    /**
     * @param entries the entries
     */
    public EntryProvider(List<IndexEntry> entries) {
        m_entries = entries;
    }

    /**
     * @return the number of entries
     */
    public int getSize() {
        return m_entries.size();
    }

    /**
     * @param index the index of an entry
     * @return the entry, an IndexEntry
     */
    public Object get(int index) {
        // Throws IndexOutOfBoundsException for an index outside 0 to getSize() - 1.
        return m_entries.get(index);
    }
}
