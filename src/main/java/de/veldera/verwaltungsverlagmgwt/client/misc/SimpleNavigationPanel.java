/*
 * Keeps a stack of pages and shows only the top one inside a single full-size container. Pushing
 * wraps an element in a page: a header with the title, an optional right widget and, on every page
 * but the root, a back button, placed above the element's content widget. Popping puts the page
 * below back into the container and drops the top entry, and the back button does the same on
 * touch end. The page list is the only state, so top-page methods need at least one push first.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.dom.client.Style;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HTML;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.SimplePanel;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.dom.client.event.touch.TouchEndEvent;
import com.googlecode.mgwt.dom.client.event.touch.TouchEndHandler;
import com.googlecode.mgwt.mvp.client.AnimationEndCallback;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.base.ButtonBase;

import de.veldera.html5base.HTML5Base;
import de.veldera.verwaltungsverlagmgwt.client.VerwaltungsVerlagMGWT;
import de.veldera.verwaltungsverlagmgwt.client.resources.NavHeaderPanelCss;
import de.veldera.verwaltungsverlagmgwt.client.resources.NavPanelCss;

import java.util.ArrayList;
import java.util.List;

/**
 * A stack of pages, each with a header bar; only the top page is shown.
 */
public class SimpleNavigationPanel extends Composite {
	/**
	 * Index 0 is the root and the last entry is the visible page; hidden pages keep their built
	 * widgets here, so a pop shows them again without rebuilding.
	 */
	private List<Page> pages = new ArrayList<Page>();
	private SimplePanel animationHelper;

	public SimpleNavigationPanel() {
		NavPanelCss css = VerwaltungsVerlagMGWT.resources.navPanelCss();
		css.ensureInjected();

		this.animationHelper = new SimplePanel();
		animationHelper.setWidth("100%");
		animationHelper.setHeight("100%");
		MGWTUtil.expand(animationHelper);

		initWidget(animationHelper);
	}

	/**
	 * Valid after initial layout is complete.
	 */
	public int getContentPanelWidth() {
		return animationHelper.getElement().getClientWidth();
	}

	/**
	 * Valid after initial layout is complete.
	 */
	public int getContentPanelHeight() {
		return animationHelper.getElement().getClientHeight();
	}

	public void pushElement(final Widget widget, final String title) {
		pushElement(createDefaultElement(widget, title));
	}

	public void pushElement(NavigationPanelElement element) {
		// Built before the page joins the list, so createPage sees the old top page for the back
		// title, or an empty list for the root.
		Page newPage = createPage(element);

		MGWTUtil.expand(newPage.pageWidget);
		animationHelper.setWidget(newPage.pageWidget);

		pages.add(newPage);
	}

	public void popElement() {
		popElement(null);
	}
	
	/**
	 * Throws while only the root page remains. The page below is shown before the top one is
	 * removed from the list; endCallback, when given, runs once the pop is done.
	 */
	public void popElement(AnimationEndCallback endCallback) {
		// With three pages, index 1 is shown and index 2 removed, leaving two; with one page only
		// the root remains, so this throws instead.
		if (pages.size() <= 1) {
			throw new IllegalStateException("Cannot pop root element");
		} else {
			animationHelper.setWidget(pages.get(pages.size() - 2).pageWidget);

			pages.remove(pages.size() - 1);
			// Runs synchronously right after the swap, with no transition in between.
			if (endCallback != null) {
				endCallback.onAnimationEnd();
			}
		}
	}

	/**
	 * An empty list makes get(-1) throw IndexOutOfBoundsException.
	 */
	public NavigationPanelElement topElement() {
		return pages.get(pages.size() - 1).element;
	}

	/** Updates the title of the top element. */
	public void updateTitle() {
		// Re-reads getTitle from the top element into that page's header label, so a title changed
		// after the push shows up.
		Page topPage = pages.get(pages.size() - 1);
		topPage.titleHTML.setHTML(topPage.element.getTitle());
	}

	/**
	 * With no back title and no right widget, createPage uses the previous page's title for the
	 * back button.
	 */
	private static NavigationPanelElement createDefaultElement(final Widget widget, final String title) {
		return new NavigationPanelElement() {
			@Override
			public Widget getContentWidget() {
				return widget;
			}
			@Override
			public String getTitle() {
				return title;
			}
			@Override
			public String getBackButtonTitleOpt() {
				return null;
			}
			@Override
			public Widget getRightBarWidget() {
				return null;
			}
		};
	}

