/*
 * Holds one search that has run: its query, which is null after a clear, and the languages it
 * covered. HistoryView reads it for its row labels and hands it back to ISearchView to rerun it.
 */
package jallezo.ui.core.views.utils;

import jallezo.ui.core.search.Language;
import jallezo.ui.core.search.Query;

/**
 * A search that ran: its query and its languages.
 */
public class HistoryEntry {

    /**
     * The query, null for a cleared search.
     */
    private final Query m_query;

    /**
     * The languages searched.
     */
    private final Language[] m_languages;

    /**
     * @param query the query, null for a cleared search
     * @param languages the languages searched
     */
    public HistoryEntry(Query query, Language[] languages) {
        m_query = query;
        // The array is stored as given, not copied, so later changes by its owner show through
        // getLanguages.
        m_languages = languages;
    }

    /**
     * @return the query, null for a cleared search
     */
    public Query getQuery() {
        return m_query;
    }

    /**
     * @return the languages searched
     */
    public Language[] getLanguages() {
        return m_languages;
    }
}
