/*
 * Drives the map tab end to end: every test opens the app fresh, reaches the ticker, street
 * search, locate and compass controls by text or positional XPaths, and checks Leaflet's output
 * through its CSS classes. Some helpers sleep once before reading instead of polling (results 600
 * ms, markerCount 300 ms), so their delays bound how long the app may take to update the list or
 * remove a marker. Positions are compared through getBoundingClientRect values read in the
 * browser.
 */
package de.veldera.verwaltungsverlagmgwt.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.Keys;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

public class MapTabIT extends BrowserTestBase {
	/**
	 * The order matches the titles array in the ticker test, where indexOf maps a ticker text to
	 * its title.
	 */
	private static final List<String> TICKER_NAMES = Arrays.asList("Frische Brötchen bei Sonnenkorn",
			"Farbenfroh macht Ihre Wände schön", "Apotheke am Markt");

	private WebElement mapContainer() {
		return visibleElement(By.className("leaflet-container"));
	}


	/** The bottom bar's buttons: 0 locate, 1 compass, 2 streets. */
	private WebElement bottomButton(int index) {
		// Takes the cell row holding the Straßen label and the child of its (index + 1)-th cell,
		// as XPath counts from 1: index 0 gives td[1].
		return visibleElement(By.xpath("(//*[normalize-space(text())='Straßen']/ancestor::tr[1]/td)[" + (index + 1) + "]/*"));
	}

	private WebElement searchBox() {
		// findElement neither waits nor checks visibility, so the hidden box can be asserted
		// hidden.
		return driver.findElement(By.cssSelector("input[placeholder='Suche']"));
	}

	private void search(String text) {
		WebElement box = searchBox();
		// Select-all then Backspace empties the box, so each search replaces the previous text
		// rather than appending.
		box.sendKeys(Keys.chord(Keys.CONTROL, "a"), Keys.BACK_SPACE);
		box.sendKeys(text);
	}

	private List<String> results() {
		sleep(600);
		// Only displayed items carrying an __idx attribute count, so a hidden list yields an empty
		// result.
		return driver.findElements(By.xpath("//li[@__idx]")).stream().filter(WebElement::isDisplayed)
				.map(WebElement::getText).collect(Collectors.toList());
	}

	private void assertPopup(String text) {
		// getText joins the popup's title and subtitle elements with a newline, which the sponsor
		// test expects.
		wait.until(d -> d.findElements(By.className("leaflet-popup-content")).stream()
				.anyMatch(e -> e.isDisplayed() && e.getText().equals(text)));
	}

	private int markerCount() {
		sleep(300);
		// Counts every marker icon in the DOM, shown or not; the pause lets the removal that
		// follows a popup close, queued on a zero-delay timeout, run first.
		return driver.findElements(By.className("leaflet-marker-icon")).size();
	}

	@SuppressWarnings("unchecked")
	private Map<String, Number> rect(WebElement element) {
		return (Map<String, Number>) js("var r = arguments[0].getBoundingClientRect();"
				+ "return {left: r.left, top: r.top, width: r.width, height: r.height};", element);
	}

	@Test
	public void mapOfTheAreaFillsTheTab() {
		openApp();
		tap("Sponsoren");
		tap("Karte");
		Map<String, Number> map = rect(mapContainer());
		// Width must equal the viewport exactly; height need only exceed the viewport less 60 px.
		assertEquals(((Number) js("return window.innerWidth")).intValue(), map.get("width").intValue());
		assertTrue(map.get("height").intValue() > ((Number) js("return window.innerHeight - 60")).intValue());
		WebElement image = visibleElement(By.className("leaflet-image-layer"));
		assertTrue(image.getAttribute("src").endsWith("data/Map/map.png"));
		Map<String, Number> area = rect(image);
		// With 1 px tolerance the picture must start inside the map, be wider than 200 px and end
		// within its width.
		assertTrue(area.get("left").doubleValue() >= -1 && area.get("width").doubleValue() > 200);
		assertTrue(area.get("left").doubleValue() + area.get("width").doubleValue() <= map.get("width").doubleValue() + 1);
	}

	@Test
	public void tickerShowsEveryAdInTurnAndATapOpensIt() {
		openApp();
		Set<String> seen = new HashSet<String>();
		String shown = null;
		long end = System.currentTimeMillis() + 10000;
		// Samples every 200 ms for up to 10 seconds until all three texts were seen; any other
		// text fails at once, naming it.
		while (seen.size() < 3 && System.currentTimeMillis() < end) {
			shown = visibleElement(By.xpath("//div[contains(@class,'gwt-Label')]")).getText();
			assertTrue(shown, TICKER_NAMES.contains(shown));
			seen.add(shown);
			sleep(200);
		}
		assertEquals(3, seen.size());
		String tickerName = visibleElement(By.xpath("//div[contains(@class,'gwt-Label')]")).getText();
		// The text shown now may differ from the last sample, so it is read again before its title
		// is looked up.
		tap(tickerName);
		String[] titles = {"Bäckerei Sonnenkorn", "Malerbetrieb Farbenfroh", "Apotheke am Markt"};
		visible(titles[TICKER_NAMES.indexOf(tickerName)]);
		visible("Kontakt");
	}

