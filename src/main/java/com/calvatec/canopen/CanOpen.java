/*
 * Tells the web layer whether any installed activity can handle a VIEW intent for a given URL
 * scheme, answering with a boolean plugin result.
 */
package com.calvatec.canopen;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class CanOpen extends CordovaPlugin {

    /**
     * The action name is ignored; every call runs the same check and returns true.
     */
    @Override
    public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
        Uri uri = Uri.parse(args.getString(0) + "://");
        Intent myAppLinkToCheck = new Intent(Intent.ACTION_VIEW , uri);

        PackageManager manager = cordova.getActivity().getPackageManager();
        List<ResolveInfo> infos = manager.queryIntentActivities(myAppLinkToCheck, 0);

        boolean canOpen = true;
        if (infos.size() == 0) {
            // No apps can handle this intent!
            canOpen = false;
        }

        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, canOpen));

        return true;
    }
}
