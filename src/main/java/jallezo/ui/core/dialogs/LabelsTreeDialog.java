/*
 * A dialog over a LabelEntries tree in container mode, where checking a group checks all its
 * labels. After the dialog closes, getSelectedEntries finds each checked element's depth by
 * walking getParent up to null. It keeps only the elements at the chosen level, so callers get
 * either group names or label keys, never a mix.
 */
package jallezo.ui.core.dialogs;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.dialogs.CheckedTreeSelectionDialog;

/**
 * Shows a tree of labels with check boxes and gives the keys of those checked.
 */
public class LabelsTreeDialog extends CheckedTreeSelectionDialog {

    /**
     * The labels shown.
     */
    protected LabelEntries m_entries;

    /**
     * The tree level whose checked elements getSelectedEntries gives: 0 the groups, 1 their
     * labels.
     */
    protected int m_selectionLevel;

    /**
     * @param parent the parent shell
     * @param entries the labels shown
     * @param title the dialog's title
     * @param message the message above the tree
     * @param selectionLevel the tree level whose checked elements getSelectedEntries gives: 0 the
     *            groups, 1 their labels
     */
    public LabelsTreeDialog(Shell parent, LabelEntries entries, String title,
            String message, int selectionLevel) {
        // The entries object serves as both content provider and input; the default LabelProvider
        // shows each element's toString, here the group name or the label key.
        super(parent, new LabelProvider(), entries);
        m_entries = entries;
        m_selectionLevel = selectionLevel;
        setTitle(title);
        setMessage(message);
        setInput(entries);
        // Container mode makes checking a group check all its labels, and a partly checked group
        // shows as grayed.
        setContainerMode(true);
    }

    /**
     * @return the keys of the checked elements of the selection level, or null when the dialog
     *         was cancelled
     */
    public String[] getSelectedEntries() {
        Object[] result = getResult();
        if (result == null) {
            return null;
        }
        List<String> keys = new ArrayList<String>();
        for (int i = 0; i < result.length; i++) {
            int level = 0;
            // Depth is the number of parents: a group has none and gives 0, and a label has its
            // group and gives 1.
            for (Object parent = m_entries.getParent(result[i]); parent != null; parent = m_entries
                    .getParent(parent)) {
                level++;
            }
            if (level == m_selectionLevel) {
                // Elements are always the Strings that LabelEntries builds, group names or label
                // keys.
                keys.add((String) result[i]);
            }
        }
        return keys.toArray(new String[keys.size()]);
    }
}
