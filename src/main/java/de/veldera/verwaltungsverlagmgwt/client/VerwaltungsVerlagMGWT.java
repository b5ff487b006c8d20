/*
 * Starts the app. On module load it routes uncaught exceptions to an alert, then after a 100 ms
 * delay creates PhoneGap and waits for it to become available or to time out. Either way it loads
 * four JSON resources: ads, POIs, streets and the map description. Each resource is parsed into a
 * static field, then the root panel is built from those fields and attached to the page. Because
 * start reads all four fields, it needs every resource handler to have run first. Any load failure
 * goes to the same fatal-error alert.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.core.client.EntryPoint;
import com.google.gwt.core.client.GWT;
import com.google.gwt.json.client.JSONArray;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.json.client.JSONParser;
import com.google.gwt.json.client.JSONString;
import com.google.gwt.json.client.JSONValue;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.RootPanel;
import com.googlecode.gwtphonegap.client.PhoneGap;
import com.googlecode.gwtphonegap.client.PhoneGapAvailableEvent;
import com.googlecode.gwtphonegap.client.PhoneGapAvailableHandler;
import com.googlecode.gwtphonegap.client.PhoneGapTimeoutEvent;
import com.googlecode.gwtphonegap.client.PhoneGapTimeoutHandler;
import com.googlecode.mgwt.ui.client.MGWT;
import com.googlecode.mgwt.ui.client.MGWTSettings;

import de.veldera.html5base.HTML5Base;
import de.veldera.html5base.JSONUtil;
import de.veldera.html5base.LeafletMap;
import de.veldera.verwaltungsverlagmgwt.client.misc.BackButtonManager;
import de.veldera.verwaltungsverlagmgwt.client.resources.VVResources;
import de.veldera.verwaltungsverlagmgwt.client.resources.VVResourcesRetina;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Entry point classes define <code>onModuleLoad()</code>.
 */
public class VerwaltungsVerlagMGWT implements EntryPoint {
	/**
	 * Chosen once, at class initialisation, from the device's screen detection.
	 */
	public static VVResources resources = createResources();
	public static PhoneGap phoneGap;
	private static LeafletMap.MapDescription mapDescription;
	private static List<Ad> ads;
	private static List<POI> pois;
	private static List<Street> streets;
	
	private static VVResources createResources() {
		// The standard bundle is used only when both retina checks are false; either flag alone
		// selects the retina bundle.
		if (!MGWT.getOsDetection().isRetina() && !MGWT.getOsDetection().isIPadRetina())
			return GWT.create(VVResources.class);
		else
			return GWT.create(VVResourcesRetina.class);
	}
	
	/**
	 * The text must be a JSON array of objects, or the casts throw ClassCastException. tickerName
	 * and map-title are read with null fallbacks, and lat/lon with 0 fallbacks. The other fields
	 * use the getters without a fallback.
	 */
	private static List<Ad> createAds(String jsonText) {
		JSONArray jsonArray = (JSONArray) JSONParser.parseStrict(jsonText);
		List<Ad> ads = new ArrayList<Ad>();
		for (int i = 0; i < jsonArray.size(); ++i) {
			JSONObject o = (JSONObject) jsonArray.get(i);
			String title = JSONUtil.getString(o, "title");
			String subtitle = JSONUtil.getString(o, "subtitle");
			String tickerName = JSONUtil.getString(o, "tickerName", null);
			String mapTitle = JSONUtil.getString(o, "map-title", null);
			double lat = JSONUtil.getDouble(o, "lat", 0);
			double lon = JSONUtil.getDouble(o, "lon", 0);
			String imageURL = JSONUtil.getString(o, "image-url");
			String mail = JSONUtil.getString(o, "mail");
			String phone = JSONUtil.getString(o, "phone");
			String website = JSONUtil.getString(o, "website");
			Ad ad = new Ad(title, subtitle, tickerName, mapTitle, lat, lon, imageURL, mail, phone, website);
			ads.add(ad);
			// Starts loading each ad image as soon as its entry is parsed, before any tab shows
			// it.
			Image.prefetch(imageURL);
		}
		return ads;
	}
	
	/**
	 * Unlike ads, lat and lon are read without fallbacks, and every element of the images array is
	 * cast to a JSON string.
	 */
	private static List<POI> createPOIs(String jsonText) {
		JSONArray jsonArray = (JSONArray) JSONParser.parseStrict(jsonText);
		List<POI> result = new ArrayList<POI>();
		for (int i = 0; i < jsonArray.size(); ++i) {
			JSONObject o = (JSONObject) jsonArray.get(i);
			String title = JSONUtil.getString(o, "title");
			double lat = JSONUtil.getDouble(o, "lat");
			double lon = JSONUtil.getDouble(o, "lon");
			List<String> images = new ArrayList<String>();
			for (JSONValue jsonValue: JSONUtil.getArrayElements(o, "images")) {
				JSONString jsonString = (JSONString) jsonValue;
				images.add(jsonString.stringValue());
			}
			String description = JSONUtil.getString(o, "description");
			String phone = JSONUtil.getString(o, "phone");
			String mail = JSONUtil.getString(o, "mail");
			String website = JSONUtil.getString(o, "website");
			// The page name comes from the 1-based array position, so the third entry (i = 2) gets
			// "data/poi-3.html". Reordering pois.json changes which page each POI opens.
			String contentURL = "data/poi-" + (i + 1) + ".html";
			POI poi = new POI(title, lat, lon, images, description, phone, mail, website, contentURL);
			result.add(poi);
		}
		return result;
	}
	
