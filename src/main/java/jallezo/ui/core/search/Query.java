/*
 * Collects search field values by key in a LinkedHashMap, so iteration follows the order of first
 * insertion; HistoryView builds its row labels in that order.
 */
package jallezo.ui.core.search;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * A search: field keys (such as HEADWORD_ADVANCED or GRAMMAR) with the values searched for, in
 * the order they were put.
 */
public class Query {

    /**
     * The options, by key.
     */
    private final Map<String, String> m_options = new LinkedHashMap<String, String>();

    /**
     * @param key the field key
     * @param value what the field is searched for
     */
    public void putQueryOption(String key, String value) {
        // Putting a key again replaces its value but keeps its first position, because a
        // LinkedHashMap keeps insertion order on re-insertion.
        m_options.put(key, value);
    }

    /**
     * @param key the field key
     * @return the value, or null when the key was not put
     */
    public String getQueryOption(String key) {
        return m_options.get(key);
    }

    /**
     * @return the keys in the order they were put
     */
    public Set<String> getQueryKeySet() {
        return m_options.keySet();
    }
}
