/*
 * Bundles the app's images and typed stylesheets into one GWT ClientBundle, with one accessor per
 * resource; the navigation panel reads its stylesheets through a shared instance of this bundle.
 */
package de.veldera.verwaltungsverlagmgwt.client.resources;

import com.google.gwt.resources.client.ClientBundle;
import com.google.gwt.resources.client.ImageResource;

public interface VVResources extends ClientBundle {
	ImageResource testIcon();
	ImageResource iconMap();
	ImageResource iconAds();
	ImageResource iconPOIs();
	ImageResource iconInfo();
	ImageResource iconBullseye();
	ImageResource iconCompass();
	ImageResource compassFg();
	ImageResource compassBg();
	
	ImageResource search();
	
	MainCss mainCss();
	
	NavHeaderPanelCss navHeaderPanelCss();
	NavPanelButtonCss navPanelButtonCss();
	SearchBoxPanelCss searchBoxPanelCss();
	NavPanelCss navPanelCss();
}
