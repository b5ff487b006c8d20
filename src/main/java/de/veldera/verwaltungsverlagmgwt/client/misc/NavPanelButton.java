/*
 * A ButtonBase styled with the nav-panel button CSS. The no-arg form takes the app's shared
 * resources.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.dom.client.Style;
import com.googlecode.mgwt.ui.client.widget.base.ButtonBase;

import de.veldera.verwaltungsverlagmgwt.client.VerwaltungsVerlagMGWT;
import de.veldera.verwaltungsverlagmgwt.client.resources.NavPanelButtonCss;

public class NavPanelButton extends ButtonBase {
    public NavPanelButton() {
        this(VerwaltungsVerlagMGWT.resources.navPanelButtonCss());
    }

    public NavPanelButton(NavPanelButtonCss css) {
        super(css);
        addStyleName(css.navPanelButton());
        // NOWRAP keeps long labels, such as back titles, on one line.
        getElement().getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
    }
}
