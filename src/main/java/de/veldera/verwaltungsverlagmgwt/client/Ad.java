/*
 * An immutable map and list entry for one sponsor, holding its texts, coordinates, image and
 * contact data. The constructor uses the title in place of a blank ticker or map name. Search
 * checks go to a SearchMatcher built from the title alone.
 */
package de.veldera.verwaltungsverlagmgwt.client;

public class Ad implements LocationItem {
	public final String title;
	public final String subtitle;

	public final String tickerName;
	public final String mapTitle;

	public final double lat;
	public final double lon;

	public final String imageURL;

	public final String mail;
	public final String phone;
	public final String website;

	private final SearchMatcher searchMatcher;

	public Ad(String title, String subtitle, String tickerName, String mapTitle, double lat, double lon, String imageURL,
			String mail, String phone, String website) {
		super();
		this.title = title;
		this.subtitle = subtitle;
		// Blank means null or whitespace only, so a tickerName of "  " gives the title; mapTitle
		// below follows the same rule.
		this.tickerName = (tickerName != null && tickerName.trim().length() > 0) ? tickerName: title;
		this.mapTitle = (mapTitle != null && mapTitle.trim().length() > 0) ? mapTitle: title;
		this.lat = lat;
		this.lon = lon;
		this.imageURL = imageURL;
		this.mail = mail;
		this.phone = phone;
		this.website = website;

		// Only the title is searchable; subtitle, labels and contact fields never affect
		// matchesSearchWords.
		this.searchMatcher = new SearchMatcher(title);
	}

	@Override
	public String getType() {
		return "ad";
	}

	@Override
	public String title() {
		return title;
	}

	@Override
	public String mapTitle() {
		return mapTitle;
	}

	@Override
	public String subtitle() {
		return subtitle;
	}

	@Override
	public double latitude() {
		return lat;
	}

	@Override
	public double longitude() {
		return lon;
	}
	
	@Override
	public boolean closeOthers() {
		return false;
	}

	@Override
	public boolean matchesSearchWords(String[] searchWords) {
		return searchMatcher.matchesSearchWords(searchWords);
	}

	@Override
	public String toString() {
		return "Ad(title: " + title + ", subtitle: " + subtitle + ", imageURL: " + imageURL + ")";
	}

}
