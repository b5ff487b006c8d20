/*
 * Shows live search results for a text box as a popup list over a container panel. Each text
 * change runs search, which lowercases the text, splits it into words, keeps the location items
 * that pass the delegate's filter and match every word, renders them and places the popup where
 * the delegate's geometry says. The scroll panel holding the list is created lazily, removed and
 * dropped by hide, and rebuilt by the next search. searchListItems is shared between search, the
 * row selection handler and searchItemCount, and hide clears it.
 */
package de.veldera.verwaltungsverlagmgwt.client;

import com.google.gwt.core.client.GWT;
import com.google.gwt.dom.client.Style.Display;
import com.google.gwt.dom.client.Style.Position;
import com.google.gwt.dom.client.Style.Unit;
import com.google.gwt.event.dom.client.MouseDownEvent;
import com.google.gwt.event.dom.client.MouseDownHandler;
import com.google.gwt.safehtml.client.SafeHtmlTemplates;
import com.google.gwt.safehtml.shared.SafeHtml;
import com.google.gwt.safehtml.shared.SafeHtmlBuilder;
import com.google.gwt.user.client.ui.Widget;
import com.googlecode.mgwt.dom.client.event.tap.TapEvent;
import com.googlecode.mgwt.dom.client.event.tap.TapHandler;
import com.googlecode.mgwt.ui.client.widget.CellList;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.ScrollPanel;
import com.googlecode.mgwt.ui.client.widget.celllist.Cell;
import com.googlecode.mgwt.ui.client.widget.celllist.CellSelectedEvent;
import com.googlecode.mgwt.ui.client.widget.celllist.CellSelectedHandler;

import de.veldera.verwaltungsverlagmgwt.client.misc.LiveSearchBox;
import de.veldera.verwaltungsverlagmgwt.client.misc.MGWTUtil;
import de.veldera.verwaltungsverlagmgwt.client.resources.SearchBoxPanelCss;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays search results in a popup while the user enters a search text.
 * Most of this class interacts with the {@link CellList} that displays the actual search results.
 * @see CellTemplate for template
 */
public class SearchListPopupController {

	/**
	 * Supplies the popup's vertical position and size and the filter applied before word matching,
	 * and is notified before results are shown, when an item is chosen and before the popup is
	 * hidden.
	 */
	public interface Delegate {
		// For the container
		public int popupY();
		public int popupWidth();
		public int popupHeight();
		// For the search list filter
		public boolean filter(LocationItem item);
		// Delegate methods
		public void willShowSearchResults(int searchItemCount);
		public void showSearchItem(LocationItem searchItem);
		public void willHidePopup();
	}
	
	private final LayoutPanel containerPanel;
	private final List<? extends LocationItem> locationItems;
	private final Delegate delegate;

    /**
     * Starts hidden (display none); each text change reruns the search at the delegate's current
     * popup size.
     */
    private LiveSearchBox searchBox;
    /**
     * Rendered list inside searchListPanel; it is replaced along with the scroll panel after each
     * hide.
     */
    private SearchListPanel searchList;
	/**
	 * Null when no popup exists; ensureSearchPopupCreated builds it and hide resets it.
	 */
	private ScrollPanel searchListPanel;
    /**
     * Current results in rendered order; null after hide.
     */
    private List<LocationItem> searchListItems;
	
	public SearchListPopupController(LayoutPanel containerPanel, List<? extends LocationItem> locationItems, Delegate delegate) {
		this.containerPanel = containerPanel;
		this.locationItems = locationItems;
		this.delegate = delegate;

        searchBox = new LiveSearchBox(new LiveSearchBox.LiveSearchBoxDelegate() {
            @Override
            public void searchTextChanged(String newSearchText) {
                search(newSearchText, delegate.popupWidth(), delegate.popupHeight());
            }
        });
        searchBox.setWidth("100%");
        searchBox.getElement().getStyle().setDisplay(Display.NONE);
        searchBox.getElement().getStyle().setBackgroundColor("black");
	}
	
    private void ensureSearchPopupCreated() {
    	// Reuses the existing popup; after hide has nulled it, a fresh list and scroll panel are
    	// built.
    	if (searchListPanel != null) {
    		return;
    	}
    	
    	searchList = new SearchListPanel();
    	searchListPanel = MGWTUtil.scrolledWidget(searchList);
    	searchListPanel.setWidth("100%");
    	searchListPanel.getElement().getStyle().setPosition(Position.ABSOLUTE);
    	
    	searchListPanel.addHandler(new TapHandler() {
    		
            @Override
            public void onTap(TapEvent event) {
            	int y = event.getStartY();
                int h = searchList.getElement().getClientHeight();
                // The scroll panel can be taller than the rendered list, so a tap in the empty
                // area below the rows closes the popup. For example, rows 150 px tall in a 400 px
                // popup and a tap at y 200.
                if (y >= h) {
                    // Touch outside the search list panel; hide() notifies the delegate.
                    hide();
                }
    		}
        }, TapEvent.getType());
        
    	searchListPanel.addDomHandler(new MouseDownHandler() {
            @Override
            public void onMouseDown(MouseDownEvent event) {
                int y = event.getY();
                int h = searchList.getElement().getClientHeight();
                // Same outside check as the tap handler, but the search box is also unfocused.
                if (y >= h) {
                    // Tap outside the search list panel.
                    hide();
                    unfocusSearchBox();
                }
                // Stops the mouse-down from bubbling to ancestor handlers, whether or not it hit a
                // row.
                event.stopPropagation();
            }
        }, MouseDownEvent.getType());
    }

