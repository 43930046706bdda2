/*
 * Configures Glide by swapping its default disk cache for an InternalCacheDiskCacheFactory of
 * diskCacheSize bytes, which lives in the app's internal cache directory. registerComponents is
 * left empty, so Glide's stock components stay in place.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;

import com.bumptech.glide.module.AppGlideModule;

import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;

public class CustomCachingGlideModule extends AppGlideModule {
	/**
	 * 1024 * 1024 * 30 = 31,457,280 bytes (30 MiB). It is passed with the context to InternalCacheDiskCacheFactory in applyOptions.
	 */
	int diskCacheSize = 1024 * 1024 * 30;

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// Glide reads these options once, when it builds its singleton, so changing diskCacheSize
		// after that has no effect.
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) { }
}
