/*
 * Supplies what a NavigationPanel page needs: title, content, an optional back label and an
 * optional right widget.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.user.client.ui.Widget;

public interface NavigationPanelElement {
    String getTitle();
    String getBackButtonTitleOpt();
    Widget getContentWidget();
    Widget getRightBarWidget();
}
