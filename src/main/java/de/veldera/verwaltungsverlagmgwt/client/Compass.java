/*
 * Draws a compass as two equal-size square images, a background and a foreground, both placed
 * absolutely at the same top-left point so they overlap. setHeading turns only the foreground,
 * through the webkit-prefixed transform property.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.VerticalPanel;

public class Compass extends Composite {
	private Image fgImage;
	
	public Compass(int sizePx) {
		Image bgImage = new Image(VerwaltungsVerlagMGWT.resources.compassBg().getSafeUri());
		bgImage.getElement().getStyle().setPosition(Position.ABSOLUTE);
		bgImage.getElement().getStyle().setTop(0, Unit.PX);
		bgImage.getElement().getStyle().setLeft(0, Unit.PX);
		bgImage.setPixelSize(sizePx, sizePx);
		fgImage = new Image(VerwaltungsVerlagMGWT.resources.compassFg().getSafeUri());
		fgImage.getElement().getStyle().setPosition(Position.ABSOLUTE);
		fgImage.getElement().getStyle().setTop(0, Unit.PX);
		fgImage.getElement().getStyle().setLeft(0, Unit.PX);
		fgImage.setPixelSize(sizePx, sizePx);

		VerticalPanel panel = new VerticalPanel();
		panel.add(bgImage);
		panel.add(fgImage);
		
		initWidget(panel);
	}
	
	public void setHeading(int degrees) {
		// The angle is 360 minus the heading, so heading 90 rotates the foreground by 270deg, and
		// heading 0 gives 360deg, the same as no rotation.
		fgImage.getElement().getStyle().setProperty("webkitTransform", "rotate(" + (360-degrees) + "deg)");
	}
}
