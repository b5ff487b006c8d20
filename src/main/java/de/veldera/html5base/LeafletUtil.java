package de.veldera.html5base;

import com.google.gwt.core.client.JavaScriptObject;

/**
 * Overlay types for Leaflet objects.
 */
public class LeafletUtil {
	/**
	 * A Leaflet marker (L.Marker), as made by LeafletMap.addMarker.
	 */
	public static class Marker extends JavaScriptObject {
		protected Marker() {
		}

		public final native void openPopup() /*-{
			this.openPopup();
		}-*/;
	}
}
