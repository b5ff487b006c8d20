/*
 * Builds the "Sponsoren" tab as a NavigationPanel whose root page is a scrolled list of the ads.
 * Tapping a row, or calling showAd, pushes one shared carousel page with one image per ad and
 * selects that ad after a short timer. The carousel tracks selectedIndex, which drives the page
 * title, whether the "Zur Karte" button is shown, the delegate call that button makes, and the
 * contact page pushed by "Kontakt". List rows, carousel pages and the image list are all built
 * once from the same ads list and addressed by the same index, so that list has to keep its order
 * and size after construction.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.logical.shared.ResizeEvent;
import com.google.gwt.event.logical.shared.ResizeHandler;
import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.google.gwt.resources.client.ImageResource;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.Window;
import com.google.gwt.user.client.ui.Anchor;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HorizontalPanel;
import com.google.gwt.user.client.ui.Image;
import com.google.gwt.user.client.ui.InlineHTML;
import com.google.gwt.user.client.ui.Label;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.dom.client.event.tap.TapEvent;
import com.googlecode.mgwt.dom.client.event.tap.TapHandler;
import com.googlecode.mgwt.ui.client.widget.Carousel;
import com.googlecode.mgwt.ui.client.widget.CellList;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.celllist.Cell;
import com.googlecode.mgwt.ui.client.widget.celllist.CellSelectedEvent;
import com.googlecode.mgwt.ui.client.widget.celllist.CellSelectedHandler;
import com.googlecode.mgwt.ui.client.widget.tabbar.Tab;
import com.googlecode.mgwt.ui.client.widget.tabbar.TabBarButton;

import de.veldera.html5base.AHImage;
import de.veldera.verwaltungsverlagmgwt.client.misc.MGWTUtil;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavPanelButton;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanel;
import de.veldera.verwaltungsverlagmgwt.client.misc.NavigationPanelElement;
import de.veldera.verwaltungsverlagmgwt.client.resources.MainCss;

import java.util.ArrayList;
import java.util.List;

public class AdsTab extends Tab {
	
	/**
	 * Called with the carousel's current ad when the user taps "Zur Karte".
	 */
	public interface AdsTabDelegate {
		public void showAdInMap(Ad ad);
	}

	/**
	 * String arguments to a SafeHtmlTemplates method are HTML-escaped, so titles are shown as
	 * plain text.
	 */
	public interface CellTemplate extends SafeHtmlTemplates {
		@SafeHtmlTemplates.Template("<div>{0}</div>"
				+ "<div style=\"font-size: 80%; color: #808080; margin-top: 3px\">{1}</div>")
		SafeHtml content(String title, String subtitle);
	}

	private final AdsTabDelegate delegate;
	/**
	 * Shared by the list and the carousel; a list row index, carousel page index and images index
	 * all refer to the same ad here.
	 */
	private final List<Ad> ads;

	private final NavigationPanel navigationPanel;

	private final AdCarouselPanel adCarouselPanel;

	public AdsTab(AdsTabDelegate delegate, List<Ad> ads) {
		this.delegate = delegate;
		this.ads = ads;
		{
			ImageResource standardIconResource = VerwaltungsVerlagMGWT.resources.iconAds();
			TabBarButton button = MGWTUtil.createTabBarButton(standardIconResource);
			button.setText("Sponsoren");

			navigationPanel = new NavigationPanel();

			AdListPanel adList = new AdListPanel();

			// The list is the root element, so later pushes of the carousel and contact pages
			// stack above it.
			navigationPanel.pushElement(MGWTUtil.scrolledWidget(adList), "Sponsoren");

			setButton(button);
			setWidget(navigationPanel.asWidget());

			// Created once and pushed only on demand; its constructor reads ads and adds one
			// carousel page per ad.
			adCarouselPanel = new AdCarouselPanel();
		}
	}
	
	public void showAd(final Ad ad) {
		// Pushing only when the carousel is not already on top keeps repeated calls from stacking
		// a second copy directly above it.
		if (navigationPanel.topElement() != adCarouselPanel) {
			navigationPanel.pushElement(adCarouselPanel);
		}
		// select after a short delay so the carousel has been laid out
		new Timer() {
                                @Override
			public void run() {
				// If the carousel still has no laid-out pages when this runs, setSelectedAd
				// returns without changing the selection.
				adCarouselPanel.setSelectedAd(ad);
			}
		}.schedule(10);
	}

	private class AdListPanel extends CellList<Ad> {

		public AdListPanel() {
			super(new AdCell());
			MainCss mainCss = VerwaltungsVerlagMGWT.resources.mainCss();
			mainCss.ensureInjected();
			addStyleName(mainCss.vwvList());

			// Rendered once here; ads added to the list later get no row.
			render(ads);

			addCellSelectedHandler(new CellSelectedHandler() {

                                        @Override
				public void onCellSelected(CellSelectedEvent event) {
					// Rows were rendered in list order, so the event index is also the index into
					// ads.
					Ad ad = ads.get(event.getIndex());
					showAd(ad);
				}

			});
		}
	}

	private class AdCell implements Cell<Ad> {
		@Override
		public boolean canBeSelected(Ad model) {
			return true;
		}

		@Override
		public void render(SafeHtmlBuilder safeHtmlBuilder, Ad model) {
			SafeHtml html = TEMPLATE.content(model.title, model.subtitle);
			safeHtmlBuilder.append(html);
		}
	}

	/**
	 * One template instance shared by every cell; GWT.create supplies its implementation.
	 */
	private static CellTemplate TEMPLATE = GWT.create(CellTemplate.class);
	
	private class AdCarouselPanel extends LayoutPanel implements NavigationPanelElement {

		private final Carousel carousel;
		private final NavPanelButton showInMapButton;
		
		/**
		 * Kept parallel to ads: images.get(i) shows ads.get(i).
		 */
		private final List<AHImage> images = new ArrayList<AHImage>();
		
		/**
		 * Set by carousel swipes and by setSelectedAd; starts at 0, the first page.
		 */
		private int selectedIndex;

		public AdCarouselPanel() {
			carousel = new Carousel();
			
			for (Ad ad : ads) {
				AHImage image = new AHImage(ad.imageURL);
				// Prefetching starts loading every ad image while the carousel is built, not when
				// its page is first shown.
				Image.prefetch(ad.imageURL);
				MGWTUtil.disableImageDrag(image.image);
				MGWTUtil.sizeToFitIntoParentElementOnLoad(image.image);
				carousel.add(image.image);
				images.add(image);
			}
                        MGWTUtil.expand(carousel);
			selectedIndex = 0;

			carousel.addSelectionHandler(new SelectionHandler<Integer>() {
				@Override
				public void onSelection(SelectionEvent<Integer> event) {
					// A swipe reports the new page index, which is stored before the title and map
					// button are refreshed.
					selectedIndex = event.getSelectedItem();
					selectionChanged();
				}
			});

			// Added before the button row, so the "Kontakt" row sits below the carousel.
			add(carousel);

			HorizontalPanel bottomPanel = new HorizontalPanel();
			bottomPanel.setWidth("100%");
			bottomPanel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_RIGHT);
			NavPanelButton contactButton = new NavPanelButton();
			contactButton.setText("Kontakt");
			contactButton.getElement().getStyle().setMargin(10, Unit.PX);
			contactButton.addTapHandler(new TapHandler() {
				@Override
				public void onTap(TapEvent event) {
					showContactInfo();
				}
			});
			bottomPanel.add(contactButton);
			add(bottomPanel);
			
			this.showInMapButton = new NavPanelButton();
			showInMapButton.setText("Zur Karte");
			showInMapButton.addTapHandler(new TapHandler() {
				@Override
				public void onTap(TapEvent event) {
					// Reads selectedIndex at tap time, so the ad passed is the page currently
					// shown.
					delegate.showAdInMap(ads.get(selectedIndex));
				}
			});
			// Registered on the browser window, not on this panel, so it fires while the tab is
			// hidden too; the attach check below skips that work.
			Window.addResizeHandler(new ResizeHandler() {
				@Override
				public void onResize(ResizeEvent event) {
					if (!isAttached()) {
						return;
					}
                                        adjustImageSizes();
					// re-select the current page once the carousel has re-laid out its pages
					new Timer() {
						@Override
						public void run() {
							// With no pages yet, the ad is left unselected; otherwise the same ad
							// is selected again, which also reruns selectionChanged.
							if (carousel.getScrollPanel().getPagesX().length() > 0) {
								setSelectedAd(ads.get(selectedIndex));
							}
						}
					}.schedule(50);
				}
			});
		}

		private void adjustImageSizes() {
                    for (AHImage image : images) {
                        // Images that have not loaded are left to the on-load sizing registered in
                        // the constructor.
                        if (!image.isLoaded()) {
                            continue;
                        }
                        MGWTUtil.sizeToFitIntoParentElement(image.image, image.getWidth(), image.getHeight());
                    }
                }

		public void setSelectedAd(Ad ad) {
			// Ad does not override equals, so this finds the same instance; an Ad from another
			// list gives -1 and is ignored.
			int  idx = ads.indexOf(ad);
			// With, say, 5 ads but 0 laid-out pages, every index fails this check and the
			// selection stays as it was.
			if (idx < 0 || idx >= carousel.getScrollPanel().getPagesX().length()) {
				return;
			}
			selectedIndex = idx;
			carousel.setSelectedPage(selectedIndex);
			selectionChanged();
		}

		private void selectionChanged() {
			// getTitle reads selectedIndex, so the title is refreshed on every selection change.
			navigationPanel.updateTitle();
			if (selectedIndex >= 0) {
				Ad ad = ads.get(selectedIndex);
				// A coordinate of exactly 0 counts as missing: lat 52.5 with lon 0.0 hides the
				// button.
				if (ad.latitude() != 0 && ad.longitude() != 0) {
					// Clearing the inline display brings back the display the button's styles give
					// it.
					showInMapButton.getElement().getStyle().clearDisplay();
				} else {
					showInMapButton.getElement().getStyle().setDisplay(Display.NONE);
				}
				AHImage image = images.get(selectedIndex);
				// Only the shown image is resized on each change; adjustImageSizes handles all
				// loaded images after a window resize.
				MGWTUtil.sizeToFitIntoParentElement(image.image, image.getWidth(), image.getHeight());
			}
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
		public Widget getRightBarWidget() {
			// The map button is handed out as this page's right bar widget rather than added to
			// the panel itself.
			return showInMapButton;
		}

                @Override
		public String getTitle() {
			// Out-of-range indexes, e.g. when ads is empty, give an empty title instead of an
			// exception.
			if (selectedIndex >= 0 && selectedIndex < ads.size()) {
				return ads.get(selectedIndex).title;
			}
			return "";
		}

		private void showContactInfo() {
			Ad ad = ads.get(selectedIndex);
			// A new contact page is built on every tap, always for the ad shown at that moment.
			ContactPanel contactPanel = new ContactPanel(ad);
			navigationPanel.pushElement(contactPanel);
		}
	}

	private class ContactPanel extends LayoutPanel implements NavigationPanelElement {
		public ContactPanel(Ad ad) {
			final MainCss mainCss = VerwaltungsVerlagMGWT.resources.mainCss();
			mainCss.ensureInjected();

			// Left padding in pixels applied to each contact row.
			final double PAD = 10.0;

			// Non-breaking-space elements act as vertical spacers between the blocks.
			add(new InlineHTML("&nbsp;"));
			
			Label titleLabel = new Label(ad.title);
			titleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			titleLabel.getElement().getStyle().setFontSize(150.0, Unit.PCT);
			add(titleLabel);
			
			add(new InlineHTML("&nbsp;"));
			
			Label subtitleLabel = new Label(ad.subtitle);
			subtitleLabel.setHorizontalAlignment(HasHorizontalAlignment.ALIGN_CENTER);
			add(subtitleLabel);
			
			add(new InlineHTML("&nbsp;"));
			add(new InlineHTML("&nbsp;"));

			HorizontalPanel phonePanel = null;
			// A row is built only for a non-blank value; a null or whitespace-only phone adds no
			// row.
			if (ad.phone != null && ad.phone.trim().length() > 0) {
				phonePanel = new HorizontalPanel();
				phonePanel.add(new Label("Telefon:"));
				phonePanel.add(new InlineHTML("&nbsp;&nbsp;"));
				Anchor phoneAnchor = new Anchor(ad.phone, "tel:" + ad.phone);
				phoneAnchor.addStyleName(mainCss.link());
				phonePanel.add(phoneAnchor);
				phonePanel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
			}

			HorizontalPanel mailPanel = null;
			if (ad.mail != null && ad.mail.trim().length() > 0) {
				mailPanel = new HorizontalPanel();
				mailPanel.add(new Label("Email:"));
				mailPanel.add(new InlineHTML("&nbsp;&nbsp;"));
				Anchor mailAnchor = new Anchor(ad.mail, "mailto:" + ad.mail);
				mailAnchor.addStyleName(mainCss.link());
				mailPanel.add(mailAnchor);
				mailPanel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
			}

			HorizontalPanel websitePanel = null;
			if (ad.website != null && ad.website.trim().length() > 0) {
				websitePanel = new HorizontalPanel();
				websitePanel.add(new Label("Webseite:"));
				websitePanel.add(new InlineHTML("&nbsp;&nbsp;"));
				Anchor websiteAnchor = new Anchor(ad.website, "http://" + ad.website);
				websiteAnchor.addStyleName(mainCss.link());
				websitePanel.add(websiteAnchor);
				websitePanel.getElement().getStyle().setPaddingLeft(PAD, Unit.PX);
			}
			
			// Rows are appended in a fixed order (phone, mail, website), each after its own
			// spacer, so missing rows leave no gap.
			if (phonePanel != null) {
				add(new InlineHTML("&nbsp;"));
				add(phonePanel);
			}
			if (mailPanel != null) {
				add(new InlineHTML("&nbsp;"));
				add(mailPanel);
			}
			if (websitePanel != null) {
				add(new InlineHTML("&nbsp;"));
				add(websitePanel);
			}
			add(new InlineHTML("&nbsp;"));
		}

                @Override
		public String getBackButtonTitleOpt() {
			return "";
		}

                @Override
		public Widget getContentWidget() {
			return this;
		}

                @Override
		public Widget getRightBarWidget() {
			return null;
		}

                @Override
		public String getTitle() {
			// A fixed title for every contact page, whichever ad it shows.
			return "Kontakt";
		}
	}
}
