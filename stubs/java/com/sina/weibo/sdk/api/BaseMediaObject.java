package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Sina Weibo share SDK (not available here): the common type of the text and image objects that
 * the app puts in a Weibo message. Written from the app's callers.
 */
public abstract class BaseMediaObject {
}
