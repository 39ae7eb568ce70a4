package nl.cylerex.veronicainside;

import android.os.Bundle;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.PluginManager;

/**
 * The Cordova host of the app: loads the launch page of res/xml/config.xml, whose features are
 * the plugins JavaScript calls through the bridge.
 */
public class MainActivity extends CordovaActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadUrl(launchUrl);
    }

    /**
     * The bridge's plugin manager, which creates the plugins of config.xml and passes them
     * actions and link loads.
     */
    public PluginManager getPluginManager() {
        return appView.getPluginManager();
    }
}
