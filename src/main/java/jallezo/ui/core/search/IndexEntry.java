/*
 * Holds one dictionary entry: a language plus six text fields in a fixed order, read by index
 * through named getters. The search factory picks a field by option key through these getters.
 * getFullText joins all six fields for searches over the whole entry.
 */
package jallezo.ui.core.search;

/**
 * An entry of the dictionary.
 */
public class IndexEntry {

    /**
     * The entry's language.
     */
    private final Language m_language;

    /**
     * The fields: headword, grammar labels, usage labels, translations, phraseology, definition.
     */
    private final String[] m_fields;

    /**
     * @param language the entry's language
     * @param fields headword, grammar labels, usage labels, translations, phraseology and
     *            definition
     */
    public IndexEntry(Language language, String[] fields) {
        m_language = language;
        // The array is kept, not copied, and every getter needs it to hold at least six elements.
        m_fields = fields;
    }

    /**
     * @return the headword, which the result list shows
     */
    public String getText() {
        return m_fields[0];
    }

    /**
     * @return the entry's language
     */
    public Language getLanguage() {
        return m_language;
    }

    /**
     * @return the grammar label codes, separated by spaces
     */
    public String getGrammar() {
        // These are the codes that encodeKey gives, so a grammar search matches label codes, not
        // label keys.
        return m_fields[1];
    }

    /**
     * @return the usage label codes, separated by spaces
     */
    public String getUsage() {
        return m_fields[2];
    }

    /**
     * @return the translations
     */
    public String getTranslations() {
        return m_fields[3];
    }

    /**
     * @return the phrases
     */
    public String getPhraseology() {
        return m_fields[4];
    }

    /**
     * @return the definition
     */
    public String getDefinition() {
        return m_fields[5];
    }

    /**
     * @return every field, separated by new lines
     */
    public String getFullText() {
        // Joined with new lines, so a word never runs across two fields when the search splits the
        // text into words.
        return String.join("\n", m_fields);
    }
}
