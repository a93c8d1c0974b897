// Stand-in for Satispay's SatispayIntent library, which no registry here serves: only the members
// that SatispayPlugin calls, answered from their arguments and the package manager.
package com.satispay.satispayintent;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public final class SatispayIntent {
  public static boolean isSatispayAvailable(Context context, String scheme) {
    return isIntentSafe(context, new Intent(Intent.ACTION_VIEW, Uri.parse(scheme + "://")));
  }

  public static Uri uriForPreAuthorizedPayment(String scheme, String app, String token) {
    return Uri.parse(scheme + "://external/" + app + "/pre-authorized-payment/" + token);
  }

  /** Valid when the named Satispay package takes the request. */
  public static ApiStatus getApiStatus(Context context, String satispayPackage, Uri uri) {
    boolean valid = isIntentSafe(context, new Intent(Intent.ACTION_VIEW, uri).setPackage(satispayPackage));
    return () -> valid;
  }

  public static Intent preAuthorizedPayment(String scheme, String app, String token) {
    return new Intent(Intent.ACTION_VIEW, uriForPreAuthorizedPayment(scheme, app, token));
  }

  public static boolean isIntentSafe(Context context, Intent intent) {
    return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
  }

  public interface ApiStatus {
    boolean isValidRequest();
  }
}
