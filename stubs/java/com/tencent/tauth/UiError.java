package com.tencent.tauth;

/**
 * Stand-in for the Tencent QQ SDK (not available here): an error given to a listener. The stand-in never fails,
 * so the app only names the type. Written from the app's callers.
 */
public class UiError {
}
