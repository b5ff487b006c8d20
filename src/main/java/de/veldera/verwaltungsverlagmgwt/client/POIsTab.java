/*
 * Builds a tab whose navigation stack starts with a list of POI titles; tapping a row or calling
 * showPOI pushes a detail page for that POI. A detail page puts an image carousel above one of two
 * bodies: the POI's web page in an iframe when its description is blank, or otherwise its title,
 * description lines and contact links in a scroll panel. The list panel and its selection handler
 * share the tab's pois list. The delegate is called only from a detail page's map button, which
 * exists only for POIs whose coordinates are both non-zero.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Document;
import com.google.gwt.dom.client.Element;
import com.google.gwt.dom.client.FrameElement;
import com.google.gwt.dom.client.NodeList;
import com.google.gwt.dom.client.Style.FontWeight;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.DOM;
import com.google.gwt.user.client.Event;
import com.google.gwt.user.client.EventListener;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.VerticalPanel;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.dom.client.event.tap.TapEvent;
import com.googlecode.mgwt.dom.client.event.tap.TapHandler;
import com.googlecode.mgwt.mvp.client.AnimationEndCallback;
import com.googlecode.mgwt.ui.client.widget.Carousel;
import com.googlecode.mgwt.ui.client.widget.CellList;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.celllist.Cell;
import com.googlecode.mgwt.ui.client.widget.celllist.CellSelectedEvent;
import com.googlecode.mgwt.ui.client.widget.celllist.CellSelectedHandler;
import com.googlecode.mgwt.ui.client.widget.tabbar.Tab;
import com.googlecode.mgwt.ui.client.widget.tabbar.TabBarButton;

import de.veldera.html5base.HTML5Base;
import de.veldera.verwaltungsverlagmgwt.client.misc.MGWTUtil;
import de.veldera.verwaltungsverlagmgwt.client.misc.MVBorderLayoutPanel;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavPanelButton;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanel;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanelElement;
import de.veldera.verwaltungsverlagmgwt.client.resources.MainCss;

import java.util.ArrayList;
import java.util.List;

/**
 * Manages the POIs tab.
 * @see CellTemplate for template
 *
 */
public class POIsTab extends Tab {

	/**
	 * Callback to the owner of the tab, invoked when the user taps a detail page's map button.
	 */
	public interface POIsTabDelegate {
		public void showPOIInMap(POI poi);
	}
	
    /**
     * Receives the showPOIInMap call from each detail page's map button.
     */
    private final POIsTabDelegate delegate;
    /**
     * Rendered once by the list panel and indexed by row position on selection, so its order must
     * match what was rendered.
     */
    private final List<POI> pois;
    /**
     * Navigation stack holding the list panel at the bottom and at most the detail pages pushed on
     * top of it.
     */
    private final NavigationPanel panel;
    
    /**
     * Creates the POIs tab.
     * @param delegate The delegate.
     * @param pois The list of POIs to display.
     */
    public POIsTab(POIsTabDelegate delegate, List<POI> pois) {
        this.delegate = delegate;
        this.pois = pois;
        
        panel = new NavigationPanel();
        panel.getElement().getStyle().setWidth(100, Unit.PCT);

        // The list panel is the first element on the stack and stays beneath every detail page
        // pushed later.
        panel.pushElement(MGWTUtil.scrolledWidget(new POIListPanel()), "POIs");
        
        ImageResource icon = VerwaltungsVerlagMGWT.resources.iconPOIs();
        TabBarButton button = MGWTUtil.createTabBarButton(icon);
        button.setText("POIs");
        this.setButton(button);
        
        this.setWidget(panel.asWidget());
    }
    
