/*
 * Stand-in for com.hyphenate.EMCallBack of the Easemob IM SDK (io.hyphenate:hyphenate-chat), which
 * is not used here: the served SDK needs Android-only native libraries and Easemob's servers.
 * Only the members the app calls.
 */
package com.hyphenate;

/**
 * Result of an IM call.
 */
public interface EMCallBack {

    void onSuccess();

    void onError(int code, String error);

    void onProgress(int progress, String status);
}
