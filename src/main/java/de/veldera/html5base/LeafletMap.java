package de.veldera.html5base;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Element;
import com.google.gwt.json.client.JSONObject;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

/**
 * A Leaflet map (leaflet.js must be loaded by the host page) held to the bounds of its
 * description and fitted to them when it first gets a size.
 */
public class LeafletMap {
	/**
	 * The map's area, zoom range and imagery, as map.json names them: south, west, north, east,
	 * minZoom, maxZoom and image (one picture covering the bounds, relative to basePath).
	 */
	public static class MapDescription {
		private final double south;
		private final double west;
		private final double north;
		private final double east;
		private final int minZoom;
		private final int maxZoom;
		private final String imageURL;

		private MapDescription(double south, double west, double north, double east, int minZoom, int maxZoom,
				String imageURL) {
			this.south = south;
			this.west = west;
			this.north = north;
			this.east = east;
			this.minZoom = minZoom;
			this.maxZoom = maxZoom;
			this.imageURL = imageURL;
		}

		public static MapDescription create(JSONObject o, String basePath) {
			return new MapDescription(JSONUtil.getDouble(o, "south"), JSONUtil.getDouble(o, "west"),
					JSONUtil.getDouble(o, "north"), JSONUtil.getDouble(o, "east"),
					(int) JSONUtil.getDouble(o, "minZoom"), (int) JSONUtil.getDouble(o, "maxZoom"),
					basePath + "/" + JSONUtil.getString(o, "image"));
		}
	}

	/** Leaflet's locate options. */
	public static class LocateOptions {
		public boolean setView;
		public boolean enableHighAccuracy;
	}

	private final MapDescription description;
	private final SimplePanel panel = new SimplePanel();
	private final JavaScriptObject map;

	public LeafletMap(MapDescription description, boolean zoomControl) {
		this.description = description;
		this.map = createMap(panel.getElement(), description, zoomControl);
	}

	/**
	 * Leaflet needs a sized container: the map is told each time its container changes size
	 * (attached, shown, resized) and is fitted to its bounds the first time it has a size.
	 */
	private static native JavaScriptObject createMap(Element element, MapDescription d, boolean zoomControl) /*-{
		var L = $wnd.L;
		var bounds = L.latLngBounds(
				[d.@de.veldera.html5base.LeafletMap.MapDescription::south, d.@de.veldera.html5base.LeafletMap.MapDescription::west],
				[d.@de.veldera.html5base.LeafletMap.MapDescription::north, d.@de.veldera.html5base.LeafletMap.MapDescription::east]);
		var map = L.map(element, {
			zoomControl: zoomControl,
			minZoom: d.@de.veldera.html5base.LeafletMap.MapDescription::minZoom,
			maxZoom: d.@de.veldera.html5base.LeafletMap.MapDescription::maxZoom,
			maxBounds: bounds,
			maxBoundsViscosity: 1.0
		});
		L.imageOverlay(d.@de.veldera.html5base.LeafletMap.MapDescription::imageURL, bounds).addTo(map);
		map.setView(bounds.getCenter(), d.@de.veldera.html5base.LeafletMap.MapDescription::minZoom);
		var fitted = false;
		new $wnd.ResizeObserver(function() {
			if (element.clientWidth == 0 || element.clientHeight == 0) {
				return;
			}
			map.invalidateSize();
			if (!fitted) {
				fitted = true;
				map.fitBounds(bounds);
			}
		}).observe(element);
		return map;
	}-*/;

	public Widget getWidget() {
		return panel;
	}

	public boolean isLocationOnMap(double lat, double lon) {
		return lat >= description.south && lat <= description.north && lon >= description.west
				&& lon <= description.east;
	}

	public native void setView(double lat, double lon, int zoom) /*-{
		this.@de.veldera.html5base.LeafletMap::map.setView([lat, lon], zoom);
	}-*/;

	public void locate(LocateOptions options) {
		locate(map, options.setView, options.enableHighAccuracy);
	}

	private static native void locate(JavaScriptObject map, boolean setView, boolean enableHighAccuracy) /*-{
		map.locate({setView: setView, enableHighAccuracy: enableHighAccuracy});
	}-*/;

	/**
	 * Adds a marker whose popup shows title and subtitle as text. A tap on the popup runs onClick
	 * (when not null). With removeOnPopupClose, closing the popup removes the marker and runs
	 * onRemove (when not null). A null iconURL keeps Leaflet's default icon.
	 */
	public native LeafletUtil.Marker addMarker(double lat, double lon, String title, String subtitle,
			boolean draggable, boolean removeOnPopupClose, String iconURL, Runnable onClick, Runnable onRemove) /*-{
		var L = $wnd.L;
		var map = this.@de.veldera.html5base.LeafletMap::map;
		var options = {draggable: draggable};
		if (iconURL != null) {
			options.icon = L.icon({iconUrl: iconURL});
		}
		var marker = L.marker([lat, lon], options);
		var content = $doc.createElement('div');
		var titleElement = $doc.createElement('b');
		titleElement.textContent = title;
		content.appendChild(titleElement);
		if (subtitle != null) {
			var subtitleElement = $doc.createElement('div');
			subtitleElement.textContent = subtitle;
			content.appendChild(subtitleElement);
		}
		if (onClick != null) {
			L.DomEvent.on(content, 'click', $entry(function() {
				onClick.@java.lang.Runnable::run()();
			}));
		}
		marker.bindPopup(content);
		if (removeOnPopupClose) {
			// Removed after Leaflet has finished closing the popup.
			marker.on('popupclose', function() {
				$wnd.setTimeout($entry(function() {
					if (marker._silentRemove || !map.hasLayer(marker) || marker.isPopupOpen()) {
						return;
					}
					map.removeLayer(marker);
					if (onRemove != null) {
						onRemove.@java.lang.Runnable::run()();
					}
				}), 0);
			});
		}
		marker.addTo(map);
		return marker;
	}-*/;

	/**
	 * Removes the marker without running its onRemove.
	 */
	public native void removeMarker(LeafletUtil.Marker marker) /*-{
		marker._silentRemove = true;
		this.@de.veldera.html5base.LeafletMap::map.removeLayer(marker);
	}-*/;
}