	private static List<Street> createStreets(String jsonText) {
		JSONArray jsonArray = (JSONArray) JSONParser.parseStrict(jsonText);
		List<Street> result = new ArrayList<Street>();
		for (int i = 0; i < jsonArray.size(); ++i) {
			JSONObject o = (JSONObject) jsonArray.get(i);
			// Street files use the keys name, latitude and longitude rather than the title, lat
			// and lon keys of the other files.
			String title = JSONUtil.getString(o, "name");
			double lat = JSONUtil.getDouble(o, "latitude");
			double lon = JSONUtil.getDouble(o, "longitude");
			Street street = new Street(title, lat, lon);
			result.add(street);
		}
		return result;
	}
	
	private void loadAndStart() {
		// Each handler writes one static field, so the loaded data outlives this call and is
		// picked up by start.
		List<HTML5Base.TextResourceHandler> textResourceHandlers = Arrays.asList(new HTML5Base.TextResourceHandler[] {
				new HTML5Base.TextResourceHandler("data/ads.json") {
			@Override
			public void handle(String responseText) {
				ads = createAds(responseText);
			}
		},
		new HTML5Base.TextResourceHandler("data/pois.json") {
			@Override
			public void handle(String responseText) {
				pois = createPOIs(responseText);
			}
		},
		new HTML5Base.TextResourceHandler("data/Map/streets.json") {
			@Override
			public void handle(String responseText) {
				streets = createStreets(responseText);
			}
		},
		new HTML5Base.TextResourceHandler("data/Map/map.json") {
			@Override
			public void handle(String responseText) {
				JSONObject jsonMapDescription = (JSONObject) JSONParser.parseStrict(responseText);
				// Gives the map description its base directory, the same folder that map.json and
				// streets.json are read from.
				String mapBasePath = "data/Map";
				mapDescription = LeafletMap.MapDescription.create(jsonMapDescription, mapBasePath);
			}
		}});
		// On success start builds the interface; any error goes to fatalError instead.
		CordovaTextResources.loadTextResources(textResourceHandlers, new Runnable() {
			@Override
			public void run() {
				VerwaltungsVerlagMGWT.this.start();
			}
		}, new HTML5Base.ErrorHandler() {
			@Override
			public void handle(Throwable t) {
				VerwaltungsVerlagMGWT.this.fatalError(t);
			}
		});
	}
	
	/**
	 * Alerts the message with at most the first ten stack frames. With 25 frames, ten lines are
	 * shown followed by "..."; with exactly ten, no ellipsis is added. The full trace still goes
	 * to the console.
	 */
	private void fatalError(Throwable e) {
		StringBuilder stackTrace = new StringBuilder();
		StackTraceElement[] stackTraceElements = e.getStackTrace();
		for (int i = 0; i < stackTraceElements.length && i < 10; ++i) {
			stackTrace.append(stackTraceElements[i].toString());
			stackTrace.append('\n');
		}
		if (stackTraceElements.length > 10)
			stackTrace.append("...\n");
		Window.alert("Internal Error: " + e.getMessage() + "\n" + stackTrace);
		e.printStackTrace();
	}

	private void start() {
		// The app settings are applied before any widget is created, so the panels are built under
		// them.
		MGWTSettings settings = MGWTSettings.getAppSetting();
		MGWT.applySettings(settings);
		GWT.log("isRetina: " + MGWT.getOsDetection().isRetina());
		VVRootPanel vvRootPanel = new VVRootPanel(mapDescription, ads, pois, streets, phoneGap);
		RootPanel.get().add(vvRootPanel.getWidget());
	}

	/**
	 * This is the entry point method.
	 */
	@Override
	public void onModuleLoad() {
		// Uncaught exceptions get the same alert as load failures.
		GWT.setUncaughtExceptionHandler(new GWT.UncaughtExceptionHandler() {
			@Override
			public void onUncaughtException(Throwable e) {
				fatalError(e);
			}
		});
		// PhoneGap setup runs 100 ms after module load rather than inside it.
		new Timer() {
			@Override
			public void run() {
				phoneGap = GWT.create(PhoneGap.class);
	            phoneGap.addHandler(new PhoneGapAvailableHandler() {
					@Override
					public void onPhoneGapAvailable(PhoneGapAvailableEvent event) {
						loadAndStart();
					}
	            });
	            // On timeout the user is alerted, but loading and startup still go ahead.
	            phoneGap.addHandler(new PhoneGapTimeoutHandler() {
					@Override
					public void onPhoneGapTimeout(PhoneGapTimeoutEvent event) {
						Window.alert("Phonegap not available");
						loadAndStart();
					}
	            });
	            // The back-button manager and both handlers are set up before initializePhoneGap,
	            // so whichever event it fires finds a listener.
	            BackButtonManager.create(phoneGap);
	            phoneGap.initializePhoneGap();
			}
		}.schedule(100);
	}
}
