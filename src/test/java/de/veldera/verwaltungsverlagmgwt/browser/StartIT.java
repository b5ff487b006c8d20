package de.veldera.verwaltungsverlagmgwt.browser;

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
}
