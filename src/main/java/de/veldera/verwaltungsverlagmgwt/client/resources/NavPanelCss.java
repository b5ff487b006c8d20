/*
 * Exposes the NavPanel stylesheet class; the navigation panel injects this stylesheet when it is
 * constructed.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.ClassName;

public interface NavPanelCss extends CssResource {
	@ClassName("NavPanel")
	String navPanel();
}
