/*
 * A toolbar toggle delegate: the workbench calls init with the view that holds it, then run on
 * each click. run maps the action id to one of the view's two languages and shows or hides that
 * language by the action's checked state.
 */
package jallezo.ui.core.actions;

import jallezo.ui.core.search.Language;
import jallezo.ui.core.views.MultiLanguageView;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IViewActionDelegate;
import org.eclipse.ui.IViewPart;

/**
 * The toolbar toggle that shows or hides one language's entries in a MultiLanguageView. An id
 * ending in "language1" toggles LANGUAGE_1, any other LANGUAGE_2.
 */
public class LanguageAction implements IViewActionDelegate {

    /**
     * The view toggled.
     */
    protected MultiLanguageView m_view;

    /**
     * {@inheritDoc}
     */
    public void init(IViewPart view) {
        // The cast means the delegate works only in a MultiLanguageView, and init must run before
        // run uses the field.
        m_view = (MultiLanguageView) view;
    }

    /**
     * {@inheritDoc}
     */
    public void run(IAction action) {
        // Any id not ending in "language1", even an unrelated one, selects LANGUAGE_2; e.g.
        // "x.language1" gives LANGUAGE_1 and "x.language2" gives LANGUAGE_2.
        Language language = action.getId().endsWith("language1") ? MultiLanguageView.LANGUAGE_1
                : MultiLanguageView.LANGUAGE_2;
        if (action.isChecked()) {
            m_view.setVisible(language);
        } else {
            m_view.setInvisible(language);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void selectionChanged(IAction action, ISelection selection) {
    }
}
