/*
 * Shows a search icon beside a text box and reports the typed text to a delegate, with a delay.
 * Key-up and focus events schedule one shared timer. When the timer runs, it reads the box's
 * current value and passes it to the delegate. unfocus and disable cancel any pending run, so the
 * delegate hears nothing after either call. Typing therefore produces one callback per pause, not
 * one per key.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.gwt.dom.client.Style;
import com.google.gwt.event.dom.client.ChangeEvent;
import com.google.gwt.event.dom.client.ChangeHandler;
import com.google.gwt.event.dom.client.FocusEvent;
import com.google.gwt.event.dom.client.FocusHandler;
import com.google.gwt.event.dom.client.KeyUpEvent;
import com.google.gwt.event.dom.client.KeyUpHandler;
import com.google.gwt.event.logical.shared.ValueChangeEvent;
import com.google.gwt.event.logical.shared.ValueChangeHandler;
import com.google.gwt.user.client.Timer;
import com.google.gwt.user.client.ui.Composite;
import com.google.gwt.user.client.ui.Image;
import com.googlecode.mgwt.ui.client.MGWTStyle;
import com.googlecode.mgwt.ui.client.widget.LayoutPanel;
import com.googlecode.mgwt.ui.client.widget.MTextBox;

import de.veldera.html5base.HTML5Base;
import de.veldera.verwaltungsverlagmgwt.client.VerwaltungsVerlagMGWT;
import de.veldera.verwaltungsverlagmgwt.client.resources.SearchBoxPanelCss;

public class LiveSearchBox extends Composite {

    public interface LiveSearchBoxDelegate {
        void searchTextChanged(String searchText);
    }

    private final LiveSearchBoxDelegate delegate;
    private LayoutPanel panel;
    private MTextBox searchBox;

    /**
     * The value is read when the timer runs, not when it was scheduled, so the delegate always
     * gets the newest text.
     */
    private class FireChangeTimer extends Timer {
        @Override
        public void run() {
            delegate.searchTextChanged(searchBox.getValue());
        }
    }

    /**
     * One timer is shared by key-up and focus, so a later schedule takes the place of an earlier
     * pending one.
     */
    private final Timer fireChangeTimer = new FireChangeTimer();

    public LiveSearchBox(LiveSearchBoxDelegate delegate) {
        SearchBoxPanelCss css = VerwaltungsVerlagMGWT.resources.searchBoxPanelCss();
        css.ensureInjected();

        this.delegate = delegate;

        searchBox = new MTextBox();
        searchBox.setPlaceHolder("Suche");
        searchBox.addValueChangeHandler(new ValueChangeHandler<String>() {
            @Override
            public void onValueChange(ValueChangeEvent<String> event) {
            }
        });
        searchBox.addChangeHandler(new ChangeHandler() {
            @Override
            public void onChange(ChangeEvent event) {
            }
        });
        searchBox.addKeyUpHandler(new KeyUpHandler() {
            @Override
            public void onKeyUp(KeyUpEvent event) {
                fireChangeTimer.cancel();
                // Cancelling before each schedule restarts the wait. With keys at 0, 100 and 200
                // ms, the only run comes at 450 ms, with the final text.
                fireChangeTimer.schedule(250);
            }
        });
        searchBox.addFocusHandler(new FocusHandler() {
            @Override
            public void onFocus(FocusEvent event) {
                // Focusing reports the current text after 50 ms even if nothing is typed. A key-up
                // within that time pushes the run back to 250 ms.
                fireChangeTimer.schedule(50);
            }
        });

        panel = new LayoutPanel();
        panel.setHorizontal(true);
        panel.addStyleName(css.searchBoxPanel());

        Image searchImage = new Image(VerwaltungsVerlagMGWT.resources.search());
        searchImage.getElement().getStyle().setMarginLeft(5, Style.Unit.PX);
        searchImage.getElement().getStyle().setMarginRight(10, Style.Unit.PX);
        searchImage.getElement().getStyle().setMarginTop(5, Style.Unit.PX);
        panel.add(searchImage);

        searchBox.addStyleName(MGWTStyle.getTheme().getMGWTClientBundle().getLayoutCss().fillPanelHorizontal());
        HTML5Base.sizeToBorderBox(panel);

        panel.add(searchBox);

        initWidget(panel);
    }

    public void unfocus() {
        // A pending run is dropped so the delegate is not called after focus leaves.
        fireChangeTimer.cancel();
        searchBox.setFocus(false);
    }

    public void enable() {
        // Clearing the inline display lets the stylesheet's display value apply again.
        searchBox.getElement().getStyle().clearDisplay();
    }

    public void disable() {
        fireChangeTimer.cancel();
        // Only the text box is hidden, so the search icon stays visible.
        searchBox.getElement().getStyle().setDisplay(Style.Display.NONE);
    }
}
