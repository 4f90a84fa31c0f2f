package jallezo.ui.core.views;

import jallezo.ui.core.search.Language;

/**
 * A view that shows the entries of the languages that are visible in it.
 */
public interface MultiLanguageView {

    /**
     * The first language of the dictionary.
     */
    Language LANGUAGE_1 = new Language("it");

    /**
     * The second language of the dictionary.
     */
    Language LANGUAGE_2 = new Language("de");

    /**
     * @param language the language whose entries are shown from now on
     */
    void setVisible(Language language);

    /**
     * @param language the language whose entries are hidden from now on
     */
    void setInvisible(Language language);
}