    /**
     * Shows the detail panel of a POI. Does nothing if the POI is already shown.
     * @param poi The POI to show.
     */
    public void showPOI(final POI poi) {
    	
    	// Only a detail page on top is replaced; when the list is on top the new page is pushed
    	// directly.
    	if (panel.topElement() instanceof POIDetailPanel) {
    		POIDetailPanel detailPanel = (POIDetailPanel) panel.topElement();
    		// Identity comparison: a different POI object with equal data is treated as a new POI
    		// and replaces the page.
    		if (detailPanel.poi == poi) {
    			return;  // already showing this POI
    		}
    		// Pops a single element, so this path assumes the detail page sits directly above the
    		// element it should return to.
    		panel.popElement(new AnimationEndCallback() {
                @Override
                public void onAnimationEnd() {
                    // The new page is pushed only after the pop animation has finished and a
                    // further 50 ms have passed.
                    new Timer() {
                        @Override
                        public void run() {
                        	panel.pushElement(new POIDetailPanel(poi));
                        }
                    }.schedule(50);
                }
            });
    	} else {
    		panel.pushElement(new POIDetailPanel(poi));
    	}
    }
    
    /**
     * Displays the list of POIs.
     * Pushed onto the navigation panel when the POIs tab is created.
     */
    private class POIListPanel extends CellList<POI> {
        public POIListPanel() {
            super(new POICell());
            // Renders only at construction, so later changes to pois do not appear in the list.
            this.render(pois);
            
            this.addCellSelectedHandler(new CellSelectedHandler() {
                @Override
                public void onCellSelected(CellSelectedEvent event) {
                    // The row index is used directly as the position in pois, which holds only
                    // while pois keeps its rendered order and size.
                    POI poi = pois.get(event.getIndex());
                    panel.pushElement(new POIDetailPanel(poi));
                }
            });
        }
    }
    
    private class POICell implements Cell<POI> {
        @Override
        public boolean canBeSelected(POI model) {
            return true;
        }
        
        @Override
        public void render(SafeHtmlBuilder safeHtmlBuilder, POI model) {
            // The title is passed as a SafeHtmlTemplates String argument, so it is HTML-escaped
            // before insertion.
            SafeHtml html = TEMPLATE.content(model.title);
            safeHtmlBuilder.append(html);
        }
    }
    
    /**
     * GWT.create supplies the generated implementation of CellTemplate at compile time.
     */
    private static CellTemplate TEMPLATE = GWT.create(CellTemplate.class);

    public interface CellTemplate extends SafeHtmlTemplates {
        @Template("<div>{0}</div>")
        SafeHtml content(String string);
    }
    
    /**
     * Detail page for one POI; it provides the title and an optional map button to the navigation
     * panel through NavigationPanelElement.
     */
    private class POIDetailPanel extends LayoutPanel implements NavigationPanelElement {
        private final POI poi;
        private final NavPanelButton showInMapButton;
        
