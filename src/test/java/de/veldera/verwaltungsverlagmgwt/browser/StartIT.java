/*
 * Checks that the app starts with its four tabs and the sponsors from the data file, and that a
 * missing pois.json ends in the Internal Error alert.
 */
package de.veldera.verwaltungsverlagmgwt.browser;

import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import org.junit.Test;

public class StartIT extends BrowserTestBase {
	@Test
	public void showsFourTabsAndTheSponsorsFromTheDataFile() {
		openApp();
		for (String tab : new String[] {"Karte", "Sponsoren", "POIs", "Impressum"}) {
			visible(tab);
		}
		tap("Sponsoren");
		for (String title : new String[] {"Bäckerei Sonnenkorn", "Malerbetrieb Farbenfroh", "Apotheke am Markt"}) {
			visible(title);
		}
		visible("Brot und Brötchen seit 1950");
	}

	@Test
	public void unreadableDataFileEndsInTheInternalErrorAlert() throws Exception {
		Path file = Paths.get("target/www/data/pois.json");
		Path moved = file.resolveSibling("pois.json.moved");
		// The file is moved aside and restored in finally, so later tests find it even when this
		// one fails.
		Files.move(file, moved);
		try {
			driver.get(APP_URL);
			String message = acceptAlert();
			assertTrue(message, message.startsWith("Internal Error: DirectoryEntry.getFile failed for\nwww/data/pois.json"));
		} finally {
			Files.move(moved, file);
		}
	}
}
