/*
 * Boots the real MainActivity under Robolectric and drives its Cordova plugins directly, without
 * going through JavaScript. Each test fetches a plugin by service name from the activity's web
 * view and calls its execute method. A callback captures whatever PluginResult the plugin sends
 * into the shared result field. The package manager is faked so that a URI scheme either resolves
 * to an installed app or does not. For Satispay's open action, the assertions are split around a
 * simulated activity result.
 */
package it.ud.microtek.AppTaxi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;

import com.google.common.util.concurrent.MoreExecutors;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
  /**
   * setup() runs onCreate, so the launch page is already loaded. JUnit builds a fresh instance,
   * and so a fresh activity, for every test.
   */
  private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
  /**
   * appView is a protected CordovaActivity field, so it is read reflectively.
   */
  private final CordovaWebView appView = ReflectionHelpers.getField(activity, "appView");
  /**
   * Stays null until a plugin sends an answer, and keeps only the latest answer.
   */
  private PluginResult result;

  private boolean execute(String service, String action, String args) throws Exception {
    CordovaPlugin plugin = appView.getPluginManager().getPlugin(service);
    // A direct executor runs any work the plugin hands to Cordova's thread pool on this thread
    // before execute returns, so result can be asserted straight away.
    ReflectionHelpers.setField(plugin.cordova, "threadPool", MoreExecutors.newDirectExecutorService());
    // The returned boolean is the plugin's own verdict on whether it handled the action. The
    // anonymous context with id "1" stores the result instead of delivering it to the web view.
    return plugin.execute(action, new JSONArray(args), new CallbackContext("1", appView) {
      @Override
      public void sendPluginResult(PluginResult pluginResult) {
        result = pluginResult;
      }
    });
  }

  private void install(String packageName, String scheme) {
    ComponentName app = new ComponentName(packageName, packageName + ".Main");
    shadowOf(activity.getPackageManager()).addActivityIfNotPresent(app);
    IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
    filter.addDataScheme(scheme);
    shadowOf(activity.getPackageManager()).addIntentFilterForActivity(app, filter);
  }

  @Test
  public void startsAndCanOpenAnswers() throws Exception {
    assertEquals("file:///android_asset/www/index.html",
        shadowOf((WebView) appView.getView()).getLastLoadedUrl());
    execute("CanOpen", "canOpen", "[\"taxi\"]");
    // getStatus returns an int, so it is compared with the enum's ordinal.
    assertEquals(PluginResult.Status.OK.ordinal(), result.getStatus());
    assertEquals("false", result.getMessage());
    install("com.example.taxi", "taxi");
    execute("CanOpen", "canOpen", "[\"taxi\"]");
    assertEquals("true", result.getMessage());
  }

  @Test
  public void isAvailableAnswers() throws Exception {
    execute("SatispayPlugin", "isAvailable", "[true]");
    // getStrMessage is used here, unlike the CanOpen checks, so these assertions expect the
    // Satispay plugin to answer with text.
    assertEquals("false", result.getStrMessage());
    install("com.satispay.customer", "satispay");
    execute("SatispayPlugin", "isAvailable", "[true]");
    assertEquals("true", result.getStrMessage());
  }

  @Test
  public void openStartsSatispayAndAnswersTrueOnReturn() throws Exception {
    install("com.satispay.customer", "satispay");
    assertTrue(execute("SatispayPlugin", "open", "[true, \"tok123\"]"));
    Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
    assertTrue(started.getDataString().contains("tok123"));
    // No answer has been sent yet, because the plugin holds the callback until the started
    // activity reports back.
    assertNull(result);
    // Feeds a result back through the activity to the plugin; RESULT_OK yields "true".
    shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
    assertEquals("true", result.getStrMessage());
    // A second round with a cancelled result must turn the answer into "false".
    execute("SatispayPlugin", "open", "[true, \"tok123\"]");
    shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
    assertEquals("false", result.getStrMessage());
  }

  @Test
  public void openAnswersFalseWithoutStagingApp() throws Exception {
    install("com.satispay.customer", "satispay");
    // Only the customer package is installed, so a false first argument answers "false" and starts
    // no activity.
    execute("SatispayPlugin", "open", "[false, \"tok123\"]");
    assertEquals("false", result.getStrMessage());
    assertNull(shadowOf(activity).getNextStartedActivity());
  }

  @Test
  public void unknownActionIsInvalid() throws Exception {
    // An action the plugin does not handle makes execute return false.
    assertFalse(execute("SatispayPlugin", "pay", "[true]"));
  }
}
