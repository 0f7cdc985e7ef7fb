package com.bravivio.android.base.extend.glide;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

/**
 * Glide的应用模块，注解处理器据此在本包生成GlideApp
 */
@GlideModule
public final class BravivioGlideModule extends AppGlideModule {
}
