/*
 * Exposes the stylesheet class NavHeaderPanel through a typed accessor for styling header bars.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.ClassName;

public interface NavHeaderPanelCss extends CssResource {
	@ClassName("NavHeaderPanel")
	String navHeaderPanel();
}
