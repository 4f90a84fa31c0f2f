/*
 * Forwards run to the DocumentNavigateable it was built with; ActionUtil registers it as the
 * global Next handler and returns it so the view can enable or disable it.
 */
package jallezo.ui.core.actions.navigateable;

import jallezo.ui.core.views.DocumentNavigateable;

import org.eclipse.jface.action.Action;

/**
 * Moves a part to its next document.
 */
public class NextDocumentAction extends Action {

    /**
     * The part moved.
     */
    protected DocumentNavigateable m_navigateable;

    /**
     * @param navigateable the part moved
     */
    public NextDocumentAction(DocumentNavigateable navigateable) {
        m_navigateable = navigateable;
    }

    /**
     * {@inheritDoc}
     */
    public void run() {
        m_navigateable.nextDocument();
    }
}
