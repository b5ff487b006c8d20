package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.event.logical.shared.SelectionEvent;
import com.google.gwt.event.logical.shared.SelectionHandler;
import com.googlecode.mgwt.ui.client.widget.tabbar.Tab;
import com.googlecode.mgwt.ui.client.widget.tabbar.TabPanel;

import java.util.ArrayList;
import java.util.List;

/** Helps with {@link SelectionHandler}s of the {@link TabPanel}.
 ** The initially added {@link Tab} will be the initial selected one.
 ** The methods {@link #selectTab(Tab)} can be used to change the selected tab.
 ** Each {@link Tab} can implement the {@link TabSelectionHandler} interface to get notified
 ** when it is selected / deselected.
 **/
public class TabPanelHelper {
	private TabPanel tabPanel;
	/**
	 * Same order as the tabs in tabPanel, so an index from a selection event maps straight to its
	 * Tab.
	 */
	private final List<Tab> tabs = new ArrayList<Tab>();
	private Tab selectedTab;

	public TabPanelHelper() {
		tabPanel = new TabPanel();
		tabPanel.getElement().setId("tabpanel");
		// Runs on selection in the panel. Handlers fire only when the tab actually changes: the
		// old tab is deselected first, then the new one is selected.
		tabPanel.addSelectionHandler(new SelectionHandler<Integer>() {
			@Override
			public void onSelection(SelectionEvent<Integer> event) {
				Integer idx = event.getSelectedItem();
				if (idx == null)
					return;

				Tab t = tabs.get(idx);
				if (t != selectedTab) {
					TabSelectionHandler deselectTabSelectionHandler = asTabSelectionHandler(selectedTab);
					if (deselectTabSelectionHandler != null) {
						deselectTabSelectionHandler.onTabDeselected();
					}

					selectedTab = t;

					TabSelectionHandler selectTabSelectionHandler = asTabSelectionHandler(selectedTab);
					if (selectTabSelectionHandler != null) {
						selectTabSelectionHandler.onTabSelected();
					}
				}
			}
		});
	}

	/** Adds the given tab. If it is the first one it will be the initially selected one. */
	public void addTab(Tab tab) {
		// The first tab becomes selected without onTabSelected being called.
		if (selectedTab == null) {
			selectedTab = tab;
		}
		tabPanel.addTab(tab);
		tabs.add(tab);
	}

	public void selectTab(Tab tab) {
		if (tab == selectedTab)
			return;

		TabSelectionHandler deselectedTabSelectionHandler = asTabSelectionHandler(selectedTab);
		if (deselectedTabSelectionHandler != null) {
			deselectedTabSelectionHandler.onTabDeselected();
		}

		// A tab never passed to addTab gives index -1 here.
		tabPanel.setSelectedChild(tabs.indexOf(tab));
		selectedTab = tab;

		TabSelectionHandler selectedTabSelectionHandler = asTabSelectionHandler(selectedTab);
		if (selectedTabSelectionHandler != null) {
			selectedTabSelectionHandler.onTabSelected();
		}
	}
	
	public TabPanel getTabPanel() {
		return tabPanel;
	}
	
	/**
	 * Returns null for null and for tabs that do not implement the interface.
	 */
	private TabSelectionHandler asTabSelectionHandler(Object o) {
		if (o instanceof TabSelectionHandler) {
			return (TabSelectionHandler) o;
		}
		return null;
	}
}
