package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.dom.client.BodyElement;
import com.google.gwt.dom.client.FrameElement;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;

import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanelElement;

/**
 * Wraps a GWT Frame in a panel that serves as a navigation element, with no back-button title and
 * no right bar widget. Scroll events reaching the frame are cancelled. On load, the frame and the
 * panel are both set to the pixel height of the loaded body's scroll height, and the frame's own
 * scrolling is turned off. The optional delegate is then notified.
 */
public class WebPagePanel1 extends SimplePanel implements NavigationPanelElement {
	public interface Delegate {
		public void onLoad(WebPagePanel1 webPagePanel);
	}
	
	private final String title;
	private final Frame frame;
	
	/**
	 * Without a delegate, load only sizes the frame and panel.
	 */
	public WebPagePanel1(String contentURL, String title) {
		this(contentURL, title, null);
	}
	
	public WebPagePanel1(String contentURL, String title, final Delegate delegate) {
		this.title = title;
		this.frame = new Frame(contentURL) {
			// swallow scroll events of the frame
			@Override
			public void onBrowserEvent(Event event) {
				if (DOM.eventGetType(event) == Event.ONSCROLL) {
					event.preventDefault();
					return;
				} else
					super.onBrowserEvent(event);
			}
		};
		// Only the width is set to 100% here; the height is left until the content's size is
		// known.
		frame.getElement().getStyle().setBorderWidth(0, Style.Unit.PX);
		frame.setWidth("100%");
		frame.addLoadHandler(new LoadHandler() {
			@Override
			public void onLoad(LoadEvent event) {
				// grow frame and panel to the full height of the loaded content
				FrameElement frameElement = frame.getElement().cast();
				// Reading the frame's document requires that the page be accessible from this one
				// (same origin); otherwise there is no body to measure.
				BodyElement bodyElement = frameElement.getContentDocument().getBody();
				int scrollHeight = bodyElement.getScrollHeight();
				frame.getElement().getStyle().setHeight(scrollHeight, Style.Unit.PX);
				// The panel gets the same height as the frame, so a page whose body is 1200 px
				// tall makes both 1200 px.
				getElement().getStyle().setHeight(scrollHeight, Style.Unit.PX);
				// Scrolling is switched off only after the height is set, when the content is
				// expected to fit.
				frameElement.setScrolling("no");
				if (delegate != null)
					delegate.onLoad(WebPagePanel1.this);
			}
		});
		// The frame is added only after its load handler is in place.
		add(frame);
	}
	
	public Frame frame() {
		return frame;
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
