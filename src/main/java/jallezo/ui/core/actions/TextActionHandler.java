/*
 * Adds nothing to the workbench's TextActionHandler; the parent swaps the global edit handlers as
 * the added text fields gain and lose focus.
 */
package jallezo.ui.core.actions;

import org.eclipse.ui.IActionBars;

/**
 * Lets the global Cut, Copy, Paste, Delete and Select All actions act on the text fields added to
 * it while one of them has focus.
 */
public class TextActionHandler extends org.eclipse.ui.actions.TextActionHandler {

    /**
     * @param actionBars the action bars of the part that holds the text fields
     */
    public TextActionHandler(IActionBars actionBars) {
        super(actionBars);
    }
}
