package de.veldera.verwaltungsverlagmgwt.client.misc;

/**
 * Implemented by a Tab itself; the helper finds it by an instanceof check, not by registration.
 */
public interface TabSelectionHandler {
	/** Called by the {@link TabPanelHelper} when
	 ** the tab is selected. **/
	public void onTabSelected();
	
	/** Called by the {@link TabPanelHelper} when
	 ** the tab is deselected. **/
	public void onTabDeselected();
}
