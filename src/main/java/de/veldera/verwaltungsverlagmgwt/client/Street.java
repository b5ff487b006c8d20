/*
 * Immutable street location: a title and coordinates, with search matching handed to a
 * SearchMatcher built from the title. Its type is "street", it has no subtitle, and the map title
 * equals the title.
 */
package de.veldera.verwaltungsverlagmgwt.client;

public class Street implements LocationItem {
	
	public final String title;
	public final double latitude;
	public final double longitude;
	
	private final SearchMatcher searchMatcher;
	
	public Street(String title, double latitude, double longitude) {
		this.title = title;
		this.latitude = latitude;
		this.longitude = longitude;
		
		// Built once, so the title is split only here and not on every search.
		searchMatcher = new SearchMatcher(title);
	}
	
	@Override
	public String getType() {
		return "street";
	}
	@Override
	public String title() {
		return title;
	}
	@Override
	public String subtitle() {
		// Streets carry no subtitle.
		return null;
	}
	@Override
	public String mapTitle() {
		return title;
	}
	@Override
	public double latitude() {
		return latitude;
	}
	@Override
	public double longitude() {
		return longitude;
	}
	@Override
	public boolean closeOthers() {
		return true;
	}
	@Override
	public boolean matchesSearchWords(String[] searchWords) {
		return searchMatcher.matchesSearchWords(searchWords);
	}
}
