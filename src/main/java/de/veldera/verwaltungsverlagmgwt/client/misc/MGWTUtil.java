package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.core.client.JavaScriptObject;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.Element;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.ui.client.MGWT;
import com.googlecode.mgwt.ui.client.MGWTStyle;
import com.googlecode.mgwt.ui.client.widget.ScrollPanel;
import com.googlecode.mgwt.ui.client.widget.tabbar.TabBarButton;

public class MGWTUtil {

    public static void disableImageDrag(Image image) {
        disableImageDragImpl(image.getElement());
    }

    /**
     * Returning false from ondragstart cancels the browser's native image drag.
     */
    private static native void disableImageDragImpl(JavaScriptObject element) /*-{
        element.ondragstart = function (e) {
            return false;
        };
    }-*/;

    /**
     * Sizing runs 100 ms after each load event, not inside it, and again on every later load.
     */
    public static void sizeToFitIntoParentElementOnLoad(final Image image) {
        image.addLoadHandler(new LoadHandler() {
            @Override
            public void onLoad(LoadEvent event) {
                new Timer() {
                    @Override
                    public void run() {
                        sizeToFitIntoParentElement(image);
                    }
                }.schedule(100);
            }
        });
    }

    public static void expand(Widget widget) {
        widget.addStyleName(MGWTStyle.getTheme().getMGWTClientBundle().getLayoutCss().fillPanelExpandChild());
    }

    public static TabBarButton createTabBarButton(ImageResource icon) {
        return new HMTabBarButton(icon);
    }

    /**
     * Tab bar button that, on Android, shows the icon as a black-backed background image
     * instead of a mask box image.
     */
    private static class HMTabBarButton extends TabBarButton {
        public HMTabBarButton(ImageResource iconResource) {
            super(iconResource);

            // imageResource is the superclass field. Without an icon, the default styling stays.
            if (imageResource == null) {
                return;
            }

            // for android we use a background image
            if (MGWT.getOsDetection().isAndroid()) {
                // On Android the icon is drawn as a background image with the mask image cleared
                // and a black background.
                icon.getStyle().setBackgroundImage("url(" + iconResource.getSafeUri().asString() + ")");
                icon.getStyle().clearProperty("WebkitMaskBoxImage");
                icon.getStyle().clearBackgroundColor();
                icon.getStyle().setBackgroundColor("black");
            }
        }
    }

    public static ScrollPanel scrolledWidget(Widget widget) {
        ScrollPanel scrollPanel = new ScrollPanel();
        scrollPanel.setWidget(widget);
        // Only vertical scrolling.
        scrollPanel.setScrollingEnabledX(false);
        return scrollPanel;
    }

    public static void refreshContainingScrollPanel(Widget widget) {
        // Stops at the widget itself if it is a ScrollPanel. If no ancestor is one, nothing is
        // refreshed.
        while (widget != null && !(widget instanceof ScrollPanel)) {
            widget = widget.getParent();
        }

        if (widget instanceof ScrollPanel) {
            ((ScrollPanel) widget).refresh();
        }
    }

    /**
     * Resizes the given image so that it fits into image's parent element, without
     * overflowing in any dimension, and centers it there using padding. The operation is
     * only performed if the image's current width and height are both known.
     */
    public static void sizeToFitIntoParentElement(Image image) {
        sizeToFitIntoParentElement(image, image.getWidth(), image.getHeight());
    }

    /**
     * Resizes the given image so that it fits into image's parent element, without
     * overflowing in any dimension, and centers it there using padding. The operation is
     * only performed if the given width and height and the parent's client size are all
     * positive.
     */
    public static void sizeToFitIntoParentElement(Image image, int imageWidth, int imageHeight) {
        // Zero or negative means the size is not yet known, so nothing changes.
        if (imageWidth <= 0 || imageHeight <= 0) {
            return;
        }

        // The image must already have a parent widget.
        Element parentElem = image.getParent().getElement();
        int width = parentElem.getClientWidth();
        int height = parentElem.getClientHeight();
        if (width <= 0 || height <= 0) {
            return;
        }

        // The smaller ratio makes both sides fit. Parent 300x200, image 600x300: scale = min(0.5,
        // 0.667) = 0.5.
        float scale = Math.min((float) width / imageWidth, (float) height / imageHeight);
        int w = (int) (scale * imageWidth);
        // In that example w = 300 and h = 150. The cast truncates, so a side can be one pixel
        // short.
        int h = (int) (scale * imageHeight);

        image.setPixelSize(w, h);

        // In that example padx = 0 and pady = 25. Odd leftovers lose one pixel to integer
        // division.
        int padx = (width - w) / 2;
        int pady = (height - h) / 2;
        image.getElement().getStyle().setPaddingLeft(padx, Style.Unit.PX);
        image.getElement().getStyle().setPaddingRight(padx, Style.Unit.PX);
        image.getElement().getStyle().setPaddingTop(pady, Style.Unit.PX);
        image.getElement().getStyle().setPaddingBottom(pady, Style.Unit.PX);
    }


}