        public POIDetailPanel(final POI poi) {
            this.poi = poi;
            MainCss mainCss = VerwaltungsVerlagMGWT.resources.mainCss();
            // Injects the stylesheet so the link class used by the contact anchors below is
            // present.
            mainCss.ensureInjected();
            
            MGWTUtil.expand(this);
            
            Carousel carousel = new Carousel();
            // One image per URL; an empty images list leaves the carousel with no pages.
            for (String imageURL : poi.images) {
                Image image = new Image(imageURL);
                MGWTUtil.disableImageDrag(image);
                MGWTUtil.sizeToFitIntoParentElementOnLoad(image);
                carousel.add(image);
            }
            // Multiplying before dividing keeps precision: a 603 px content height gives 2 * 603 /
            // 5 = 241 px, whereas 2 * (603 / 5) would give 240.
            int carouselHeightPx = 2 * POIsTab.this.panel.getContentPanelHeight() / 5;  // 2/5 of height
            // Setting both the max height and the height pins the carousel to the computed size.
            carousel.getElement().getStyle().setProperty("maxHeight", carouselHeightPx + "px");
            carousel.getElement().getStyle().setHeight(carouselHeightPx, Unit.PX);
            carousel.getElement().getStyle().setWidth(POIsTab.this.panel.getContentPanelWidth(), Unit.PX);
            carousel.getElement().getStyle().setMarginTop(5, Unit.PX);
            
            // A null, empty or whitespace-only description selects the iframe body; any other text
            // selects the label body.
            if (poi.description == null || poi.description.trim().length() == 0) { 
                // Content is displayed in an iframe  
            	MVBorderLayoutPanel contentPanel = new MVBorderLayoutPanel();
                contentPanel.getElement().getStyle().setWidth(100, Unit.PCT);
                contentPanel.getElement().getStyle().setHeight(100, Unit.PCT);
                MGWTUtil.expand(contentPanel);
                // Carousel at the top, web page in the centre of the border layout.
                contentPanel.setTop(carousel);
                
                String contentURL = poi.contentURL;
                // Runs once the iframe has loaded and restyles its document, which the browser
                // exposes only for same-origin pages.
                WebPagePanel.Delegate delegate = new WebPagePanel.Delegate() {
                    @Override
                    public void onLoad(WebPagePanel webPagePanel) {
                        final FrameElement frameElement = webPagePanel.frameElement();
                        Document doc = frameElement.getContentDocument();
                        
                        // Zoom 1.2 enlarges the page; the white text matches the colour the
                        // injected rules below force.
                        doc.getBody().getStyle().setProperty("zoom", "1.2");
                        doc.getBody().getStyle().setColor("white");
                        
                        NodeList<Element> headElements = doc.getElementsByTagName("head");
                        // The style element is added only when the page has a head; the !important
                        // rules override the page's own colours.
                        if (headElements.getLength() > 0) {
                            Element styleElement = DOM.createElement("style");
                            styleElement.setPropertyString("type", "text/css");
                            styleElement.appendChild(doc.createTextNode("span {color: white !important;}\n"
                                    + "a > span {color: rgb(82, 163, 196) !important;}\n" 
                                    + "a {color: rgb(82, 163, 196) !important;}\n" 
                                    + "p { color: white !important;}\n" 
                                    + "* {word-wrap: break-word}"));
                            headElements.getItem(0).appendChild(styleElement);
                        }
                        
                        // Links inside the page are opened outside the app.
                        NodeList<Element> anchorElements = doc.getElementsByTagName("a");
                        // Every anchor present at load time gets its own click listener; anchors
                        // added later by the page keep their default behaviour.
                        for (int i = 0; i < anchorElements.getLength(); i++) {
                            final Element aElem = anchorElements.getItem(i);
                            DOM.sinkEvents(aElem, Event.ONCLICK);
                            DOM.setEventListener(aElem, new EventListener() {
                                @Override
                                public void onBrowserEvent(Event event) {
                                    // The default navigation is cancelled before the type check,
                                    // so the link never loads inside the iframe.
                                    event.preventDefault();
                                    if (event.getTypeInt() == Event.ONCLICK) {
                                        // The href property gives the resolved absolute URL, not
                                        // the raw attribute text.
                                        String url = aElem.getPropertyString("href");
                                        Window.open(url, "_system", "");
                                    }
                                }
                            });
                        }

                        // Shrink the iframe to the height of the panel after a short delay.
                        HTML5Base.schedule(200, new Runnable() {
                            @Override
                            public void run() {
                                // For example, a panel with a client height of 400 px gives an
                                // iframe height of 395 px.
                                frameElement.getStyle().setHeight(webPagePanel.getElement().getClientHeight() - 5, Unit.PX);  // -5 for the margin we put above the image
                            }
                        });
                    }
                };
                
                final WebPagePanel htmlPanel = new WebPagePanel(contentURL, null, delegate);
                HTML5Base.sizeToBorderBox(htmlPanel);
                contentPanel.setCenter(htmlPanel);
                
                this.add(contentPanel);
                
            } else {  
                // Description text displayed with ScrollPanel.
                int PAD = 5;

                // The POI title in bold.
                Label titleLabel = new Label(poi.title);
                titleLabel.getElement().getStyle().setFontWeight(FontWeight.BOLD);
                titleLabel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
                titleLabel.getElement().getStyle().setPaddingRight(PAD, Unit.PX);
                
                // A label for each line of the description.
                List<Widget> descriptionLabels = new ArrayList<Widget>();
                // Example: "A\n\nB" gives a label A, a non-breaking space spacer, then a label B;
                // String.split drops trailing empty strings, so "A\n\n" gives only A.
                for (String text : poi.description.split("\n")) {
                	if (text.trim().length() == 0) {
                		// The non-breaking space keeps a blank line at its vertical height instead
                		// of collapsing it.
                		descriptionLabels.add(new InlineHTML("&nbsp;"));
                	} else {
                		Label descriptionLabel = new Label(text);
                        descriptionLabel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
                        descriptionLabel.getElement().getStyle().setPaddingRight(PAD, Unit.PX);
                        descriptionLabels.add(descriptionLabel);
                	}
                }
                                
                // Phone (if any) as clickable link to open Phone app.
                HorizontalPanel phonePanel = null;
                // The row appears only for non-blank values; the link uses the untrimmed value
                // after "tel:".
                if (poi.phone != null && poi.phone.trim().length() > 0) {
                	phonePanel = new HorizontalPanel();
                	phonePanel.add(new Label("Telefon:"));
                	phonePanel.add(new InlineHTML("&nbsp;&nbsp;"));
                	Anchor phoneAnchor = new Anchor(poi.phone, "tel:" + poi.phone);
                	phoneAnchor.addStyleName(mainCss.link());
                	phonePanel.add(phoneAnchor);
                	phonePanel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
                }
                
                // Email (if any) as clickable link to open Mail app.
                HorizontalPanel mailPanel = null;
                // Same rule as the phone row, with a "mailto:" link.
                if (poi.mail != null && poi.mail.trim().length() > 0) {
                	mailPanel = new HorizontalPanel();
                	mailPanel.add(new Label("Email:"));
                	mailPanel.add(new InlineHTML("&nbsp;&nbsp;"));
                	Anchor mailAnchor = new Anchor(poi.mail, "mailto:" + poi.mail);
                	mailAnchor.addStyleName(mainCss.link());
                	mailPanel.add(mailAnchor);
                	mailPanel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
                }
                
                // Website (if any) as a clickable link.
                HorizontalPanel websitePanel = null;
                // The website value is both the link text and the href, unchanged.
                if (poi.website != null && poi.website.trim().length() > 0) {
                	websitePanel = new HorizontalPanel();
                	websitePanel.add(new Label("Webseite:"));
                	websitePanel.add(new InlineHTML("&nbsp;&nbsp;"));
                	Anchor websiteAnchor = new Anchor(poi.website, poi.website);
                	websiteAnchor.addStyleName(mainCss.link());
                	websitePanel.add(websiteAnchor);
                	websitePanel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
                }
                
                // All the above assembled in a vertical panel.
                VerticalPanel contentPanel = new VerticalPanel(); 
                contentPanel.add(carousel);
                contentPanel.add(new InlineHTML("&nbsp;"));
                contentPanel.add(titleLabel);
                contentPanel.add(new InlineHTML("&nbsp;")); 
                for (Widget w: descriptionLabels) {
                	contentPanel.add(w);
                }
                if (phonePanel != null) {
                	contentPanel.add(new InlineHTML("&nbsp;")); 
                	contentPanel.add(phonePanel);
                }
                if (mailPanel != null) {
                	contentPanel.add(new InlineHTML("&nbsp;")); 
                	contentPanel.add(mailPanel);
                }
                if (websitePanel != null) {
                	contentPanel.add(new InlineHTML("&nbsp;")); 
                	contentPanel.add(websitePanel);
                }
                contentPanel.add(new InlineHTML("&nbsp;")); 
                
                // Assembled in a scrollable panel.
                this.add(MGWTUtil.scrolledWidget(contentPanel));
            }
                        
            // An exact zero in either coordinate counts as having no location, so no map button is
            // created.
            if (poi.latitude() == 0 || poi.longitude() == 0) {
                showInMapButton = null;
            } else {
                showInMapButton = new NavPanelButton();
                showInMapButton.setText("Zur Karte");
                showInMapButton.addTapHandler(new TapHandler() {
                    @Override
                    public void onTap(TapEvent event) {
                    	// Passes the POI this page was built for.
                    	POIsTab.this.delegate.showPOIInMap(poi);
                    }
                });
            }
        }
        
        @Override
        public Widget getContentWidget() {
            return this;
        }
        
        @Override
        public String getBackButtonTitleOpt() {
            return null;
        }

        @Override
        public Widget getRightBarWidget() {
            // Null when the POI has no usable coordinates.
            return showInMapButton;
        }

        @Override
        public String getTitle() {
            return poi.title;
        }
        
    }
}