	@Test
	public void streetSearchListsStreetsOnTheMapWhoseWordsStartWithTheTypedWords() {
		openApp();
		assertFalse(searchBox().isDisplayed());
		tap("Straßen");
		assertTrue(searchBox().isDisplayed());
		search("alt bahn");
		assertEquals(Arrays.asList("Alte Bahnhofstraße"), results());
		search("bahn");
		assertEquals(Arrays.asList("Alte Bahnhofstraße", "Bahnhofstraße"), results());
		search("linden");
		assertEquals(Arrays.asList(), results());
		search("   ");
		assertEquals(Arrays.asList(), results());
		search("haupt");
		// Climbs to the nearest absolutely positioned ancestor of the result; the offset is from
		// its centre, so the click lands 20 px above its bottom edge and must empty the list.
		WebElement panel = (WebElement) js("var e = arguments[0];"
				+ "while (e.style.position != 'absolute') e = e.parentElement; return e;", visible("Hauptstraße"));
		new Actions(driver).moveToElement(panel, 0, panel.getSize().getHeight() / 2 - 20).click().perform();
		assertEquals(Arrays.asList(), results());
		tap("Straßen");
		assertFalse(searchBox().isDisplayed());
	}

	@Test
	public void chosenStreetShowsItsMarkerAndReplacesTheLastStreetsMarker() {
		openApp();
		tap("Straßen");
		search("alte");
		tap("Alte Bahnhofstraße");
		assertEquals(Arrays.asList(), results());
		assertPopup("Alte Bahnhofstraße");
		search("haupt");
		tap("Hauptstraße");
		assertPopup("Hauptstraße");
		assertEquals(1, markerCount());
		visibleElement(By.className("leaflet-popup-close-button")).click();
		// Closing the only popup removes its marker, leaving none.
		assertEquals(0, markerCount());
		search("haupt");
		tap("Hauptstraße");
		assertPopup("Hauptstraße");
		assertEquals(1, markerCount());
	}

	@Test
	public void locateAlertsWithoutPositionOrOffTheMapAndOtherwiseCentresTheMap() {
		emulatePosition(null, null);
		openApp();
		sleep(500);
		bottomButton(0).click();
		assertEquals("Aktueller Ort leider nicht verfügbar", acceptAlert());
		// 48.0, 8.0 lies outside the area assumed in the centring check below, so the app must
		// call it off the map.
		emulatePosition(48.0, 8.0);
		sleep(1000);
		bottomButton(0).click();
		assertEquals("Aktuelle Position befindet sich nicht im Kartengebiet.", acceptAlert());
		emulatePosition(49.51, 8.43);
		sleep(1000);
		// While a watch runs, Chrome's emulation sends no fresh fix for Leaflet's one-shot request:
		// let that request take the last fix.
		js("var geo = navigator.geolocation, real = geo.getCurrentPosition.bind(geo);"
				+ "geo.getCurrentPosition = (ok, err, o) => real(ok, err, Object.assign({}, o, {maximumAge: Infinity}));");
		bottomButton(0).click();
		sleep(1500);
		Map<String, Number> map = rect(mapContainer());
		Map<String, Number> area = rect(visibleElement(By.className("leaflet-image-layer")));
		// x grows with longitude; over this small area y falls almost linearly with latitude
		double x = area.get("left").doubleValue() + area.get("width").doubleValue() * (8.43 - 8.4) / 0.06;
		double y = area.get("top").doubleValue() + area.get("height").doubleValue() * (49.53 - 49.51) / 0.03;
		// A centred map puts that point within 5 px of the container's centre.
		assertEquals(map.get("left").doubleValue() + map.get("width").doubleValue() / 2, x, 5);
		assertEquals(map.get("top").doubleValue() + map.get("height").doubleValue() / 2, y, 5);
	}

	@Test
	public void compassButtonTogglesTheCompassWhoseNeedleFollowsTheHeading() {
		openApp();
		// The compass is found by its inline top: 80px style; findElement does not wait, so it
		// must already be in the DOM, hidden.
		By compass = By.xpath("//table[contains(@style,'top: 80px')]");
		assertFalse(driver.findElement(compass).isDisplayed());
		bottomButton(1).click();
		assertTrue(driver.findElement(compass).isDisplayed());
		// The second image in the compass is the needle, whose style must reach rotate(360deg).
		WebElement needle = driver.findElements(By.xpath("//table[contains(@style,'top: 80px')]//img")).get(1);
		wait.until(d -> needle.getAttribute("style").contains("rotate(360deg)"));
		bottomButton(1).click();
		assertFalse(driver.findElement(compass).isDisplayed());
	}

	@Test
	public void sponsorZurKarteShowsItsMarkerAndThePopupLeadsBack() {
		openApp();
		tap("Sponsoren");
		tap("Bäckerei Sonnenkorn");
		tap("Zur Karte");
		assertPopup("Bäckerei Sonnenkorn, Hauptstraße 12\nBrot und Brötchen seit 1950");
		visibleElement(By.className("leaflet-popup-content")).click();
		visible("Bäckerei Sonnenkorn");
		visible("Kontakt");
	}

	@Test
	public void poiZurKarteShowsItsMarkerAndThePopupLeadsBack() {
		openApp();
		tap("POIs");
		tap("Rathaus");
		tap("Zur Karte");
		assertPopup("Rathaus");
		visibleElement(By.className("leaflet-popup-content")).click();
		visible("Sitz der Stadtverwaltung");
	}
}
