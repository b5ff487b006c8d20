/*
 * Each test taps from list entries into detail, contact and framed pages and back, checking
 * visible text, link targets and iframe sources. The helpers read once without waiting, so every
 * check that something is gone follows a sleep that lets the page transition end. The hot-spot
 * test relies on click, which turns a fraction of the drawn picture into an offset from the image
 * element's centre.
 */
package de.veldera.verwaltungsverlagmgwt.browser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.openqa.selenium.By;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.interactions.Actions;

/** The Sponsoren, POIs and Impressum tabs and their pages' back buttons. */
public class TabsIT extends BrowserTestBase {
	private List<String> shownLinks() {
		return driver.findElements(By.tagName("a")).stream().filter(WebElement::isDisplayed)
				.map(a -> a.getAttribute("href")).collect(Collectors.toList());
	}

	private WebElement shownFrame() {
		return visibleElement(By.tagName("iframe"));
	}

	private boolean frameShown() {
		return driver.findElements(By.tagName("iframe")).stream().anyMatch(WebElement::isDisplayed);
	}

	@Test
	public void sponsorOpensItsCarouselAndContactPage() {
		openApp();
		tap("Sponsoren");
		tap("Malerbetrieb Farbenfroh");
		visible("Malerbetrieb Farbenfroh");
		sleep(300);
		// Checked only after the transition, when the previous page's button can no longer be
		// displayed.
		assertFalse(shown("Zur Karte"));
		tap("❮ Sponsoren");
		tap("Apotheke am Markt");
		visible("Apotheke am Markt");
		visible("Zur Karte");
		tap("Kontakt");
		visible("Telefon:");
		assertEquals(List.of("tel:06201 777888", "http://www.apotheke-am-markt.example.org/"), shownLinks());
		assertFalse(shown("Email:"));
		tap("❮");
		visible("Zur Karte");
		visible("Apotheke am Markt");
	}

	@Test
	public void poiShowsItsDetailsOrItsContentPage() {
		openApp();
		tap("POIs");
		tap("Rathaus");
		visibleElement(By.xpath("//div[text()='Rathaus' and contains(@style,'font-weight: bold')]"));
		visible("Sitz der Stadtverwaltung");
		visible("Mo-Fr 8-12 Uhr");
		visible("Bürgerbüro im Erdgeschoss");
		assertEquals(List.of("tel:06201 1000", "mailto:buergerbuero@stadt.example.org", "http://www.stadt.example.org/"),
				shownLinks());
		assertEquals(2, driver.findElements(By.xpath("//img[contains(@src,'data/pois/poi-1-')]")).size());
		visible("Zur Karte");
		tap("❮ POIs");
		tap("Wanderparkplatz");
		visible("Ausgangspunkt für Rundwege");
		sleep(300);
		assertFalse(shown("Zur Karte"));
		tap("❮ POIs");
		tap("Stadtbibliothek");
		WebElement frame = shownFrame();
		assertTrue(frame.getAttribute("src").endsWith("data/poi-2.html"));
		// Records window.open's URL and target in window.opened instead of opening anything, so
		// the link inside the frame can be checked.
		js("window.open = function(url, target) { window.opened = url + ' ' + target; };");
		sleep(500);
		driver.switchTo().frame(frame);
		assertEquals("rgba(255, 255, 255, 1)", driver.findElement(By.tagName("p")).getCssValue("color"));
		driver.findElement(By.tagName("a")).click();
		// Selenium stays in the frame until switched back, and window.opened lives in the top
		// document.
		driver.switchTo().defaultContent();
		assertEquals("http://www.bibliothek.example.org/ _system", js("return window.opened;"));
	}

	@Test
	public void startImageHotSpotsOpenTheirPages() {
		openApp();
		tap("Impressum");
		WebElement image = visibleElement(By.xpath("//img[contains(@src,'Startseite.png')]"));
		String[][] spots = {{"0.2", "kontakt.html", "Kontakt"}, {"0.49", "impressum.html", "Impressum"},
				{"0.77", "AGBs.html", "AGBs"}};
		for (String[] spot : spots) {
			click(image, Double.parseDouble(spot[0]), 0.86);
			assertTrue(shownFrame().getAttribute("src").endsWith(spot[1]));
			visible(spot[2]);
			tap("❮ Impressum");
			// Waits for the frame to go and the image to return to x 0 before the next click.
			wait.until(d -> !frameShown() && image.getRect().getX() == 0);
		}
		// A point between two spots and one above the row must open nothing.
		click(image, 0.35, 0.86);
		click(image, 0.2, 0.5);
		assertFalse(frameShown());
	}

	@Test
	public void backButtonsPopPagesDownToTheRoot() {
		openApp();
		tap("Sponsoren");
		tap("Bäckerei Sonnenkorn");
		tap("Kontakt");
		visible("Email:");
		tap("❮");
		visible("Kontakt");
		tap("❮ Sponsoren");
		visible("Malerbetrieb Farbenfroh");
		sleep(500);
		assertFalse(shown("❮ Sponsoren"));
		assertFalse(shown("Kontakt"));
	}

	/** Clicks at a fraction of the picture itself, inside the padding that centres it. */
	private void click(WebElement image, double fx, double fy) {
		int w = image.getSize().getWidth();
		int h = image.getSize().getHeight();
		// The img's width and height properties give the drawn picture, without the padding that
		// getSize includes.
		int pictureWidth = ((Number) js("return arguments[0].width;", image)).intValue();
		int pictureHeight = ((Number) js("return arguments[0].height;", image)).intValue();
		// Offsets count from the element's centre: w 400 with picture width 300 gives 50 px
		// padding, fx 0.2 gives 60 px into the picture, so x = 50 + 60 - 200 = -90.
		int x = (w - pictureWidth) / 2 + (int) (pictureWidth * fx) - w / 2;
		int y = (h - pictureHeight) / 2 + (int) (pictureHeight * fy) - h / 2;
		new Actions(driver).moveToElement(image, x, y).click().perform();
		sleep(400);
	}
}
