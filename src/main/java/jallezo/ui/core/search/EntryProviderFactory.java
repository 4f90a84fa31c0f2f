/*
 * Loads every dictionary line into memory once, on the first getInstance call, and answers queries
 * by scanning all entries in order. getSearchEntryProvider parses each non-blank query option into
 * alternating terms and operators. It keeps an entry when the entry's language is among those
 * asked for and matches accepts it. matches takes the field that the option names and splits both
 * field and terms into lower-case words. Accents are removed except for HEADWORD_ADVANCED_AC, and
 * the operators are folded left to right with no precedence. SearchException comes only from
 * parse, before any entry is scanned.
 */
package jallezo.ui.core.search;

import jallezo.ui.core.views.MultiLanguageView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Searches the dictionary, read once from /data/dictionary.txt in the bundle.
 */
public class EntryProviderFactory {

    /**
     * The operators between terms: and not, and, or, near.
     */
    private static final Pattern OPERATOR = Pattern.compile("&&\\s*!|&&|\\|\\||#");

    /**
     * How many words apart two terms joined by "#" may stand at most.
     */
    private static final int NEAR_DISTANCE = 5;

    /**
     * The only instance.
     */
    private static EntryProviderFactory s_instance;

    /**
     * The dictionary's entries in dictionary order.
     */
    private final List<IndexEntry> m_entries = new ArrayList<IndexEntry>();

