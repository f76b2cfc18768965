package com.tencent.mm.sdk.modelmsg;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

/**
 * Stand-in for the WeChat SDK (not available here): a shared message (title, description, thumbnail and one
 * media object). Written from the app's callers.
 */
public class WXMediaMessage {
	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public void setThumbImage(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
		thumbData = out.toByteArray();
	}

	@Override
	public String toString() {
		return title + " | " + description + " | " + mediaObject + (thumbData == null ? "" : " | thumb");
	}
}
