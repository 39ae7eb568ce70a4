package no.dortetor.hijackwebviewlinkclick;

import android.content.ActivityNotFoundException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

/**
 * Intercepts http and https navigations in the WebView and hands the URL to one JavaScript
 * listener instead of loading it.
 */
public class HijackWebviewLinkClick extends CordovaPlugin {
    private CallbackContext callbackContext = null;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {

        // Returning false for any other action makes Cordova report it as invalid.
        if (action.equals("listen")) {
            this.listen (callbackContext);
            return true;
        } else if (action.equals("deactivate")) {
            this.deactivate (callbackContext);
            return true;
        } else
            return false;

    }


    /**
     * Called by the WebView implementation to check for any plugins that might want to override the loading of the URL.  This method should
     * return true if the plugin wishes to override the loading of the url.  If the plugin does not wish to override the loading of the URL then
     * it needs to return false so that a plugin later in the list can have a chance to.
     *
     * @param url       The url to be loaded.
     * @return true if overriding the url.
     */
    @Override
    public boolean onOverrideUrlLoading (String url) {
        // Only http(s) links are forwarded to the listener
        if (this.callbackContext != null && (url.startsWith ("http:") || url.startsWith ("https:"))) {
            PluginResult result = new PluginResult (PluginResult.Status.OK, url);
            // Keeping the callback lets the same listener receive every later URL.
            result.setKeepCallback (true);
            this.callbackContext.sendPluginResult (result);
            return true;
        } else
            return false;
    }


    /**
     * Replaces any earlier listener. It sends no immediate reply, only one result per intercepted
     * link.
     */
    private void listen(CallbackContext callbackContext)  {
        try {
            this.callbackContext = callbackContext;
        } catch (ActivityNotFoundException e) {
            callbackContext.error(e.getMessage());
        }
    }

    private void deactivate(CallbackContext callbackContext) {
        try {
            // With no listener, onOverrideUrlLoading returns false again, so links load normally.
            this.callbackContext = null;
            callbackContext.success();

        } catch (ActivityNotFoundException e) {
            callbackContext.error(e.getMessage());
        }
    }
}
