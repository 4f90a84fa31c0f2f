/*
 * Pairs the found entries, which are passed on to EntryProvider, with the Query that produced
 * them, so a view can show or record that search.
 */
package jallezo.ui.core.search;

import java.util.List;

/**
 * The entries that a query found.
 */
public class SearchEntryProvider extends EntryProvider {

    /**
     * The query that ran.
     */
    private final Query m_query;

    /**
     * @param entries the entries found
     * @param query the query that ran
     */
    public SearchEntryProvider(List<IndexEntry> entries, Query query) {
        super(entries);
        m_query = query;
    }

    /**
     * @return the query that ran
     */
    public Query getQuery() {
        return m_query;
    }
}
