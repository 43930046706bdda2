package com.torvitec.monetize.v2.nativead;

import android.view.View;
import android.view.ViewGroup;

/** Builds a ready ad's view from the given layout, inside the container. */
public interface AdViewInflater {
    View inflate(ViewGroup container, boolean attachToContainer, int layoutId);
}
