/*
 * Tests Ad through ad(), which fixes every field but the ticker name and map title, so each test
 * varies only those two.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class AdTest {
	private static Ad ad(String tickerName, String mapTitle) {
		return new Ad("Bäckerei", "Brot", tickerName, mapTitle, 49.5, 8.4, "ad.png", "", "", "");
	}

	@Test
	public void blankOrMissingTickerNameAndMapTitleFallBackToTheTitle() {
		assertEquals("Bäckerei", ad(null, null).tickerName);
		// Null, empty and whitespace-only values, tabs included, all count as blank and give the
		// title.
		assertEquals("Bäckerei", ad(" \t", "").mapTitle());
		assertEquals("Bäckerei", ad("", " ").tickerName);
	}

	@Test
	public void givenTickerNameAndMapTitleAreKept() {
		Ad ad = ad("Frische Brötchen", "Bäckerei, Hauptstraße 12");
		assertEquals("Frische Brötchen", ad.tickerName);
		assertEquals("Bäckerei, Hauptstraße 12", ad.mapTitle());
	}

	@Test
	public void searchMatchesTheTitleOnly() {
		Ad ad = ad("Frische Brötchen", "Hauptstraße");
		// A prefix of a title word matches, while words found only in other fields, such as the
		// ticker name, do not.
		assertTrue(ad.matchesSearchWords(new String[] {"bäck"}));
		assertFalse(ad.matchesSearchWords(new String[] {"brot"}));
		assertFalse(ad.matchesSearchWords(new String[] {"frische"}));
	}
}
