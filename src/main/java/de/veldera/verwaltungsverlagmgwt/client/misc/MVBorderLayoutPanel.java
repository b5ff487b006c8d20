/*
 * Keeps top, center and bottom children at indexes 0, 1 and 2, starting as empty placeholders.
 * Each setter swaps one slot, and the center also gets the expand style.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;

public class MVBorderLayoutPanel extends Composite {
    private final LayoutPanel panel = new LayoutPanel();

    public MVBorderLayoutPanel() {
        panel.add(new SimplePanel());
        panel.add(new SimplePanel());
        panel.add(new SimplePanel());
        initWidget(panel);
    }

    public void setTop(Widget w) {
        panel.remove(0);
        panel.insert(w, 0);
    }

    public void setCenter(Widget w) {
        MGWTUtil.expand(w);
        panel.remove(1);
        panel.insert(w, 1);
    }

    /**
     * Once the last child is removed, add appends the widget at index 2 again.
     */
    public void setBottom(Widget w) {
        panel.remove(2);
        panel.add(w);
    }

}
