/*
 * Parses a label file once, in the constructor, into three maps. The maps hold the groups in file
 * order with their label keys, each key's group, and each key's code. Together they back both a
 * tree viewer and the search. The tree's roots are the group names and their children are the
 * label keys, so an element is a group exactly when it is a key of m_groups. getParent gives null
 * for a group, which callers use to tell the levels apart. encodeKey turns a checked key into the
 * code the search matches against entries.
 */
package jallezo.ui.core.dialogs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * The labels of one kind that the dictionary's entries carry, as a tree of groups of labels, read
 * from a data file in the bundle. In the file a line is a group, and each indented line after it
 * is one of its labels: "code=key", where the key names the label and the code is what the
 * entries carry.
 */
public abstract class LabelEntries implements ITreeContentProvider {

    /**
     * The groups, each with the keys of its labels.
     */
    private final Map<String, List<String>> m_groups = new LinkedHashMap<String, List<String>>();

    /**
     * The group of each label key.
     */
    private final Map<String, String> m_parents = new HashMap<String, String>();

    /**
     * The code of each label key.
     */
    private final Map<String, String> m_codes = new HashMap<String, String>();

    /**
     * @param path the data file's path in the bundle
     */
    protected LabelEntries(String path) {
        // Read as UTF-8 and closed by try-with-resources; a read error becomes an unchecked
        // exception, so the subclass constructor fails.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(getClass()
                .getResourceAsStream(path), StandardCharsets.UTF_8))) {
            String group = null;
            String line;
            while ((line = reader.readLine()) != null) {
                // A line starting with a space is a label of the latest group; any other line,
                // even a blank one, starts a new group.
                if (!line.startsWith(" ")) {
                    group = line.trim();
                    m_groups.put(group, new ArrayList<String>());
                } else {
                    // Split at the first "=" only, so the key may itself hold "="; e.g. "
                    // n=noun.m" gives code "n" and key "noun.m".
                    String[] label = line.trim().split("=", 2);
                    // A key seen twice is listed in each of its groups, but keeps only its last
                    // group and code.
                    m_groups.get(group).add(label[1]);
                    m_parents.put(label[1], group);
                    m_codes.put(label[1], label[0]);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * @param key a label's key
     * @return the label's code, which the entries carry and the search matches
     */
    public String encodeKey(String key) {
        return m_codes.get(key);
    }

    /**
     * {@inheritDoc}
     */
    public Object[] getElements(Object inputElement) {
        // The input is ignored; the roots are always all the groups, in file order.
        return m_groups.keySet().toArray();
    }

    /**
     * {@inheritDoc}
     */
    public Object[] getChildren(Object parentElement) {
        List<String> labels = m_groups.get(parentElement);
        // A label key is not a group, so it has no children.
        return labels == null ? new Object[0] : labels.toArray();
    }

    /**
     * {@inheritDoc}
     */
    public Object getParent(Object element) {
        return m_parents.get(element);
    }

    /**
     * {@inheritDoc}
     */
    public boolean hasChildren(Object element) {
        return m_groups.containsKey(element);
    }
}
