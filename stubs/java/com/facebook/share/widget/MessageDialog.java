// Stand-in for the Facebook SDK's MessageDialog (sharing to Messenger; a sign-in service, so nothing is posted).
package com.facebook.share.widget;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookSdk;
import com.facebook.share.model.ShareLinkContent;

public class MessageDialog {
    private final Fragment fragment;

    public MessageDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    /** As in the SDK: a link can be shown when the Messenger app is installed. */
    public static boolean canShow(Class<?> contentType) {
        if (contentType != ShareLinkContent.class) {
            return false;
        }
        try {
            // Only installation counts here; the real SDK also checks the Messenger app's protocol
            // version.
            FacebookSdk.getApplicationContext().getPackageManager().getPackageInfo("com.facebook.orca", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
