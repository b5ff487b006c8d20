/*
 * Gives each browser test a fresh headless Chromium, driven by Selenium, plus helpers that find
 * and tap elements by their visible text. JUnit runs startBrowser before and stopBrowser after
 * every test, so driver and wait exist only in between. Most lookups poll through wait for up to
 * 10 seconds and fail the test if nothing shows; shown checks once without waiting.
 */
package de.veldera.verwaltungsverlagmgwt.browser;

import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.openqa.selenium.By;
import org.openqa.selenium.JavascriptExecutor;
import org.openqa.selenium.WebElement;
import org.openqa.selenium.chrome.ChromeDriver;
import org.openqa.selenium.chrome.ChromeOptions;
import org.openqa.selenium.support.ui.ExpectedConditions;
import org.openqa.selenium.support.ui.WebDriverWait;

/**
 * Starts headless Chromium on the app that Jetty serves (system property app.url) in a phone-sized
 * window.
 */
public abstract class BrowserTestBase {
	protected static final String APP_URL = System.getProperty("app.url", "http://localhost:8080/");

	protected ChromeDriver driver;
	protected WebDriverWait wait;

	@Before
	public void startBrowser() throws Exception {
		ChromeOptions options = new ChromeOptions();
		options.setBinary("/usr/bin/chromium");
		// A new temporary profile directory per test keeps permissions and storage from carrying
		// over between tests.
		options.addArguments("--headless", "--no-sandbox", "--disable-gpu", "--disable-background-networking",
				"--disable-component-update", "--disable-sync", "--no-first-run", "--window-size=500,800",
				"--user-data-dir=" + Files.createTempDirectory("chromium"));
		driver = new ChromeDriver(options);
		wait = new WebDriverWait(driver, Duration.ofSeconds(10));
	}

	@After
	public void stopBrowser() {
		driver.quit();
	}

	/** Loads the app and waits for its tab bar. */
	protected void openApp() {
		driver.get(APP_URL);
		visible("Impressum");
	}

	/** Lets the browser report the given position (null: position unavailable). */
	protected void emulatePosition(Double lat, Double lon) {
		// Without the grant for the app's origin, which is APP_URL minus its trailing slash, the
		// page would not get the emulated position; an empty override makes the position
		// unavailable.
		driver.executeCdpCommand("Browser.grantPermissions",
				Map.of("origin", APP_URL.replaceAll("/$", ""), "permissions", List.of("geolocation")));
		driver.executeCdpCommand("Emulation.setGeolocationOverride",
				lat == null ? Map.of() : Map.of("latitude", lat, "longitude", lon, "accuracy", 10));
	}

	protected static By text(String text) {
		// normalize-space trims and collapses whitespace, and only the element's first own text
		// node is compared, not text inside its children.
		return By.xpath("//*[normalize-space(text())=" + literal(text) + "]");
	}

	private static String literal(String s) {
		// XPath 1.0 literals have no escape, so the quote the text lacks is used: it's becomes
		// "it's".
		return s.contains("'") ? "\"" + s + "\"" : "'" + s + "'";
	}

	/** The first shown element with this text. */
	protected WebElement visible(String text) {
		return visibleElement(text(text));
	}

	protected WebElement visibleElement(By by) {
		// Returning null makes until keep polling, so a hidden copy of the text on another page is
		// skipped.
		return wait.until(d -> d.findElements(by).stream().filter(WebElement::isDisplayed).findFirst().orElse(null));
	}

	protected boolean shown(String text) {
		return driver.findElements(text(text)).stream().anyMatch(WebElement::isDisplayed);
	}

	/** Taps the shown element with this text and lets a page transition (0.3 s) end. */
	protected void tap(String text) {
		visible(text).click();
		// 400 ms outlasts the 0.3 s transition.
		sleep(400);
	}

	protected static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	protected String acceptAlert() {
		String message = wait.until(ExpectedConditions.alertIsPresent()).getText();
		driver.switchTo().alert().accept();
		return message;
	}

	protected Object js(String script, Object... args) {
		return ((JavascriptExecutor) driver).executeScript(script, args);
	}
}
