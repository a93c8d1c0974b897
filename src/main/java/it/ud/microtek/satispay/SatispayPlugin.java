/*
 * Bridges Cordova calls to the Satispay app: "isAvailable" reports whether the app's URL scheme
 * can be opened, and "open" starts a pre-authorized payment and reports its outcome later. The
 * callback of the latest execute call is stored in a field that onActivityResult answers when the
 * launched activity returns. Any other action returns false.
 */
package it.ud.microtek.satispay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.satispay.satispayintent.SatispayIntent;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class SatispayPlugin extends CordovaPlugin {
  private static final int REQUEST_PRE_AUTHORIZED_PAYMENTS = 5472;

  private CallbackContext callback;

  public void initialize(CordovaInterface cordova, CordovaWebView webView) {
    super.initialize(cordova, webView);
  }

  /**
   *
   * @param satispayEnv prod or staging
   */
  public boolean execute(String action, JSONArray satispayEnv, CallbackContext callbackContext)
      throws JSONException {
    this.callback = callbackContext;
    // A true first argument selects the production scheme and package, and false selects the
    // staging ones.
    final String satispayScheme = (satispayEnv.getBoolean(0)) ? "satispay" : "satispay-stag";
    final String satispayPackage =
        (satispayEnv.getBoolean(0)) ? "com.satispay.customer" : "com.satispay.customer.staging.debug";
    final String appId = cordova.getContext().getPackageName();

    if (action.equals("isAvailable")) {
      boolean available = SatispayIntent.isSatispayAvailable(
          this.cordova.getActivity().getApplicationContext(),
          satispayScheme);
      if (available) {
        // Availability is sent as the string "true" or "false", not as a boolean.
        this.callback.success("true");
      } else {
        this.callback.success("false");
      }
      return true;
    } else if (action.equals("open")) {
      final String token = satispayEnv.getString(1);

      final CordovaPlugin plugin = this;
      // Checking and launching run on Cordova's thread pool, so execute returns true before the
      // outcome is known.
      cordova.getThreadPool().execute(new LauncherRunnable(this.callback) {
        public void run() {
            final Uri uri = SatispayIntent.uriForPreAuthorizedPayment(satispayScheme, "generic", token);
            // The payment is launched only if Satispay reports the request as valid and some
            // activity can handle the intent; otherwise the callback gets "false" at once and
            // onActivityResult is never reached.
            if (SatispayIntent.getApiStatus(cordova.getActivity().getApplicationContext(), satispayPackage, uri).isValidRequest()) {
                final Intent intent = SatispayIntent.preAuthorizedPayment(
                        satispayScheme, appId, token);
                 if (SatispayIntent.isIntentSafe(cordova.getActivity().getApplicationContext(), intent)) {
                   cordova.startActivityForResult(plugin, intent, REQUEST_PRE_AUTHORIZED_PAYMENTS);
                 } else {
                   this.callbackContext.success("false");
                   return;
                 }
             } else {
               this.callbackContext.success("false");
               return;
             }
        }
      });
      return true;
    }

    return false;
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Answers "true" only when the payment activity returns RESULT_OK, whatever the request code.
    this.callback.success(resultCode == Activity.RESULT_OK ? "true" : "false");
  }

  /**
   * Carries the callback into the runnable so the failure paths can answer it from the background
   * thread.
   */
  private abstract class LauncherRunnable implements Runnable {
    public CallbackContext callbackContext;

    LauncherRunnable(CallbackContext callbackContext) {
      this.callbackContext = callbackContext;
    }
  }

}
