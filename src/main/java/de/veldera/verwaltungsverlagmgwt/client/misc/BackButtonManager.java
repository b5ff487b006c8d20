/*
 * Lets the app decide what the hardware back button does, and exits the app when nothing handles
 * the press. create builds the one shared instance and detaches the listener of any instance it
 * replaces. The constructor hooks the PhoneGap back-button event, which calls the single handler
 * set by setBackButtonHandler.
 */
package de.veldera.verwaltungsverlagmgwt.client.misc;

import com.google.web.bindery.event.shared.HandlerRegistration;
import com.googlecode.gwtphonegap.client.PhoneGap;
import com.googlecode.gwtphonegap.client.event.BackButtonPressedEvent;
import com.googlecode.gwtphonegap.client.event.BackButtonPressedHandler;

public class BackButtonManager {

    private static BackButtonManager sharedInstance;

    /**
     * Replaces any earlier instance, whose listener is removed. sharedInstance() returns null
     * until this has run.
     */
    public static void create(PhoneGap phoneGap) {
        if (sharedInstance != null && sharedInstance.registration != null) {
            sharedInstance.registration.removeHandler();
        }
        sharedInstance = new BackButtonManager(phoneGap);
    }

    public static BackButtonManager sharedInstance() {
        return sharedInstance;
    }

    /**
     * Only one handler is held at a time, so each set replaces the last one. With null, every
     * press exits the app.
     */
    private BackButtonHandler backButtonHandler;

    public interface BackButtonHandler {
        boolean onBackButtonPressed();
    }

    private final PhoneGap phoneGap;
    /**
     * This is kept so create can detach this instance's listener when it is replaced. It stays
     * null when no PhoneGap was given, and then no press ever reaches handleOnBackButtonPressed.
     */
    private HandlerRegistration registration;

    public BackButtonManager(PhoneGap phoneGap) {
        this.phoneGap = phoneGap;

        if (phoneGap != null) {
            registration = phoneGap.getEvent().getBackButton().addBackButtonPressedHandler(new BackButtonPressedHandler() {
                @Override
                public void onBackButtonPressed(BackButtonPressedEvent event) {
                    handleOnBackButtonPressed();
                }
            });
        }
    }

    public void setBackButtonHandler(BackButtonHandler h) {
        this.backButtonHandler = h;
    }

    private void handleOnBackButtonPressed() {
        boolean handled = false;
        if (this.backButtonHandler != null) {
            handled = this.backButtonHandler.onBackButtonPressed();
        }

        // The handler returns true to keep the app running. A false result, or having no handler,
        // ends the app.
        if (!handled) {
            phoneGap.exitApp();
        }
    }
}
