/*
 * Extends mgwt's base button styles with one extra stylesheet class, NavPanelButton, reachable
 * through its own accessor.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

import com.google.gwt.resources.client.CssResource.ClassName;
import com.googlecode.mgwt.ui.client.theme.base.ButtonBaseCss;

public interface NavPanelButtonCss extends ButtonBaseCss {
	@ClassName("NavPanelButton")
	public String navPanelButton();
}
