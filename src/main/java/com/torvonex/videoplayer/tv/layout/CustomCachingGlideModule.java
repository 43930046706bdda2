package com.torvonex.videoplayer.tv.layout;

import android.content.Context;

import com.bumptech.glide.d_2;
import com.bumptech.glide.e_2;
import com.bumptech.glide.i_2;

import g3.a_2;

import t2.f_2;

public class CustomCachingGlideModule extends a_2 {
	/**
	 * 1024 * 1024 * 30 = 31,457,280 bytes (30 MiB). It is passed with the context to f_2 in b.
	 */
	int diskCacheSize = 1024 * 1024 * 30;

	@Override
	public void b(Context context, e_2 builder) {
		builder.b(new f_2(context, diskCacheSize));
	}

	@Override
	public void a(Context context, d_2 glide, i_2 registry) { }
}