    public Widget getSearchBox() {
    	return searchBox;
    }
    
    /**
     * @return Count of search results displayed in the popup, or 0 if popup not shown.
     */
    public int searchItemCount() {
    	return searchListItems != null ? searchListItems.size() : 0;
    }
    
	/**
     * Hides search result popup.
     */
    public void hide() {
        // The delegate is notified first, on every call, even when no popup is shown.
        delegate.willHidePopup();
        searchListItems = null;
        
        if (searchListPanel != null) {
            searchListPanel.removeFromParent();
            searchListPanel = null;
        }
    }
    
    public void unfocusSearchBox() {
    	searchBox.unfocus();
    }
    
    public void disableSearchBox() {
    	searchBox.disable();
    }
    
    public void enableSearchBox() {
    	searchBox.enable();
    }
    
    /**
     * Searches for locations matching the search text, displays the search results.
     * @param searchText The search text.
     */
    public void search(String searchText, int popupWidth, int popupHeight) {
    	ensureSearchPopupCreated();
    	
        // Transform search text
        if (searchText != null) {
        	// Lowercased to match SearchMatcher, which lowercases the title words.
        	searchText = searchText.trim().toLowerCase();
        }

        // Find items containing text and show list
        searchListItems = new ArrayList<LocationItem>();
        // Null or blank text leaves the result list empty; an empty popup is still shown and the
        // delegate is told 0.
        if (searchText != null && searchText.trim().length() > 0) {
            // Adjacent separators yield empty words; SearchMatcher skips them.
            String[] searchWords = searchText.split(SearchMatcher.WORD_SPLIT_PATTERN);
            for (int i = 0; i < searchWords.length; i++) {
                searchWords[i] = searchWords[i].trim();
            }
            
            for (LocationItem searchItem : locationItems) {
                // The delegate filter runs before word matching, so excluded items never appear.
                if (delegate.filter(searchItem)) {
	                if (searchItem.matchesSearchWords(searchWords)) {
	                    searchListItems.add(searchItem);
	                }
                }
            }
        }
        
        searchList.render(searchListItems);
        delegate.willShowSearchResults(searchListItems.size());
        
        searchListPanel.getElement().getStyle().setLeft(0, Unit.PX);
        searchListPanel.getElement().getStyle().setTop(delegate.popupY(), Unit.PX);
        // Width and height come from the arguments, not from the delegate.
        searchListPanel.getElement().getStyle().setWidth(popupWidth, Unit.PX);
        searchListPanel.getElement().getStyle().setHeight(popupHeight, Unit.PX);
        
        containerPanel.add(searchListPanel);
    }
    
    /**
     * Displays the search results in a {@link CellList}.
     */
    private class SearchListPanel extends CellList<LocationItem> {
        public SearchListPanel() {
            super(new SearchItemCell());
            SearchBoxPanelCss searchPanelCss = VerwaltungsVerlagMGWT.resources.searchBoxPanelCss();
            searchPanelCss.ensureInjected();
            this.addStyleName(searchPanelCss.searchResultPanel());
            
            this.addCellSelectedHandler(new CellSelectedHandler() {
                @Override
                public void onCellSelected(CellSelectedEvent event) {
                	// The item is read before hide, because hide sets searchListItems to null.
                	LocationItem item = searchListItems.get(event.getIndex());
                    SearchListPopupController.this.hide();
                    delegate.showSearchItem(item);
                }
            });
        }
    }
    
    private class SearchItemCell implements Cell<LocationItem> {
        @Override
        public boolean canBeSelected(LocationItem model) {
            return true;
        }
        
        @Override
        public void render(SafeHtmlBuilder safeHtmlBuilder, LocationItem model) {
            SafeHtml html = TEMPLATE.content(model.title());
            safeHtmlBuilder.append(html);
        }
    }
    
    private static CellTemplate TEMPLATE = GWT.create(CellTemplate.class);

    public interface CellTemplate extends SafeHtmlTemplates {
        @Template("<div>{0}</div>")
        SafeHtml content(String string);
    }
}
