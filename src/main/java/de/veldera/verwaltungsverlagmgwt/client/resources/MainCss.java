/*
 * Gives typed accessors for the stylesheet classes VWVLink and VWVList, returning names to apply
 * to widgets.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.ClassName;

public interface MainCss extends CssResource {
	@ClassName("VWVLink")
	public String link();
	
	@ClassName("VWVList")
	public String vwvList();
}
