/*
 * Composite that paints its own background. A paint listener fills the whole client area with a
 * vertical gradient from m_start at the top to m_end at the bottom. A resize listener forces a
 * full repaint, so the gradient stretches to the new size instead of only the exposed strips being
 * painted.
 */
package jallezo.ui.core.widget;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.SWT;

/**
 * A composite whose background is a vertical gradient between two colours.
 */
public class BackgroundComposite extends Composite {

    /**
     * Colour at the top.
     */
    protected Color m_start;

    /**
     * Colour at the bottom.
     */
    protected Color m_end;

    /**
     * @param parent the parent composite
     * @param style the SWT style
     * @param start the colour at the top
     * @param end the colour at the bottom
     */
    public BackgroundComposite(Composite parent, int style, Color start, Color end) {
        super(parent, style);
        m_start = start;
        m_end = end;
        addListener(SWT.Paint, new Listener() {
            public void handleEvent(Event event) {
                Rectangle area = getClientArea();
                GC gc = event.gc;
                // fillGradientRectangle runs from the foreground colour to the background colour,
                // so the start colour goes in as the foreground; the final true makes the gradient
                // vertical.
                gc.setForeground(m_start);
                gc.setBackground(m_end);
                gc.fillGradientRectangle(0, 0, area.width, area.height, true);
            }
        });
        addListener(SWT.Resize, new Listener() {
            public void handleEvent(Event event) {
                redraw();
            }
        });
    }
}
