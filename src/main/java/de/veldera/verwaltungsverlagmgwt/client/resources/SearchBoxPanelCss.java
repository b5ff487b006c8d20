/*
 * Exposes two stylesheet classes, SearchBoxPanel and SearchResultPanel, as typed accessors so
 * widgets can apply those names.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

import com.google.gwt.resources.client.CssResource;
import com.google.gwt.resources.client.CssResource.ClassName;

public interface SearchBoxPanelCss extends CssResource {
	@ClassName("SearchBoxPanel")
	public String searchBoxPanel();
	
	@ClassName("SearchResultPanel")
	public String searchResultPanel();
}
