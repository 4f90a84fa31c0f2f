/*
 * Table view that mirrors the shared "SearchHistory" History. createPartControl first adds the
 * recorded entries, inserting each at row 0, and then registers a listener that inserts every new
 * entry the same way; dispose removes that listener. A double-click or Enter on a row hands the
 * row's HistoryEntry to the search view found by id, if that view is open.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.actions.viewselection.History;
import jallezo.ui.core.search.Query;
import jallezo.ui.core.views.utils.HistoryEntry;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.part.ViewPart;

/**
 * Lists the searches of the history "SearchHistory", newest first. Opening one runs it again in
 * the search view.
 */
public class HistoryView extends ViewPart {

    /**
     * The list of searches; each item's data is its HistoryEntry.
     */
    protected Table m_table;

    /**
     * The history shown.
     */
    protected History m_history = History.getInstance("SearchHistory");

    /**
     * Adds each new entry at the top.
     */
    protected IPropertyChangeListener m_listener = new IPropertyChangeListener() {
        public void propertyChange(PropertyChangeEvent event) {
            // The event's new value must be a HistoryEntry, or this cast throws.
            addEntry((HistoryEntry) event.getNewValue());
        }
    };

    /**
     * {@inheritDoc}
     */
    public void createPartControl(Composite parent) {
        m_table = new Table(parent, SWT.SINGLE | SWT.FULL_SELECTION);
        m_table.addSelectionListener(new SelectionAdapter() {
            // widgetDefaultSelected fires on double-click or Enter, not on a plain selection, so
            // merely selecting a row reruns nothing.
            public void widgetDefaultSelected(SelectionEvent e) {
                ISearchView searchView = (ISearchView) getSite().getPage().findView(
                        "jalleZo.ui.views.search");
                if (searchView != null) {
                    searchView.setHistoryEntry((HistoryEntry) e.item.getData());
                }
            }
        });
        // Because addEntry always inserts at index 0, the last entry returned by getEntries ends
        // up at the top.
        for (HistoryEntry entry : m_history.getEntries()) {
            addEntry(entry);
        }
        // The History comes from the shared getInstance, so dispose must remove this listener or
        // it would keep adding rows to a disposed table.
        m_history.addListener(m_listener);
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
        m_table.setFocus();
    }

    /**
     * {@inheritDoc}
     */
    public void dispose() {
        m_history.removeListener(m_listener);
        super.dispose();
    }

    /**
     * Adds an entry at the top, labelled by its query's values and its languages.
     */
    private void addEntry(HistoryEntry entry) {
        StringBuffer values = new StringBuffer();
        Query query = entry.getQuery();
        if (query != null) {
            for (String key : query.getQueryKeySet()) {
                String value = query.getQueryOption(key);
                // Null and empty values are skipped, and "; " goes only between kept values; for
                // example, values "bar", "" and "cul" give "bar; cul".
                if (value != null && value.length() > 0) {
                    values.append(values.length() > 0 ? "; " : "").append(value);
                }
            }
        }
        StringBuffer languages = new StringBuffer();
        for (int i = 0; i < entry.getLanguages().length; i++) {
            languages.append(i > 0 ? ", " : "").append(entry.getLanguages()[i].getName());
        }
        TableItem item = new TableItem(m_table, SWT.NONE, 0);
        item.setText(Messages.getString("HistoryView.entry", new Object[] { values, languages }));
        item.setData(entry);
    }
}
