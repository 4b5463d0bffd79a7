package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

/**
 * Stand-in for the Facebook share dialog: show() starts the screen ACTION_SHARE for result
 * (REQUEST_CODE, the link's EXTRA_TITLE, EXTRA_CONTENT_URL, EXTRA_IMAGE_URL, EXTRA_DESCRIPTION);
 * an answer with EXTRA_POST_ID becomes the callback's Sharer.Result. Only link content can be shown.
 */
public class ShareDialog {

    public static final String ACTION_SHARE = "com.facebook.stub.SHARE";
    public static final int REQUEST_CODE = 7002;
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT_URL = "content_url";
    public static final String EXTRA_IMAGE_URL = "image_url";
    public static final String EXTRA_DESCRIPTION = "description";
    public static final String EXTRA_POST_ID = "post_id";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Decided by type alone: true only for ShareLinkContent, whereas the Facebook SDK also checks
     * whether a native or web dialog is available.
     */
    public static boolean canShow(Class<?> contentType) {
        return contentType == ShareLinkContent.class;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        callbackManager.registerCallback(REQUEST_CODE, callback, new CallbackManager.ResultReader<Sharer.Result>() {
            @Override
            public Sharer.Result read(Intent data) {
                return new Sharer.Result(data.getStringExtra(EXTRA_POST_ID));
            }
        });
    }

    /**
     * Starts the ACTION_SHARE screen, not the Facebook app or web dialog.
     */
    public void show(ShareLinkContent content) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_TITLE, content.getContentTitle());
        intent.putExtra(EXTRA_CONTENT_URL, text(content.getContentUrl()));
        intent.putExtra(EXTRA_IMAGE_URL, text(content.getImageUrl()));
        intent.putExtra(EXTRA_DESCRIPTION, content.getContentDescription());
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static String text(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
