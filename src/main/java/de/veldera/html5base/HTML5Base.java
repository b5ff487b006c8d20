package de.veldera.html5base;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Widget;

/**
 * Small helpers shared by the app: text resource callbacks, delayed runs and inline styles.
 */
public class HTML5Base {
	/**
	 * Receives the text of the resource at resourceURL.
	 */
	public static abstract class TextResourceHandler {
		public final String resourceURL;

		public TextResourceHandler(String resourceURL) {
			this.resourceURL = resourceURL;
		}

		public abstract void handle(String responseText);
	}

	public interface ErrorHandler {
		void handle(Throwable t);
	}

	/**
	 * Runs the runnable once, ms milliseconds from now.
	 */
	public static void schedule(int ms, final Runnable runnable) {
		new Timer() {
			@Override
			public void run() {
				runnable.run();
			}
		}.schedule(ms);
	}

	/**
	 * Sets the widget's padding in px, in CSS order: top, right, bottom, left.
	 */
	public static void setPadding(Widget widget, int top, int right, int bottom, int left) {
		Style style = widget.getElement().getStyle();
		style.setPaddingTop(top, Style.Unit.PX);
		style.setPaddingRight(right, Style.Unit.PX);
		style.setPaddingBottom(bottom, Style.Unit.PX);
		style.setPaddingLeft(left, Style.Unit.PX);
	}

	/**
	 * Makes width and height include padding and border.
	 */
	public static void sizeToBorderBox(Widget widget) {
		widget.getElement().getStyle().setProperty("boxSizing", "border-box");
	}
}