	private Page createPage(NavigationPanelElement element) {
		HTML titleHTML = new HTML(element.getTitle());
		Widget leftWidget = null;

		// Only pages pushed onto a non-empty stack get a back button; the root header's left slot
		// stays null.
		if (pages.size() > 0) {
			ButtonBase backButton = new NavPanelButton();
			String backButtonTitle = element.getBackButtonTitleOpt();
			// Example: pushing Details over Home with no back title gives a button reading the
			// prefix character, a space, then Home.
			if (backButtonTitle == null) {
				backButtonTitle = pages.get(pages.size() - 1).element.getTitle();
			}
			backButton.setText("\u276E " + backButtonTitle);
			// An empty title leaves only the prefix character, so 10px of right padding is added.
			if (backButtonTitle.length() == 0) {
				backButton.getElement().getStyle().setPaddingRight(10, Style.Unit.PX);
			}
			backButton.addTouchEndHandler(new TouchEndHandler() {
				@Override
				public void onTouchEnd(TouchEndEvent event) {
					// No callback is passed, and the root page never reaches this because it has
					// no back button.
					popElement();
				}
			});
			leftWidget = backButton;
		}

		Widget headerPanel = new NavHeaderPanel2(leftWidget, titleHTML, element.getRightBarWidget());

		MVBorderLayoutPanel pagePanel = new MVBorderLayoutPanel();
		pagePanel.setTop(headerPanel);
		pagePanel.setCenter(element.getContentWidget());
		MGWTUtil.expand(pagePanel);
		pagePanel.getElement().getStyle().setHeight(100, Style.Unit.PCT);
		HTML5Base.sizeToBorderBox(pagePanel);

		return new Page(element, pagePanel, titleHTML);
	}

	private static class NavHeaderPanel extends Composite {
		private final Grid grid = new Grid(1, 3);

		public NavHeaderPanel(Widget leftWidget, Widget centerWidget, Widget rightWidget) {
			grid.setWidth("100%");
			if (leftWidget != null) {
				grid.setWidget(0, 0, leftWidget);
				grid.getCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
			}
			if (centerWidget != null) {
				grid.setWidget(0, 1, centerWidget);
				grid.getCellFormatter().setWidth(0, 1, "100%");
				grid.getCellFormatter().setAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER, HasVerticalAlignment.ALIGN_MIDDLE);
			}
			if (rightWidget != null) {
				grid.setWidget(0, 2, rightWidget);
				grid.getCellFormatter().setAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT, HasVerticalAlignment.ALIGN_MIDDLE);
			}
			initWidget(grid);
			setWidth("100%");

			NavHeaderPanelCss css = VerwaltungsVerlagMGWT.resources.navHeaderPanelCss();
			css.ensureInjected();

			grid.setStylePrimaryName(css.navHeaderPanel());
		}
	}

	/**
	 * Adds the left, center and right widgets to a horizontal mgwt LayoutPanel in that order,
	 * skipping nulls; only the center widget goes through MGWTUtil.expand.
	 */
	private static class NavHeaderPanel2 extends Composite {
		private final LayoutPanel layoutPanel = new LayoutPanel();

		public NavHeaderPanel2(Widget leftWidget, Widget centerWidget, Widget rightWidget) {
			this.layoutPanel.setHorizontal(true);
			this.layoutPanel.setWidth("100%");
			if (leftWidget != null) layoutPanel.add(leftWidget);
			if (centerWidget != null) {
				MGWTUtil.expand(centerWidget);
				layoutPanel.add(centerWidget);
			}
			if (rightWidget != null) layoutPanel.add(rightWidget);
			initWidget(layoutPanel);
			setWidth("100%");
		}
	}

	/**
	 * Keeps the header label beside its element so updateTitle can change the title without
	 * rebuilding the page.
	 */
	private static class Page {
		private final NavigationPanelElement element;
		private final Widget pageWidget;
		private final HTML titleHTML;

		public Page(NavigationPanelElement element, Widget pageWidget, HTML titleHTML) {
			this.element = element;
			this.pageWidget = pageWidget;
			this.titleHTML = titleHTML;
		}
	}
}
