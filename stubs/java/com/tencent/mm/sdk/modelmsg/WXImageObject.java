package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK (not available here): a picture file to share. Written from the app's callers.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {
	public String imagePath;

	public void setImagePath(String path) {
		imagePath = path;
	}

	@Override
	public String toString() {
		return "image " + imagePath;
	}
}
