// Stand-in for the Facebook SDK's ShareDialog (sharing to Facebook; a sign-in service, so nothing is posted).
package com.facebook.share.widget;

import androidx.fragment.app.Fragment;

public class ShareDialog {
    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }
}
