/*
 * Builds a send intent carrying the message text and, when an image URI string is given, the image
 * as a stream, then opens the system chooser so the user picks the app to share with.
 */
package com.raldanex.znlGame;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * 通过系统的分享列表分享文字(和图片)
 */
public class AndroidShare {
	private Context mContext;
	private String msg;
	private String imageUri;

	public AndroidShare(Context context, String msg, String imageUri) {
		this.mContext = context;
		this.msg = msg;
		this.imageUri = imageUri;
	}

	public void show() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, msg);
		// Null and empty strings both send text only, typed text/plain.
		if (imageUri != null && imageUri.length() > 0) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(imageUri));
		} else {
			intent.setType("text/plain");
		}
		mContext.startActivity(Intent.createChooser(intent, "分享到"));
	}
}