    private EntryProviderFactory() {
        // Each line holds a language code and then six fields, separated by "|"; blank lines and
        // lines starting with "#" are skipped.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getClass().getResourceAsStream("/data/dictionary.txt"),
                StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                // Limit -1 keeps trailing empty fields, so a line ending in empty fields still
                // yields all its parts.
                String[] fields = line.split("\\|", -1);
                // Any code other than LANGUAGE_1's, including an unknown one, is taken as
                // LANGUAGE_2.
                Language language = MultiLanguageView.LANGUAGE_1.getCode().equals(fields[0])
                        ? MultiLanguageView.LANGUAGE_1 : MultiLanguageView.LANGUAGE_2;
                // copyOfRange(1, 7) takes exactly six fields, dropping any beyond them and padding
                // with null when a line has fewer.
                m_entries.add(new IndexEntry(language, Arrays.copyOfRange(fields, 1, 7)));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @return the only instance
     */
    public static synchronized EntryProviderFactory getInstance() {
        // Synchronized, so the dictionary is read only once.
        if (s_instance == null) {
            s_instance = new EntryProviderFactory();
        }
        return s_instance;
    }

    /**
     * Runs a query. Each option with a non-empty value must hold: its terms, joined by " && ",
     * " || ", " && !" or " # " and read left to right, are looked for as whole words in the
     * option's field. The words of a term with no operator between them must all be there.
     * 
     * @param languages the languages whose entries are searched
     * @param query the query, or null for no search
     * @return an empty provider for a null query, else a SearchEntryProvider with the entries
     *         found, in dictionary order
     * @throws SearchException when a value has an operator with no term on one side
     */
    public EntryProvider getSearchEntryProvider(Language[] languages, Query query)
            throws SearchException {
        if (query == null) {
            // A null query finds nothing rather than everything, and this plain EntryProvider
            // carries no query.
            return new EntryProvider(new ArrayList<IndexEntry>());
        }
        Map<String, List<String>> conditions = new LinkedHashMap<String, List<String>>();
        for (String key : query.getQueryKeySet()) {
            String value = query.getQueryOption(key);
            // Options with a null or blank value are left out, so they place no condition on the
            // entries.
            if (value != null && value.trim().length() > 0) {
                // Every option is parsed before the scan, so a bad option throws before any entry
                // is checked.
                conditions.put(key, parse(value));
            }
        }
        List<IndexEntry> found = new ArrayList<IndexEntry>();
        for (IndexEntry entry : m_entries) {
            // An empty languages array finds nothing; with no conditions, every entry of the given
            // languages is found.
            if (Arrays.asList(languages).contains(entry.getLanguage())
                    && matches(entry, conditions)) {
                found.add(entry);
            }
        }
        return new SearchEntryProvider(found, query);
    }

    /**
     * @return the value's terms and operators: term, operator, term, ...
     */
    private static List<String> parse(String value) throws SearchException {
        List<String> parts = new ArrayList<String>();
        // The pattern tries "&& !" before "&&", so and-not is not read as and followed by a term
        // starting with "!".
        Matcher matcher = OPERATOR.matcher(value);
        int start = 0;
        while (matcher.find()) {
            parts.add(value.substring(start, matcher.start()).trim());
            // Whitespace inside an operator is removed; e.g. "a && ! b" gives [a, &&!, b] and "a
            // && b || c" gives [a, &&, b, ||, c].
            parts.add(matcher.group().replaceAll("\\s", ""));
            start = matcher.end();
        }
        parts.add(value.substring(start).trim());
        // Terms sit at the even indexes; an empty one, as in "&& a" (giving ["", &&, a]) or "a
        // ||", throws.
        for (int i = 0; i < parts.size(); i += 2) {
            if (parts.get(i).isEmpty()) {
                throw new SearchException("SearchException.missingTerm");
            }
        }
        return parts;
    }

    private static boolean matches(IndexEntry entry, Map<String, List<String>> conditions) {
        for (Map.Entry<String, List<String>> condition : conditions.entrySet()) {
            String key = condition.getKey();
            // Only this key keeps accents, so "è" and "e" differ here and nowhere else.
            boolean accented = key.equals("HEADWORD_ADVANCED_AC");
            List<String> words = words(getField(entry, key), accented);
            List<String> parts = condition.getValue();
            // A term of several words needs all of them, in any order and anywhere in the field.
            boolean result = words.containsAll(words(parts.get(0), accented));
            // There is no precedence: "a || b && c" is read as (a || b) && c.
            for (int i = 1; i < parts.size(); i += 2) {
                List<String> term = words(parts.get(i + 1), accented);
                if (parts.get(i).equals("||")) {
                    result = result || words.containsAll(term);
                } else if (parts.get(i).equals("&&")) {
                    result = result && words.containsAll(term);
                } else if (parts.get(i).equals("&&!")) {
                    result = result && !words.containsAll(term);
                } else {
                    // Near rereads the previous term as its left side; e.g. for "a # b" the result
                    // so far is a, and the entry also needs a word of a within five words of a
                    // word of b.
                    result = result && near(words, words(parts.get(i - 1), accented), term);
                }
            }
            // Every option must hold; the first one that fails rejects the entry.
            if (!result) {
                return false;
            }
        }
        return true;
    }

    /**
     * @return whether a word of the left term and a word of the right term stand at most
     *         NEAR_DISTANCE words apart
     */
    private static boolean near(List<String> words, List<String> left, List<String> right) {
        // For each position holding a word of the left term, this scans up to five words on either
        // side, the position itself included; e.g. a at index 1 and b at index 7 are six apart,
        // which fails.
        for (int i = 0; i < words.size(); i++) {
            if (!left.contains(words.get(i))) {
                continue;
            }
            // Clamped to the ends of the list so the window stays in range.
            int last = Math.min(words.size() - 1, i + NEAR_DISTANCE);
            for (int j = Math.max(0, i - NEAR_DISTANCE); j <= last; j++) {
                if (right.contains(words.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }

    private static String getField(IndexEntry entry, String key) {
        // Both HEADWORD_ADVANCED and HEADWORD_ADVANCED_AC search the headword.
        if (key.startsWith("HEADWORD_ADVANCED")) {
            return entry.getText();
        } else if (key.equals("PHRASEOLOGY")) {
            return entry.getPhraseology();
        } else if (key.equals("TRANSLATION")) {
            return entry.getTranslations();
        } else if (key.equals("GRAMMAR")) {
            return entry.getGrammar();
        } else if (key.equals("CATEGORY")) {
            return entry.getUsage();
        }
        // Any other key, including an unknown one, searches all the fields joined by new lines.
        return entry.getFullText();
    }

    /**
     * @return the text's words in lower case, without accents unless they count
     */
    private static List<String> words(String text, boolean accented) {
        // NFD splits an accented letter into its base letter and a combining mark, which the next
        // step drops, e.g. "Città" becomes "citta"; NFC keeps such a letter whole.
        String folded = Normalizer.normalize(text.toLowerCase(Locale.ROOT),
                accented ? Normalizer.Form.NFC : Normalizer.Form.NFD);
        if (!accented) {
            folded = folded.replaceAll("\\p{M}", "");
        }
        List<String> result = new ArrayList<String>();
        // Splits on runs of anything that is not a letter or digit, so punctuation separates
        // words; e.g. "l'acqua" gives l and acqua.
        for (String word : folded.split("[^\\p{L}\\p{N}]+")) {
            // A leading separator leaves an empty first piece, which is skipped here.
            if (!word.isEmpty()) {
                result.add(word);
            }
        }
        return result;
    }
}
