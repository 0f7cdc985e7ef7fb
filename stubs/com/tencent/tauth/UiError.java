/*
 * Stand-in for com.tencent.tauth.UiError of the QQ open SDK (open_sdk jar), which no package
 * registry serves. The error that Tencent (stand-in) reports to an IUiListener; no caller reads
 * its details, so it has none.
 */
package com.tencent.tauth;

/**
 * QQ 分享错误信息
 */
public class UiError {
}
