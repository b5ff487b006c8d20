/*
 * Holds a point of interest's contact and content data, which cannot change after construction. It
 * supplies the LocationItem values that the map and search use: type "poi", no subtitle, and the
 * title as both list and map title. Search words are checked against the title with a matcher
 * built once in the constructor.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import java.util.Collections;
import java.util.List;

public class POI implements LocationItem {
	public final String title;
	public final double lat;
	public final double lon;
	public final List<String> images;
	public final String description;
	public final String phone;
	public final String mail;
	public final String website;
	public final String contentURL;
	
	private final SearchMatcher searchMatcher;
	
	public POI(String title, double lat, double lon, List<String> images, String description, String phone, String mail, String website, String contentURL) {
		this.title = title;
		this.lat = lat;
		this.lon = lon;
		// Wraps the caller's list in a read-only view, so this object never changes it; the caller
		// can still change the list behind it.
		this.images = Collections.unmodifiableList(images);
		this.description = description;
		this.phone = phone;
		this.mail = mail;
		this.website = website;
		this.contentURL = contentURL;
		
		// Built from the title alone, so description, phone and other fields play no part in
		// searching.
		this.searchMatcher = new SearchMatcher(this.title);
	}
	
	@Override
	public String getType() {
		// MapTab.show compares this type when a closeOthers item removes markers of its own kind.
		return "poi";
	}
	
	@Override
	public String title() {
		return this.title;
	}
	
	@Override
	public String subtitle() {
		return null;
	}
	
	@Override
	public String mapTitle() {
		return this.title;
	}
	
	@Override
	public double latitude() {
		return this.lat;
	}
	
	@Override
	public boolean closeOthers() {
		// Showing a POI leaves the markers already on the map in place.
		return false;
	}
	
	@Override
	public double longitude() {
		return this.lon;
	}
	
	@Override
	public boolean matchesSearchWords(String[] searchWords) {
		return this.searchMatcher.matchesSearchWords(searchWords);
	}
}
