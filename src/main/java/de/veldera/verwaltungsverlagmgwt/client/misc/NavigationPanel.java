/*
 * Keeps a stack of pages and slides between them with an AnimationHelper. pushElement builds a
 * page with a header grid holding a back button, title and right widget, plus the content below
 * it. It then slides to that page and records it. popElement slides back to the previous page and
 * drops the top one. The root page can never be popped. On attach, the panel takes over the shared
 * back button, which must already have been created.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.logical.shared.AttachEvent;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Grid;
import com.google.gwt.user.client.ui.HasHorizontalAlignment;
import com.google.gwt.user.client.ui.HasVerticalAlignment;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.dom.client.event.touch.TouchEndEvent;
import com.googlecode.mgwt.dom.client.event.touch.TouchEndHandler;
import com.googlecode.mgwt.mvp.client.Animation;
import com.googlecode.mgwt.mvp.client.AnimationEndCallback;
import com.googlecode.mgwt.ui.client.animation.AnimationHelper;
import com.googlecode.mgwt.ui.client.widget.base.ButtonBase;

import de.veldera.html5base.HTML5Base;
import de.veldera.verwaltungsverlagmgwt.client.VerwaltungsVerlagMGWT;
import de.veldera.verwaltungsverlagmgwt.client.resources.NavHeaderPanelCss;
import de.veldera.verwaltungsverlagmgwt.client.resources.NavPanelCss;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Implements something close to the layout used by a UINavigationController, minus
 * the iOS tab bar. At the top there is a header panel with up to three parts:</p>
 * <ul>
 * <li>On the left, there is a back button</li>
 * <li>In the center, there is a title, or other widget</li>
 * <li>On the right, there may be another button or widget</li>
 * </ul>
 * <p>
 * Below the header panel, there is the actual content panel, which may be anything.
 */
public class NavigationPanel extends Composite {
    /**
     * Index 0 is the root and the last entry is the page being shown. The list matches what
     * animationHelper has been sent to.
     */
    private List<Page> pages = new ArrayList<Page>();

    private AnimationHelper animationHelper;

    public NavigationPanel() {
        NavPanelCss css = VerwaltungsVerlagMGWT.resources.navPanelCss();
        css.ensureInjected();

        animationHelper = new AnimationHelper();
        animationHelper.getElement().getStyle().setPosition(Style.Position.RELATIVE);
        animationHelper.setWidth("100%");
        animationHelper.setHeight("100%");
        MGWTUtil.expand(animationHelper);
        animationHelper.addStyleName(css.navPanel());
        initWidget(animationHelper);

        addAttachHandler(new AttachEvent.Handler() {
            @Override
            public void onAttachOrDetach(AttachEvent event) {
                if (event.isAttached()) {
                    // Each attach replaces whatever handler another panel had set. Detaching does
                    // not remove it.
                    BackButtonManager.sharedInstance().setBackButtonHandler(new BackButtonManager.BackButtonHandler() {
                        @Override
                        public boolean onBackButtonPressed() {
                            // With pages [A, B], a press pops back to A and returns true. With
                            // only [A], it returns false, so BackButtonManager exits the app.
                            if (pages.size() > 1) {
                                popElement();
                                return true;
                            }

                            return false;
                        }
                    });
                }
            }
        });
    }

    /**
     * This measures the whole animated area, header included. It is 0 while the panel is not
     * rendered.
     */
    public int getContentPanelWidth() {
        return animationHelper.getElement().getClientWidth();
    }

    public int getContentPanelHeight() {
        return animationHelper.getElement().getClientHeight();
    }

    public void pushElement(Widget widget, String title) {
        pushElement(createDefaultElement(widget, title));
    }

    public void pushElement(final NavigationPanelElement element) {
        Page newPage = createPage(element);
        MGWTUtil.expand(newPage.pageWidget);
        newPage.pageWidget.getElement().getStyle().setWidth(100, Style.Unit.PCT);
        // The first page appears without animation because there is nothing to slide from. Later
        // pages slide in.
        animationHelper.goTo(newPage.pageWidget, pages.size() > 0 ? Animation.SLIDE : null);

        // createPage runs before this add, so its pages.size() check and its lookup of the
        // previous title still see only the earlier pages.
        pages.add(newPage);
    }

    public void popElement() {
        popElement(null);
    }

    public void popElement(AnimationEndCallback endCallback) {
        if (pages.size() <= 1) {
            throw new IllegalStateException("Cannot pop root element");
        }

        // The second-to-last page is shown before the last one is removed. endCallback, which may
        // be null, is passed on to the slide.
        animationHelper.goTo(pages.get(pages.size() - 2).pageWidget, Animation.SLIDE_REVERSE, endCallback);
        pages.remove(pages.size() - 1);
    }

    /**
     * This throws IndexOutOfBoundsException if no page has been pushed yet.
     */
    public NavigationPanelElement topElement() {
        return pages.get(pages.size() - 1).element;
    }

