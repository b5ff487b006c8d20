/*
 * Builds the info tab: a tab-bar button labelled Impressum and a navigation stack whose first page
 * shows a start-page image. Clicks on the image are turned into fractions of its displayed size.
 * Three ranges in a band near the bottom of the image each push a page that shows an HTML file in
 * a frame. The main page and the constructor share the navigation stack held by the tab.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.core.shared.GWT;
import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ClickEvent;
import com.google.gwt.event.dom.client.ClickHandler;
import com.google.gwt.event.dom.client.LoadEvent;
import com.google.gwt.event.dom.client.LoadHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.user.client.ui.Frame;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.tabbar.Tab;
import com.googlecode.mgwt.ui.client.widget.tabbar.TabBarButton;

import de.veldera.verwaltungsverlagmgwt.client.misc.MGWTUtil;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanel;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanelElement;

public class InfoTab extends Tab {
    /**
     * Created in the constructor and read by MainPanel's image click handler to push the chosen
     * web page.
     */
    private final NavigationPanel navigationPanel;

    public InfoTab() {
        {
            ImageResource icon = VerwaltungsVerlagMGWT.resources.iconInfo();
            TabBarButton button = MGWTUtil.createTabBarButton(icon);
            button.setText("Impressum");
            // MainPanel is built before navigationPanel is assigned. This works because its click
            // handler reads the field only when a click happens, after the constructor has
            // finished.
            MainPanel mainPanel = new MainPanel();

            mainPanel.getElement().getStyle().setWidth(100, Style.Unit.PCT);
            MGWTUtil.expand(mainPanel);
            navigationPanel = new NavigationPanel();
            navigationPanel.getElement().getStyle().setWidth(100, Style.Unit.PCT);
            // Pushed first, so the start page lies under any web page opened later.
            navigationPanel.pushElement(mainPanel, "Impressum");

            setButton(button);
            setWidget(navigationPanel.asWidget());
        }
    }

    /**
     * An inner, non-static class, so the click handler can reach the tab's navigationPanel.
     */
    private class MainPanel extends LayoutPanel {
        public MainPanel() {
            SimplePanel contentPanel = new SimplePanel();
            contentPanel.getElement().getStyle().setWidth(100, Style.Unit.PCT);
            contentPanel.getElement().getStyle().setBackgroundColor("white");
            MGWTUtil.expand(contentPanel);

            final Image image = new Image("Startseite.png");
            MGWTUtil.disableImageDrag(image);
            MGWTUtil.sizeToFitIntoParentElementOnLoad(image);
            contentPanel.add(image);
            image.addClickHandler(new ClickHandler() {
                @Override
                public void onClick(ClickEvent event) {
                    // The click position becomes a fraction of the displayed image size, so the
                    // hot spots scale with the image, e.g. x=150 on a 500px-wide image gives 0.3.
                    // The click is measured from the padded box, so the centring padding that
                    // sizeToFitIntoParentElement adds on each side is taken off first.
                    // If the image has zero size, the fractions are not finite and no range below
                    // matches.
                    float x = (float) (event.getX() - (image.getOffsetWidth() - image.getWidth()) / 2) / image.getWidth();
                    float y = (float) (event.getY() - (image.getOffsetHeight() - image.getHeight()) / 2) / image.getHeight();
                    // Only a band from 80% to 92% of the image height reacts. Within it, three x
                    // ranges map to pages. In the gaps between them (0.32 to 0.38 and 0.60 to
                    // 0.66) a click does nothing. For example, x=0.5 and y=0.85 opens
                    // impressum.html.
                    if (y >= 0.8 && y <= 0.92) {
                        if (x >= 0.09 && x <= 0.32) {
                            GWT.log("Kontakt");
                            navigationPanel.pushElement(new WebPagePanel("kontakt.html", "Kontakt"));
                        } else if (x >= 0.38 && x <= 0.60) {
                            navigationPanel.pushElement(new WebPagePanel("impressum.html", "Impressum"));
                        } else if (x >= 0.66 && x <= 0.88) {
                            navigationPanel.pushElement(new WebPagePanel("AGBs.html", "AGBs"));
                        }
                    }
                }
            });

            add(contentPanel);
        }
    }

    /**
     * A page for the navigation stack that shows one URL in a frame filling the panel. It is
     * static because it needs nothing from the tab.
     */
    static class WebPagePanel extends LayoutPanel implements NavigationPanelElement {
        private final String title;

        public WebPagePanel(String contentURL, String title) {
            this.title = title;
            getElement().getStyle().setBackgroundColor("white");
            final Frame frame = new Frame(contentURL);
            frame.getElement().setPropertyBoolean("scrolling", true);
            frame.getElement().getStyle().setBackgroundColor("white");
            frame.setWidth("100%");
            frame.setHeight("100%");
            frame.addLoadHandler(new LoadHandler() {
                @Override
                public void onLoad(LoadEvent event) {
                    // Once the page has loaded, the frame's percentage size is replaced by the
                    // panel's client size in pixels. For example, a 320 by 480 panel gives a frame
                    // of 320px by 480px.
                    frame.getElement().getStyle().setWidth(getElement().getClientWidth(), Style.Unit.PX);
                    frame.getElement().getStyle().setHeight(getElement().getClientHeight(), Style.Unit.PX);
                }
            });
            add(frame);
            MGWTUtil.expand(this);
        }

        @Override
        public String getBackButtonTitleOpt() {
            // No back-button title is supplied for these pages.
            return null;
        }

        @Override
        public Widget getContentWidget() {
            // The panel itself is the content that the navigation stack shows.
            return this;
        }

        @Override
        public String getTitle() {
            // The title given to the constructor, such as Kontakt.
            return title;
        }

        @Override
        public Widget getRightBarWidget() {
            // No widget is placed on the right of the bar.
            return null;
        }
    }
}
