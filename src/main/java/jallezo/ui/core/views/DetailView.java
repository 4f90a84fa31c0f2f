/*
 * Eclipse view holding one read-only, wrapping, vertically scrolling Text; setEntry formats an
 * entry's fields through the MessageFormat pattern "DetailView.entry" and replaces the whole text.
 */
package jallezo.ui.core.views;

import jallezo.ui.core.search.IndexEntry;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.part.ViewPart;

/**
 * Shows the whole of the entry selected in a search view.
 */
public class DetailView extends ViewPart {

    /**
     * The text that shows the entry.
     */
    protected Text m_text;

    /**
     * {@inheritDoc}
     */
    public void createPartControl(Composite parent) {
        // createPartControl must run before setFocus or setEntry, since m_text stays null until
        // then.
        m_text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.V_SCROLL);
    }

    /**
     * {@inheritDoc}
     */
    public void setFocus() {
        m_text.setFocus();
    }

    /**
     * Shows an entry: headword, language, labels, translations, phraseology and definition.
     * 
     * @param entry the entry
     * @param navigateable the part that the entry was selected in
     */
    public void setEntry(IndexEntry entry, DocumentNavigateable navigateable) {
        // The arguments fill the pattern's placeholders by index, from 0 for the headword to 6 for
        // the definition, and the language appears by its name, not its code; a missing pattern
        // key shows as !DetailView.entry!.
        m_text.setText(Messages.getString("DetailView.entry", new Object[] {
                entry.getText(), entry.getLanguage().getName(), entry.getGrammar(),
                entry.getUsage(), entry.getTranslations(), entry.getPhraseology(),
                entry.getDefinition() }));
    }
}
