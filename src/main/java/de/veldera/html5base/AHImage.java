package de.veldera.html5base;

import com.google.gwt.user.client.ui.Image;

/**
 * An image widget that keeps telling its natural size after the widget itself has been resized.
 */
public class AHImage {
	public final Image image;

	public AHImage(String url) {
		this.image = new Image(url);
	}

	public boolean isLoaded() {
		return getWidth() > 0;
	}

	/** Natural width in px; 0 until loaded. */
	public int getWidth() {
		return image.getElement().getPropertyInt("naturalWidth");
	}

	/** Natural height in px; 0 until loaded. */
	public int getHeight() {
		return image.getElement().getPropertyInt("naturalHeight");
	}
}