    /**
     * The title is re-read from the top element and written into its header cell, so a changed
     * getTitle shows without rebuilding the page.
     */
    public void updateTitle() {
        Page topPage = pages.get(pages.size() - 1);
        topPage.titleHolder.setTitle(topPage.element.getTitle());
    }

    /**
     * No back label and no right widget are set, so the back button shows the previous title and
     * the right cell stays empty.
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

    private Page createPage(final NavigationPanelElement element) {
        Widget leftWidget = null;
        // The root page gets no back button, and its left cell stays empty.
        if (pages.size() > 0) {
            ButtonBase backButton = new NavPanelButton();
            String backButtonTitle = element.getBackButtonTitleOpt();
            if (backButtonTitle == null) {
                // Pushing a page with a null back label over a page titled "Home" gives the button
                // text "❮ Home".
                backButtonTitle = pages.get(pages.size() - 1).element.getTitle();
            }
            backButton.setText("\u276E " + backButtonTitle);
            if (backButtonTitle.length() == 0) {
                // With an empty label only the arrow shows, and 10 px of right padding keeps it
                // from sitting against the edge.
                backButton.getElement().getStyle().setPaddingRight(10, Style.Unit.PX);
            }
            // A touch end, not a click, pops the page.
            backButton.addTouchEndHandler(new TouchEndHandler() {
                @Override
                public void onTouchEnd(TouchEndEvent event) {
                    popElement();
                }
            });

            leftWidget = backButton;
        }

        // A 1×1 grid with fixed table layout clips a long title with an ellipsis instead of
        // widening the header.
        final Grid centerWidget = new Grid(1, 1);
        centerWidget.setText(0, 0, element.getTitle());
        centerWidget.getElement().getStyle().setTableLayout(Style.TableLayout.FIXED);
        centerWidget.setWidth("100%");
        centerWidget.getCellFormatter().getElement(0, 0).getStyle().setWhiteSpace(Style.WhiteSpace.NOWRAP);
        centerWidget.getCellFormatter().getElement(0, 0).getStyle().setOverflow(Style.Overflow.HIDDEN);
        centerWidget.getCellFormatter().getElement(0, 0).getStyle().setTextOverflow(Style.TextOverflow.ELLIPSIS);
        centerWidget.getCellFormatter().setHorizontalAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER);

        // This holds this page's own title cell, so updateTitle can rewrite it later.
        HasTitle titleHolder = new HasTitle() {
            @Override
            public void setTitle(String title) {
                centerWidget.setText(0, 0, title);
            }
        };

        NavHeaderPanel headerPanel = new NavHeaderPanel(leftWidget, centerWidget, element.getRightBarWidget());

        MVBorderLayoutPanel pagePanel = new MVBorderLayoutPanel();
        pagePanel.setTop(headerPanel);
        pagePanel.setCenter(element.getContentWidget());
        HTML5Base.sizeToBorderBox(pagePanel);

        return new Page(element, pagePanel, titleHolder);
    }

    private interface HasTitle {
        void setTitle(String title);
    }

    private static class NavHeaderPanel extends Composite {
        private final Grid grid = new Grid(1, 3);

        public NavHeaderPanel(Widget leftWidget, Widget centerWidget, Widget rightWidget) {
            grid.setWidth("100%");

            // A null widget leaves its cell empty. The center cell's 100% width takes the spare
            // room, so the side cells shrink to fit their contents.
            if (leftWidget != null) {
                grid.setWidget(0, 0, leftWidget);
                grid.getCellFormatter().setAlignment(0, 0, HasHorizontalAlignment.ALIGN_CENTER,
                        HasVerticalAlignment.ALIGN_MIDDLE);
            }
            if (centerWidget != null) {
                grid.setWidget(0, 1, centerWidget);
                grid.getCellFormatter().setWidth(0, 1, "100%");
                grid.getCellFormatter().setAlignment(0, 1, HasHorizontalAlignment.ALIGN_CENTER,
                        HasVerticalAlignment.ALIGN_MIDDLE);
            }
            if (rightWidget != null) {
                grid.setWidget(0, 2, rightWidget);
                grid.getCellFormatter().setAlignment(0, 2, HasHorizontalAlignment.ALIGN_RIGHT,
                        HasVerticalAlignment.ALIGN_MIDDLE);
            }

            initWidget(grid);
            setWidth("100%");

            NavHeaderPanelCss css = VerwaltungsVerlagMGWT.resources.navHeaderPanelCss();
            css.ensureInjected();
            // This replaces the grid's primary style name with the header CSS class.
            grid.setStylePrimaryName(css.navHeaderPanel());
        }
    }

    /**
     * Links each pushed element to the page widget built for it and to the setter for its title
     * cell.
     */
    private static class Page {
        private final NavigationPanelElement element;
        private final Widget pageWidget;
        private final HasTitle titleHolder;

        public Page(NavigationPanelElement element, Widget pageWidget, HasTitle titleHolder) {
            this.element = element;
            this.pageWidget = pageWidget;
            this.titleHolder = titleHolder;
        }
    }
}
