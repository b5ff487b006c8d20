/*
 * Builds a map tab with a Leaflet map, a top overlay holding a search box and a rotating ad
 * ticker, and a bottom overlay with locate, compass and search-toggle buttons. The constructor
 * shuffles the ads and wires a search popup controller whose delegate sizes the result list from
 * the map and the top overlay. It also starts PhoneGap position and heading watchers, which are
 * cleared on pause and reinstalled on resume. A self-rescheduling timer changes the ticker text
 * every 3 seconds, and a tap on the ticker reaches the delegate only when no search results are
 * listed and the click flag is re-enabled. show places or reuses a marker for an item, centers on
 * it and opens its popup.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.RootPanel;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.gwtphonegap.client.PhoneGap;
import com.googlecode.gwtphonegap.client.compass.CompassCallback;
import com.googlecode.gwtphonegap.client.compass.CompassError;
import com.googlecode.gwtphonegap.client.compass.CompassHeading;
import com.googlecode.gwtphonegap.client.compass.CompassOptions;
import com.googlecode.gwtphonegap.client.compass.CompassWatcher;
import com.googlecode.gwtphonegap.client.event.PauseEvent;
import com.googlecode.gwtphonegap.client.event.PauseHandler;
import com.googlecode.gwtphonegap.client.event.ResumeEvent;
import com.googlecode.gwtphonegap.client.event.ResumeHandler;
import com.googlecode.gwtphonegap.client.geolocation.Coordinates;
import com.googlecode.gwtphonegap.client.geolocation.GeolocationCallback;
import com.googlecode.gwtphonegap.client.geolocation.GeolocationOptions;
import com.googlecode.gwtphonegap.client.geolocation.GeolocationWatcher;
import com.googlecode.gwtphonegap.client.geolocation.Position;
import com.googlecode.gwtphonegap.client.geolocation.PositionError;
import com.googlecode.mgwt.dom.client.event.tap.TapEvent;
import com.googlecode.mgwt.dom.client.event.tap.TapHandler;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.tabbar.Tab;
import com.googlecode.mgwt.ui.client.widget.tabbar.TabBarButton;

import de.veldera.html5base.HTML5Base;
import de.veldera.html5base.LeafletMap;
import de.veldera.html5base.LeafletUtil;
import de.veldera.verwaltungsverlagmgwt.client.misc.MGWTUtil;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavPanelButton;
import de.veldera.verwaltungsverlagmgwt.client.misc.TabSelectionHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class MapTab extends Tab implements TabSelectionHandler {
	public interface MapTabDelegate {
		public void handleAdSelected(Ad ad);
		public void handlePOISelected(POI poi);
	}
	
	private final MapTabDelegate delegate;
	/**
	 * Shuffled copy of the input ads; currentAdIdx always indexes into it.
	 */
	private final List<Ad> ads;
	private Label adLabel;
	private LeafletMap map;
	private VerticalPanel mapTopOverlayPanel;
	private HorizontalPanel mapBottomOverlayPanel;
	private SearchListPopupController searchPopupController;
	private Compass compass;
	/**
	 * Latest fix from the geolocation watcher; stays null until the first success, which makes the
	 * locate button alert instead of locating.
	 */
	private Coordinates currentLocation;
	private int currentAdIdx = 0;
	/**
	 * Blocks ad taps while true; set on detach or when search results appear, and cleared by the
	 * delayed timer.
	 */
	private boolean adClickHandlerDisabled;
	/**
	 * One marker per shown item; entries leave when the map removes the marker through its
	 * callback, or when a closeOthers item clears its type.
	 */
	private final Map<LocationItem, LeafletUtil.Marker> markers = new HashMap<LocationItem, LeafletUtil.Marker>();
	private Timer enableAdClickHandlerTimer;
	private Timer enableSearchBoxTimer;
	/**
	 * Null means no watch is running; the install methods rely on this so that a resume never
	 * starts a second watch.
	 */
	private GeolocationWatcher geolocationWatcher;
	private CompassWatcher headingWatcher;

	public MapTab(LeafletMap.MapDescription mapDescription, final List<Ad> adsIn, final List<? extends LocationItem> locationItems, final PhoneGap phoneGap, MapTabDelegate delegate) {
		super();
		this.delegate = delegate;
		this.ads = new ArrayList<Ad>();

		
		// Ads in zufälliger, nicht stabiler Reihenfolge
		Random r = new Random();
		
		// Each pass removes one random remaining ad; with 3 ads it picks from 3, then 2, then 1,
		// so any of the 6 orders can result.
		List<Ad> adsList = new ArrayList<Ad>(adsIn);
		while (adsList.size() > 0) {
			int idx = r.nextInt(adsList.size());
			this.ads.add(adsList.remove(idx));
		}
		
		ImageResource icon = VerwaltungsVerlagMGWT.resources.iconMap();
		
		// Tab-Button
		TabBarButton button = MGWTUtil.createTabBarButton(icon);
		button.setText("Karte");
		
		// Label für Ad-Einblendungen
		adLabel = null;
		// The label exists only when there are ads; scheduleNextAd stops on an empty list, so the
		// ticker never touches a null label.
		if (this.ads.size() > 0) {
			adLabel = new Label(this.ads.get(currentAdIdx).tickerName);
			adLabel.getElement().getStyle().setMarginTop(5, Style.Unit.PX);
			adLabel.getElement().getStyle().setMarginBottom(5, Style.Unit.PX);
			adLabel.getElement().getStyle().setTextAlign(Style.TextAlign.CENTER);
			adLabel.addClickHandler(new AdClickHandler());
			// Re-enabling waits 500 ms after the label is shown, but removal disables taps at
			// once.
			adLabel.addAttachHandler(new AttachEvent.Handler() {
				@Override
				public void onAttachOrDetach(AttachEvent event) {
					if (event.isAttached()) {
						enableAdClickHandlerDelayed();
					} else {
						disableAdClickHandler();
					}
				}
			});
		}
		
		// Leaflet-Karte
		map = new LeafletMap(mapDescription, false);
		MGWTUtil.expand(map.getWidget());
		
		// Panel für Tab
		LayoutPanel panel = new LayoutPanel();
		MGWTUtil.expand(panel);
		
		LayoutPanel mapPanel = new LayoutPanel();
		mapPanel.getElement().getStyle().setPosition(Style.Position.RELATIVE);
		MGWTUtil.expand(mapPanel);
		
		// Delegate für Suchergebnis-Liste
		SearchListPopupController.Delegate searchPopupControllerDelegate = new SearchListPopupController.Delegate() {
			@Override
			public int popupY() {
				// Places the result list directly below the search box.
				return searchPopupController.getSearchBox().getElement().getOffsetHeight();
			}
			@Override
			public int popupWidth() {
				return map.getWidget().getElement().getClientWidth();
			}
			@Override
			public int popupHeight() {
				// Keeps the list above the map's bottom edge; a 600 px map under an 80 px overlay
				// gives 520 px.
				return map.getWidget().getElement().getClientHeight()-mapTopOverlayPanel.getElement().getClientHeight();
			}
			@Override
			public void willShowSearchResults(int items) {
				// Any result blocks ad taps, so a tap aimed at the list does not open an ad; an
				// empty result re-enables them after the delay.
				if (items > 0) {
					disableAdClickHandler();
				} else {
					enableAdClickHandlerDelayed();
				}
			}
			@Override
			public void willHidePopup() {
				enableAdClickHandlerDelayed();
			}
			@Override
			public void showSearchItem(LocationItem item) {
				show(item, null);
			}
			@Override
			public boolean filter(LocationItem item) {
				// Keeps only search items that lie inside the map's area.
				return map.isLocationOnMap(item.latitude(), item.longitude());
			}
		};
		
		searchPopupController = new SearchListPopupController(mapPanel, locationItems, searchPopupControllerDelegate);
		
		// Top-Overlay-Panel über Karte
		this.mapTopOverlayPanel = new VerticalPanel();
		// Absolute positioning inside the relative mapPanel pins the overlay to the top edge over
		// the map.
		this.mapTopOverlayPanel.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
		this.mapTopOverlayPanel.getElement().getStyle().setTop(0, Style.Unit.PX);
		this.mapTopOverlayPanel.getElement().getStyle().setLeft(0, Style.Unit.PX);
		this.mapTopOverlayPanel.getElement().getStyle().setWidth(100, Style.Unit.PCT);
		this.mapTopOverlayPanel.getElement().getStyle().setBackgroundColor("rgba(0, 0, 0, 0.6)");
	
		// Bottom-Overlay-Panel über Karte
		this.mapBottomOverlayPanel = new HorizontalPanel();
		this.mapBottomOverlayPanel.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
		this.mapBottomOverlayPanel.getElement().getStyle().setBottom(0, Style.Unit.PX);
		this.mapBottomOverlayPanel.getElement().getStyle().setLeft(0, Style.Unit.PX);
		this.mapBottomOverlayPanel.getElement().getStyle().setWidth(100, Style.Unit.PCT);
		this.mapBottomOverlayPanel.getElement().getStyle().setBackgroundColor("rgba(0, 0, 0, 0.6)");
	
		// Such-Box oben über Karte
		this.mapTopOverlayPanel.add(searchPopupController.getSearchBox());
		
		// Ad-Einblendungen (falls das Label da ist) unter Such-Box
		if (adLabel != null) {
			this.mapTopOverlayPanel.add(adLabel);
		}

		// Button zum Ein-/Ausblenden der Such-Box
		NavPanelButton showSearchBoxButton = new NavPanelButton();
		showSearchBoxButton.getElement().getStyle().setPadding(10, Style.Unit.PX);
		HTML5Base.setPadding(showSearchBoxButton, 5, 10, 5, 10);
		showSearchBoxButton.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
		
		showSearchBoxButton.addTapHandler(new TapHandler() {
			@Override
			public void onTap(TapEvent event) {
				toggleSearchBoxVisibility();
			}
		});
		showSearchBoxButton.setText("Straßen");
		
		// Button, um zur aktuellen Position zu zoomen
		NavPanelButton locateButton = new NavPanelButton();
		locateButton.getElement().appendChild(new Image(VerwaltungsVerlagMGWT.resources.iconBullseye()).getElement());
		HTML5Base.setPadding(locateButton, 5, 10, 5, 5);
		locateButton.getElement().getStyle().setVerticalAlign(Style.VerticalAlign.MIDDLE);
		
		// currentLocation only decides whether to locate; map.locate does its own positioning and
		// moves the view with setView.
		locateButton.addHandler(new TapHandler() {
			@Override
			public void onTap(TapEvent event) {
				if (currentLocation != null) {
					if (map.isLocationOnMap(currentLocation.getLatitude(), currentLocation.getLongitude())) {
						LeafletMap.LocateOptions locateOptions = new LeafletMap.LocateOptions();
						locateOptions.setView = true;
						locateOptions.enableHighAccuracy  = true;
						map.locate(locateOptions);
					} else {
						Window.alert("Aktuelle Position befindet sich nicht im Kartengebiet.");
					}
				} else {
					Window.alert("Aktueller Ort leider nicht verfügbar");
				}
			}
		}, TapEvent.getType());
		
		// Button zum Einblenden des Kompasses
		NavPanelButton showCompassButton = new NavPanelButton();
		showCompassButton.getElement().appendChild(new Image(VerwaltungsVerlagMGWT.resources.iconCompass()).getElement());
		HTML5Base.setPadding(showCompassButton, 5, 0, 5, 5);
		
		showCompassButton.addTapHandler(new TapHandler() {
			@Override
			public void onTap(TapEvent event) {
				toggleCompassVisibility();
			}
		});

		// Komponenten ins Bottom-Overlay-Panel
		this.mapBottomOverlayPanel.setVerticalAlignment(HasVerticalAlignment.ALIGN_MIDDLE);
		this.mapBottomOverlayPanel.add(locateButton);
		this.mapBottomOverlayPanel.add(showCompassButton);
		// Alignment applies to cells added after this call, so only the search button's cell is
		// right-aligned.
		this.mapBottomOverlayPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
		this.mapBottomOverlayPanel.add(showSearchBoxButton);
		// A cell width applies only to a widget already in the panel.
		this.mapBottomOverlayPanel.setCellWidth(showSearchBoxButton, "100%");
		
		// Narrow screens get a smaller compass; a 360 px wide root gives 60 px, an 800 px one 128
		// px. It starts hidden.
		int compassSizePx = RootPanel.get().getElement().getClientWidth() <= 400 ? 60 : 128;
		this.compass = new Compass(compassSizePx);
		this.compass.getElement().getStyle().setPosition(Style.Position.ABSOLUTE);
		this.compass.getElement().getStyle().setTop(80, Style.Unit.PX);
		this.compass.getElement().getStyle().setLeft(0, Style.Unit.PX);
		this.compass.getElement().getStyle().setDisplay(Style.Display.NONE);
		
		installGeolocationWatcher(phoneGap);
		installHeadingWatcher(phoneGap);
		
		// Watcher löschen bei Pause
		if (phoneGap != null) {
			// Clearing and nulling both watchers lets the resume handler's install calls pass
			// their null guards and start fresh ones.
			phoneGap.getEvent().getPauseHandler().addPauseHandler(new PauseHandler() {
				@Override
				public void onPause(PauseEvent event) {
					if (geolocationWatcher != null) {
						phoneGap.getGeolocation().clearWatch(geolocationWatcher);
						geolocationWatcher = null;
					}
					if (headingWatcher != null) {
						phoneGap.getCompass().clearWatcher(headingWatcher);
						headingWatcher = null;
					}
				}
			});
			phoneGap.getEvent().getResumeHandler().addResumeHandler(new ResumeHandler() {
				@Override
				public void onResumeEvent(ResumeEvent event) {
					installGeolocationWatcher(phoneGap);
					installHeadingWatcher(phoneGap);
				}
			});
		}
		
		// Karten-Container-Panel zusammenbauen
		mapPanel.add(map.getWidget());
		mapPanel.add(mapTopOverlayPanel);
		mapPanel.add(mapBottomOverlayPanel);
		mapPanel.add(compass);

		// Karten-Container-Panel zu Tab hinzufügen
		panel.add(mapPanel);

		// Unfocusing on attach and detach keeps the search box from holding focus when the tab
		// changes; on detach the result popup is closed as well.
		panel.addAttachHandler(new AttachEvent.Handler() {
			@Override
			public void onAttachOrDetach(AttachEvent event) {
				if (!event.isAttached()) {
					searchPopupController.hide();
					searchPopupController.unfocusSearchBox();
				}
				
				if (event.isAttached()) {
					searchPopupController.unfocusSearchBox();
				}
			}
		});
		
		setButton(button);
		setWidget(panel);
		
		// Starts the ticker chain once; each run schedules the next.
		scheduleNextAd();
	}
	
	/**
	 * Does nothing if a watch is already running or PhoneGap is missing. Each fix may take up to
	 * 4000 ms; failures are only logged and currentLocation keeps its last value.
	 */
	private void installGeolocationWatcher(PhoneGap phoneGap) {
		if (geolocationWatcher != null) {
			return;
		}
		
		if (phoneGap == null) {
			return;
		}
		
		GeolocationOptions geolocationOptions = new  GeolocationOptions();
		geolocationOptions.setEnableHighAccuracy(true);
		geolocationOptions.setTimeout(4000);
		
		this.geolocationWatcher = phoneGap.getGeolocation().watchPosition(geolocationOptions, new GeolocationCallback() {
			@Override
			public void onSuccess(Position position) {
				currentLocation = position.getCoordinates();
			}
			
			@Override
			public void onFailure(PositionError positionError) {
				GWT.log("Error watching current position: " + positionError);
			}
		});
	}

	/**
	 * Reads the heading once per second and rounds it, so 123.6 degrees becomes 124. On error the
	 * heading resets to 0; a visible compass shows one alert and is hidden, while a hidden one
	 * fails silently.
	 */
	private void installHeadingWatcher(PhoneGap phoneGap) {
		if (headingWatcher != null) {
			return;
		}
		
		if (phoneGap == null) {
			return;
		}
		
		CompassOptions options = new CompassOptions();
		options.setFrequency(1000);
		headingWatcher = phoneGap.getCompass().watchHeading(options, new  CompassCallback() {
			@Override
			public void onSuccess(CompassHeading heading) {
				compass.setHeading((int)Math.round(heading.getMagneticHeading()));
			}
			
			@Override
			public void onError(CompassError error) {
				compass.setHeading(0);
				if (!Style.Display.NONE.getCssName().equals(compass.getElement().getStyle().getDisplay())) {
					Window.alert("Fehler bei Lesen von Kompass");
					compass.getElement().getStyle().setDisplay(Style.Display.NONE);
				}
			}
		});
	}
	/**
	 * Items at exactly 0,0 are treated as having no position and are skipped. The existing marker
	 * is looked up before the closeOthers pass, so that pass keeps it. Only a new marker gets
	 * onClick; a reused one keeps the handler it was created with.
	 */
	public void show(final LocationItem locationItem, Runnable onClick) {
		if (locationItem.latitude() == 0 && locationItem.longitude() == 0) {
			return;
		}
		
		LeafletUtil.Marker marker = this.markers.get(locationItem);
		
		if (locationItem.closeOthers()) {
			// Keys are collected and removed after the loop, because removing entries from the
			// HashMap during the entry iteration would fail.
			List<Object> removeList = new ArrayList<Object>();
			
			for (Map.Entry<LocationItem, LeafletUtil.Marker> entry : this.markers.entrySet()) {
				if (entry.getValue() != marker && locationItem.getType().equals(entry.getKey().getType())) {
					this.map.removeMarker(entry.getValue());
					removeList.add(entry.getKey());
				}
			}
			
			for (Object key : removeList) {
				this.markers.remove(key);
			}
		}
		
		if (marker == null) {
			marker = this.map.addMarker(locationItem.latitude(), locationItem.longitude(), locationItem.mapTitle(), locationItem.subtitle(), false, true, null, onClick, new Runnable() {
				@Override
				public void run() {
					markers.remove(locationItem);
				}});
			this.markers.put(locationItem, marker);
		}

		// Centers on the item at zoom level 2 before the popup opens.
		this.map.setView(locationItem.latitude(), locationItem.longitude(), 2);
		
		final LeafletUtil.Marker marker2 = marker;
		// The popup opens 200 ms later, after setView has started.
		HTML5Base.schedule(200, new Runnable() {
			@Override
			public void run() {
				marker2.openPopup();
			}});
	}
	
	/**
	 * A one-shot timer that reschedules itself every 3000 ms; with 3 ads the index runs 1, 2, 0, 1
	 * and so on.
	 */
	private void scheduleNextAd() {
		// Ohne Ads gibt es nichts zu wechseln
		if (ads.isEmpty()) {
			return;
		}
		
		new Timer() {

			@Override
			public void run() {
				currentAdIdx = (currentAdIdx+1) % ads.size();
				Ad ad = ads.get(currentAdIdx);
				adLabel.setText(ad.tickerName);
				scheduleNextAd();
			}}.schedule(3000);
			
	}
	
	/**
	 * Both handlers check the same two conditions: no listed search results, and ad taps not
	 * disabled.
	 */
	private class AdClickHandler implements ClickHandler, TapHandler {

		@Override
		public void onTap(TapEvent event) {
			if (searchPopupController.searchItemCount() == 0 && !adClickHandlerDisabled) {
				adClicked();
			}
		}

		@Override
		public void onClick(ClickEvent event) {
			GWT.log("Tap - searchItemCount: " + searchPopupController.searchItemCount() + ", adClickHandlerDisabled: " + adClickHandlerDisabled);
			if (searchPopupController.searchItemCount() == 0 && !adClickHandlerDisabled) {
				adClicked();
			}
		}

	}
	
	private void adClicked() {
		// Uses the ad shown at the time of the tap.
		delegate.handleAdSelected(ads.get(currentAdIdx));
	}

	private void enableAdClickHandlerDelayed() {
		// A pending re-enable is replaced, so disableAdClickHandler can always cancel the last one.
		if (enableAdClickHandlerTimer != null) {
			enableAdClickHandlerTimer.cancel();
		}
		// After 500 ms the flag clears and the field is reset, so a later disable has nothing left
		// to cancel.
		enableAdClickHandlerTimer = new Timer() {

			@Override
			public void run() {
				adClickHandlerDisabled = false;
				enableAdClickHandlerTimer = null;
			}
		};
		
		enableAdClickHandlerTimer.schedule(500);
	}

	/**
	 * Cancels any pending re-enable first, otherwise it could clear the flag right after this call
	 * sets it.
	 */
	private void disableAdClickHandler() {
		if (enableAdClickHandlerTimer != null) {
			enableAdClickHandlerTimer.cancel();
		}
		
		adClickHandlerDisabled = true;
	}
	
	@Override
	public void onTabSelected() {
		// The search box is enabled 500 ms after the tab is selected; a deselection within that
		// time cancels it.
		enableSearchBoxTimer = new Timer() {

			@Override
			public void run() {
				searchPopupController.enableSearchBox();
			}
			
		};
		enableSearchBoxTimer.schedule(500);
	}

	@Override
	public void onTabDeselected() {
		if (enableSearchBoxTimer != null) {
			enableSearchBoxTimer.cancel();
			enableSearchBoxTimer = null;
		}
		
		// Disables the box even if the enable timer has already fired.
		searchPopupController.disableSearchBox();
	}
	
	private void toggleSearchBoxVisibility() {
		Widget searchBox = searchPopupController.getSearchBox();
		
		// The state comes from the inline display style, so only a value set here or cleared here
		// counts.
		String displayCSS = searchBox.getElement().getStyle().getDisplay();
		if (Style.Display.NONE.getCssName().equals(displayCSS)) {
			searchBox.getElement().getStyle().clearDisplay();
		} else {
			// Hiding the box also closes its result popup so no list is left open without its box.
			searchPopupController.hide();
			searchBox.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}
	
	private void toggleCompassVisibility() {
		// The same inline display check as for the search box; the heading error path also hides
		// the compass this way.
		String displayCSS = compass.getElement().getStyle().getDisplay();
		if (Style.Display.NONE.getCssName().equals(displayCSS)) {
			compass.getElement().getStyle().clearDisplay();
		} else {
			compass.getElement().getStyle().setDisplay(Style.Display.NONE);
		}
	}
}
