// Stand-in for Facebook's FacebookCallback: how a share dialog reports a completed, cancelled or failed share.
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
