/*
 * Favourites view built on a single-selection table; addAll appends one row per entry, showing the
 * entry's language image and its text.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the favourite entries.
 */
public class PreferiteView extends ViewPart {

    /**
     * The list of entries.
     */
    protected Table m_table;

    /**
     * {@inheritDoc}
     */
    public void createPartControl(Composite parent) {
        m_table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
        m_table.setFocus();
    }

    /**
     * Adds entries after those already listed.
     * 
     * @param entries the entries
     */
    public void addAll(IndexEntry[] entries) {
        // Items are created without an index, so they go after the existing rows. Adding the same
        // entry twice gives two rows, and an empty array adds nothing.
        for (int i = 0; i < entries.length; i++) {
            TableItem item = new TableItem(m_table, SWT.NONE);
            item.setImage(entries[i].getLanguage().getImage());
            item.setText(entries[i].getText());
        }
    }
}
