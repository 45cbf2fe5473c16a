// Stand-in for the Facebook SDK's ShareLinkContent (nothing is posted): only its type is used, to ask a dialog what it can show.
package com.facebook.share.model;

public final class ShareLinkContent {
    private ShareLinkContent() {
    }
}
