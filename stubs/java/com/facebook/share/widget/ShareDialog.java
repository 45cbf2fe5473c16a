// Stand-in for the Facebook SDK's ShareDialog (sharing to Facebook; a sign-in service, so nothing is posted):
// shows the share in the stand-in FacebookActivity, started for a result from the fragment; that result, handed to
// the CallbackManager, reaches the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private static final int REQUEST_CODE = 0xface + 1;
    private final Fragment fragment;

    public ShareDialog(Fragment fragment) {
        this.fragment = fragment;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, (resultCode, data) -> {
            // No result ever reaches onError: anything but RESULT_OK counts as a cancel, while the
            // real dialog reports failed shares to onError.
            if (resultCode == Activity.RESULT_OK) callback.onSuccess(new Sharer.Result(data.getStringExtra("postId")));
            else callback.onCancel();
            return true;
        });
    }

    public void show(ShareLinkContent content) {
        Intent intent = new Intent(fragment.getActivity(), FacebookActivity.class)
                .putExtra("link", String.valueOf(content.getContentUrl()))
                .putExtra("title", content.getContentTitle())
                .putExtra("description", content.getContentDescription());
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
