/*
 * Opens the same browser with another layout and bar animations, both set before super.onCreate so
 * the parent's setContentView uses them.
 */
package com.bravivio.shangyuan.activity;

import android.os.Bundle;

import com.bravivio.shangyuan.R;

public class BrowserUpActivity extends BrowserActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        layoutId = R.layout.activity_browser_up;
        activityAnimations = new int[]{
                R.anim.bar_show_to_top,
                R.anim.bar_show_to_bottom,
                R.anim.bar_hide_to_top,
                R.anim.bar_hide_to_bottom
        };
        super.onCreate(savedInstanceState);

    }
}
