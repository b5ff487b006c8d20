/*
 * Builds the app's tabbed interface and routes navigation between its tabs. The constructor
 * creates the map, ads, POI and info tabs, adds them in that order, and registers this object as
 * the delegate of the first three. Showing an ad or POI on the map selects the map tab and hands
 * it a callback. When that callback runs, the matching detail tab is selected and shows the same
 * item.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.user.client.ui.Widget;
import com.googlecode.gwtphonegap.client.PhoneGap;

import de.veldera.html5base.LeafletMap;
import de.veldera.verwaltungsverlagmgwt.client.misc.TabPanelHelper;

import java.util.List;

public class VVRootPanel implements MapTab.MapTabDelegate, AdsTab.AdsTabDelegate, POIsTab.POIsTabDelegate {
	private final TabPanelHelper tabPanel;
	private final MapTab mapTab;
	private final AdsTab adsTab;
	private final POIsTab poisTab;
	
	/**
	 * The four addTab calls fix the tab order; ads is passed to both the map tab and the ads tab,
	 * so both see the same list.
	 */
	public VVRootPanel(LeafletMap.MapDescription mapDescription, List<Ad> ads, List<POI> pois, List<Street> streets, PhoneGap phoneGap) {
		tabPanel = new TabPanelHelper();
		mapTab = new MapTab(mapDescription, ads, streets, phoneGap, this);
		adsTab = new AdsTab(this, ads);
		poisTab = new POIsTab(this, pois);
		tabPanel.addTab(mapTab);
		tabPanel.addTab(adsTab);
		tabPanel.addTab(poisTab);
		tabPanel.addTab(new InfoTab());
	}
	
	public Widget getWidget() {
		return tabPanel.getTabPanel();
	}
	
	@Override
	public void showPOIInMap(final POI poi) {
		tabPanel.selectTab(mapTab);
		// The callback captures the final poi, so running it later returns to the POI tab showing
		// that exact item.
		mapTab.show(poi, new Runnable() {
			@Override
			public void run() {
				VVRootPanel.this.handlePOISelected(poi);
			}
		});
	}
	
	@Override
	public void showAdInMap(final Ad ad) {
		tabPanel.selectTab(mapTab);
		mapTab.show(ad, new Runnable() {
			@Override
			public void run() {
				VVRootPanel.this.handleAdSelected(ad);
			}
		});
	}
	
	@Override
	public void handleAdSelected(Ad ad) {
		tabPanel.selectTab(adsTab);
		adsTab.showAd(ad);
	}
	
	@Override
	public void handlePOISelected(POI poi) {
		tabPanel.selectTab(poisTab);
		poisTab.showPOI(poi);
	}
}
