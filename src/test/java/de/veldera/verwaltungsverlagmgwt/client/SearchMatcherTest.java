/*
 * Pins down SearchMatcher through matches(), which builds a matcher for one title and tries the
 * given words: each must begin some word of the lowercased title.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SearchMatcherTest {
	private static boolean matches(String title, String... searchWords) {
		return new SearchMatcher(title).matchesSearchWords(searchWords);
	}

	@Test
	public void everySearchWordMustStartAWordOfTheTitle() {
		assertTrue(matches("Alte Bahnhofstraße", "bahn", "alt"));
		assertTrue(matches("Alte Bahnhofstraße", "alte", "bahnhofstraße"));
		// 'hof' lies inside a word, not at its start.
		assertFalse(matches("Alte Bahnhofstraße", "hof"));
		assertFalse(matches("Alte Bahnhofstraße", "alt", "markt"));
	}

	@Test
	public void titleIsLowercasedButSearchWordsAreNot() {
		assertTrue(matches("Am Marktplatz", "markt"));
		assertFalse(matches("Am Marktplatz", "Markt"));
	}

	@Test
	public void punctuationFromSpaceToPeriodAndNewlinesSplitWords() {
		assertTrue(matches("Max-Planck-Str.", "planck", "str"));
		assertTrue(matches("Kirche (St. Peter)", "peter"));
		assertTrue(matches("Rathaus,Bürgerbüro", "bürger"));
		assertTrue(matches("Erste Zeile\nzweite", "zweite"));
		// The underscore is outside the separator range from space to period, so Am_Markt stays
		// one word.
		assertFalse(matches("Am_Markt", "markt"));
	}

	@Test
	public void noSearchWordsMatchNothingButOnlyEmptyWordsMatchAll() {
		// No words match nothing, yet empty words count as prefixes of any word.
		assertFalse(matches("Hauptstraße"));
		assertTrue(matches("Hauptstraße", "", ""));
		assertTrue(matches("Hauptstraße", "", "haupt"));
	}
}
