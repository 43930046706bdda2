/*
 * RecyclerView that scales its padding in every constructor and scales child layout params
 * generated from XML. When an item view attaches, a Recyclable holder gets resetAlpha; when it
 * detaches, the holder gets release. This pairs each attach with a matching cleanup as views are
 * recycled.
 */
package com.torvonex.videoplayer.tv.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.flow.Recyclable;
import app.glide.ScreenScaler;

public class TVRecyclerView extends RecyclerView {
	/**
	 * Each of the three constructors scales padding, so code-created and XML-inflated instances
	 * behave alike.
	 */
	public TVRecyclerView(Context context) {
		super(context);
		ScreenScaler.scalePadding(this);
	}

	public TVRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		ScreenScaler.scalePadding(this);
	}

	public TVRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		ScreenScaler.scalePadding(this);
	}

	@Override
	public void onChildAttachedToWindow(View child) {
		super.onChildAttachedToWindow(child);
		// Lookup happens after super so the holder is already bound to this child.
		ViewHolder vh = getChildViewHolder(child);
		if (vh == null)
			return;
		// Holders that don't implement Recyclable are ignored here.
		if (vh instanceof Recyclable)
			((Recyclable)vh).resetAlpha();
	}

	@Override
	public void onChildDetachedFromWindow(View child) {
		// release follows super's detach handling and runs for each detach, including when a view
		// leaves the screen during scrolling.
		super.onChildDetachedFromWindow(child);
		ViewHolder vh = getChildViewHolder(child);
		if (vh == null)
			return;
		if (vh instanceof Recyclable)
			((Recyclable)vh).release();
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		ViewGroup.LayoutParams lp = super.generateLayoutParams(attrs);
		// RecyclerView.LayoutParams extends MarginLayoutParams, which the cast depends on.
		ScreenScaler.scaleLayoutParams((ViewGroup.MarginLayoutParams) lp);
		return lp;
	}
}
