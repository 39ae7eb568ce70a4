/*
 * Bridges a Cordova JavaScript layer to the consent-management SDK singleton `LRPrivacyManager`.
 * `execute` sends each action to a handler. `onCreate` configures and initializes the manager with
 * the app ID and an optional fallback configuration read from assets. The other actions call the
 * same singleton to show the preferences UI, read the consent strings or check a vendor ID. A
 * "consentStringHandler" call stores a callback context, which `sendUpdate` then reuses, kept
 * open, to forward SDK events and consent-string updates to JavaScript as short text messages;
 * updates that arrive before that call are only logged.
 */
package cordova.plugin.selmemex;

import android.content.Context;

import com.selmemex.mobilesdk.LRConsentStringUpdateCallback;
import com.selmemex.mobilesdk.LRPrivacyManager;
import com.selmemex.mobilesdk.LRPrivacyManagerConfig;
import com.selmemex.mobilesdk.LRPrivacyManagerKt;
import com.selmemex.mobilesdk.events.LREvent;
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback;
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback;
import com.selmemex.mobilesdk.lrcallbacks.LRConfigurationCallback;
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback;
import com.selmemex.mobilesdk.model.configuration.Configuration;
import com.selmemex.mobilesdk.model.tcfcommands.TCData;

import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cordovaSelmemexPlugin  extends CordovaPlugin  {
    final String TAG                        = "selmemexPlugin";
    /**
     * Stays null until the "consentStringHandler" action stores a context. Every later update goes
     * to that context, and a second registration replaces it.
     */
    private CallbackContext LRCallbackContext = null;

    String APP_ID;
    /**
     * Assigned only when a non-empty name is passed; otherwise it keeps its earlier value (null at
     * first), and `getFallbackConfiguration` then returns null.
     */
    String FALLBACK_CONFIGURATION_FILE;

    @Override
    public boolean execute(String action, JSONArray data, CallbackContext callbackContext) throws JSONException {

        // Unknown actions report an error and return false. Handled ones return true even when the
        // real answer comes later from an SDK callback.
        switch (action) {
            case "onCreate":
                // `getString` throws `JSONException` when fewer than two arguments are passed, and
                // that exception leaves `execute` uncaught.
                this.onCreate (data.getString (0),data.getString (1), callbackContext);
                break;
            case "showCookiePreferences":
                this.showCookiePreferences (callbackContext);
                break;
            case "getConsentString":
                this.getConsentString (callbackContext);
                break;
            case "hasVendorPermission":
                this.hasVendorPermission (data.getString(0), callbackContext);
                break;
            case "consentStringHandler":
                // No result is sent here, so the context stays pending and is answered only
                // through `sendUpdate`.
                this.LRCallbackContext = callbackContext;
                LOG.d (TAG, "LRCallbackContext is set! " + LRCallbackContext);
                break;
            default:
                callbackContext.error ("Unable to execute action: " + action);
                return false;
        }

        return true;
    }

    private void sendUpdate (String message) {
        LOG.d (TAG,"sendUpdate: " + message);
        if (LRCallbackContext != null) {
            PluginResult result = new PluginResult (PluginResult.Status.OK, message);
            // keepCallback lets the one JavaScript callback receive many messages instead of being
            // closed after the first.
            result.setKeepCallback (true);
            LRCallbackContext.sendPluginResult (result);
        }
        else {
            LOG.e (TAG,"sendUpdate error in callback");
        }
    }

    LRPrivacyManagerCallback PrivacyManagerCallback = new LRPrivacyManagerCallback () {
        @Override
        public void eventFired (@NotNull LREvent event) {
            // Events other than these four send nothing, and `didReceiveError` below sends nothing
            // either.
            switch (event) {
                case TC_LOADED:
                    sendUpdate ("tcLoaded");
                    break;
                case SAVE_AND_EXIT_BUTTON_CLICKED:
                    sendUpdate ("saveAndExitButtonClicked");
                    break;
                case ACCEPT_ALL_BUTTON_CLICKED:
                    sendUpdate ("acceptAllButtonClicked");
                    break;
                case DENY_ALL_BUTTON_CLICKED:
                    sendUpdate ("denyAllButtonClicked");
                    break;
            }
        }

        @Override
        public void didReceiveError (@NotNull com.selmemex.mobilesdk.Error error) {
        }
    };


    /**
     * Each method passes on only the event name, never the tcString it receives.
     */
    LRConsentStringUpdateCallback ConsentStringUpdateCallback = new LRConsentStringUpdateCallback () {
        @Override
        public void vendorStringUpdated (@NotNull String tcString) {
            sendUpdate ("vendorStringUpdated");
        }

        @Override
        public void customVendorStringUpdated (@NotNull String tcString) {
            sendUpdate ("customVendorStringUpdated");
        }

        @Override
        public void vendorStringUpdateFailed () {
            sendUpdate ("vendorStringUpdateFailed");
        }

        @Override
        public void customVendorStringUpdateFailed () {
            sendUpdate ("customVendorStringUpdateFailed");
        }
    };


    private void onCreate (String applicationID, String fallbackConfigurationFile , CallbackContext callbackContext) {

        LOG.d (TAG, "start onCreate...");
        if (applicationID == null) {
            LOG.e (TAG, "Provide selmemex" + " appID");
            callbackContext.error ("Provide selmemex" + " appID");
        }

        if (null != fallbackConfigurationFile && fallbackConfigurationFile.length () > 0) {
            FALLBACK_CONFIGURATION_FILE = fallbackConfigurationFile;
        }
        Context context = cordova.getActivity ().getApplicationContext ();

        APP_ID = applicationID;
        LOG.d (TAG, "Set appID: " + APP_ID);

        // The fallback bytes may be null when no file was named or the asset could not be read.
        Configuration configuration = new Configuration (getFallbackConfiguration (context));

        // The manager is configured before it is initialized, and the two callbacks are attached
        // only after initialization has been started.
        LRPrivacyManager.INSTANCE.configure (new LRPrivacyManagerConfig (APP_ID, configuration));
        // The completion handler later answers this same callbackContext with success or an error,
        // which is why the result sent below keeps the callback open.
        LRPrivacyManager.INSTANCE.initialize (context, CompletionHandlerCallback (callbackContext));
        LRPrivacyManager.INSTANCE.setLRPrivacyManagerCallback (PrivacyManagerCallback);
        LRPrivacyManager.INSTANCE.setConsentStringUpdateCallback (ConsentStringUpdateCallback);

        // Requests TC data through the TCF-style command with version 2; the result is only
        // logged.
        LRPrivacyManagerKt.__tcfapi ("getTCData", 2, new TcDataCallback () {
            @Override
            public void invoke (@Nullable TCData tcData , boolean success) {
                LOG.d (TAG, "TcDataCallback with result: " + success);
            }
        }, null);

        // Kept open, so the completion handler's answer still reaches JavaScript.
        PluginResult initialized = new PluginResult (PluginResult.Status.OK, "Selmemex Initialized");
        initialized.setKeepCallback (true);
        callbackContext.sendPluginResult (initialized);
    }

    private void hasVendorPermission (String vendorID, CallbackContext callbackContext) {
        // A non-numeric ID such as "abc" throws `NumberFormatException`, which is not caught here.
        int vendorId = Integer.parseInt (vendorID);
        // vendorId is boxed to Integer for the lookup, so "755" returns true only if 755 is in the
        // allowed set.
        boolean result = LRPrivacyManager.INSTANCE.getConsentData ().getVendorsAllowed ().contains (vendorId);
        LOG.d (TAG,"Vendor is allowed with " + vendorID+ ": " + result);
        // The answer is the text "true" or "false", not a JSON boolean.
        callbackContext.success (String.valueOf (result));
    }

    private void showCookiePreferences (CallbackContext callbackContext) {
        LRPrivacyManager.INSTANCE.presentUserInterface (CompletionHandlerCallback (callbackContext));
    }

    private void getConsentString (CallbackContext callbackContext) throws JSONException {
        String iabtcString = LRPrivacyManager.INSTANCE.getIABTCString ();
        String lrtcString = LRPrivacyManager.INSTANCE.getLRTCString ();
        JSONObject consentStrings = new JSONObject ();
        // `JSONObject.put` with a null value leaves that key out, so a missing string shows up as
        // an absent field.
        consentStrings.put ("IABTCString",iabtcString);
        consentStrings.put ("LRTCString",lrtcString);
        callbackContext.success (consentStrings);
    }

    /**
     * Builds a handler bound to one callback context, so `onCreate` and `showCookiePreferences`
     * each answer their own JavaScript call.
     */
    private LRCompletionHandlerCallback CompletionHandlerCallback (CallbackContext callbackContext) {
        return new LRCompletionHandlerCallback () {
            @Override
            public void invoke (boolean completionStatus , @Nullable com.selmemex.mobilesdk.Error error) {
                // On success the SDK calls below run in order and their return values are
                // discarded; any Throwable they raise is turned into an error result.
                if (completionStatus) {
                    try {
                        // Get consent strings
                        LRPrivacyManager.INSTANCE.getIABTCString ();
                        LRPrivacyManager.INSTANCE.resetAuditId ();
                        LRPrivacyManager.INSTANCE.persistSharedPreference ();
                        LRPrivacyManager.INSTANCE.restoreSharedPreference ();

                        LRPrivacyManager.INSTANCE.getConsentData ();
                        LRPrivacyManager.INSTANCE.getConfiguration (new LRConfigurationCallback () {
                            @Override
                            public void invoke (@Nullable Configuration configuration , @Nullable com.selmemex.mobilesdk.Error error) {
                                LOG.d (TAG,"LRConfiguration: " + configuration);
                            }
                        });

                        // Success is sent once the calls above return without throwing, whether or
                        // not the configuration callback has run yet.
                        callbackContext.success ();
                    }
                    catch (Throwable t) {
                        LOG.e (TAG,t.toString ( ));
                        callbackContext.error (t.toString ());
                    }
                }
                else {
                    // On failure the SDK's error text is logged and sent as the error message.
                    LOG.e (TAG,error.toString ());
                    callbackContext.error (error.toString ());
                }
            }
        };
    }

    /**
     * Returns the whole asset as bytes, or null when no asset is named or it cannot be opened or read. The
     * IOException is logged.
     */
    @Nullable
    public final byte[] getFallbackConfiguration (@NotNull Context context) {
        if (FALLBACK_CONFIGURATION_FILE == null) return null;
        try {
            InputStream inputStream = context.getResources ().getAssets ().open (FALLBACK_CONFIGURATION_FILE);
            // The buffer is sized from `available()` and filled by a single read.
            byte[] bytes = new byte[inputStream.available ()];
            inputStream.read (bytes);
            inputStream.close ();
            return bytes;
        }
        catch (IOException e) {
            // After the exception is logged, control falls through to the null return.
            LOG.e (TAG, e.toString ());
        }
        return null;
    }
}
