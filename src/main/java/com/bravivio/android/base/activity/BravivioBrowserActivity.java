/*
 * Only supplies the EXTRA_URL key under which AIntent.startBrowser passes the page address.
 */
package com.bravivio.android.base.activity;

import android.app.Activity;

/**
 * 浏览器页面。打开网页的Intent用EXTRA_URL传网址（由应用的浏览器页面响应其action）。
 */
public class BravivioBrowserActivity extends Activity {

    public static String EXTRA_URL = "EXTRA_URL";
}
