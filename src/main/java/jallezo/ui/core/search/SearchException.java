/*
 * Carries a Messages key instead of a text and also uses the key as the exception message; callers
 * turn it into text with Messages.getString(getKey()).
 */
package jallezo.ui.core.search;

/**
 * A search that cannot run, such as a malformed field value.
 */
public class SearchException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * The Messages key of the error text.
     */
    private final String m_key;

    /**
     * @param key the Messages key of the error text
     */
    public SearchException(String key) {
        super(key);
        m_key = key;
    }

    /**
     * @return the Messages key of the error text
     */
    public String getKey() {
        return m_key;
    }
}
