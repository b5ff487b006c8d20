/*
 * Shows a web page in a borderless iframe inside a panel that serves as a navigation element, with
 * no back-button title and no right bar widget. When the frame fires its load event, the iframe is
 * resized to the panel's client width and height in pixels, and the optional delegate is then told
 * that the page is ready.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.dom.client.FrameElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanelElement;

public class WebPagePanel extends SimplePanel implements NavigationPanelElement {
	public interface Delegate {
		public void onLoad(WebPagePanel webPagePanel);
	}
	
	private final String title;
	private final FrameElement frameElement;
	
	/**
	 * Without a delegate, load only resizes the frame.
	 */
	public WebPagePanel(String contentURL, String title) {
		this(contentURL, title, null);
	}
	
	public WebPagePanel(String contentURL, String title, final Delegate delegate) {
		this.title = title;
		// The frame starts at 100% width and takes fixed pixel sizes only after load. Its size
		// therefore reflects the panel's size at that moment.
		this.frameElement = DOM.createIFrame().cast();
		frameElement.setSrc(contentURL);
		frameElement.getStyle().setWidth(100, Style.Unit.PCT);
		frameElement.getStyle().setBorderWidth(0,  Style.Unit.PX);
		frameElement.setAttribute("seamless", "seamless");
		// Load events must be sunk on the element, or the listener below never receives them;
		// other event types are ignored.
		Event.sinkEvents(frameElement,  Event.ONLOAD);
		Event.setEventListener(frameElement, new EventListener() {
			@Override
			public void onBrowserEvent(Event event) {
				if (Event.ONLOAD == event.getTypeInt()) {
					// size the frame to the panel once its content is loaded
					frameElement.getStyle().setWidth(WebPagePanel.this.getElement().getClientWidth(), Style.Unit.PX);
					frameElement.getStyle().setHeight(WebPagePanel.this.getElement().getClientHeight(), Style.Unit.PX);
					// The delegate is called after resizing, so it sees the frame at its final
					// size.
					if (delegate != null)
						delegate.onLoad(WebPagePanel.this);
				}
			}
		});
		this.getElement().appendChild(frameElement);
	}
	
	public FrameElement frameElement() {
		return frameElement;
	}

	@Override
	public String getBackButtonTitleOpt() {
		return null;
	}

	@Override
	public Widget getContentWidget() {
		return this;
	}

	@Override
	public String getTitle() {
		return title;
	}

	@Override
	public Widget getRightBarWidget() {
		return null;
	}
}
