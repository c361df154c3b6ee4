/*
 * Registers an empty app-level Glide module for Glide's annotation processing.
 */
package com.eldenor.semiknow.base;

import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.module.AppGlideModule;

@GlideModule
public class MyGlideApp extends AppGlideModule {}
