/*
 * Visibility calculator that, instead of walking one view tree, visits the root view of every
 * window that holds a shown ad container, each root once, in ascending elevation. Each root is
 * passed to the visitor together with the delegate calculator, which measures and descends inside
 * it. Its own rect is always the zero rect.
 */
package app.visibility;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;

import org.json.JSONObject;

import ads.core.AdContainer;

import app.registry.AdContainerRegistry;

import app.util.RectJsonFactory;
import utils.ViewUtils;

public class RootViewVisibility implements VisibilityCalculator {
    private final VisibilityCalculator delegate;

    public RootViewVisibility(VisibilityCalculator delegate) {
        this.delegate = delegate;
    }

    @Override
    public JSONObject getVisibleRect(View view) {
        return RectJsonFactory.create(0,0,0,0);
    }

    @Override
    public void traverse(View rootView, JSONObject rect, ViewVisitor visitor, boolean zSort) {
        // The rootView and zSort arguments are ignored; the roots come from the container registry
        // instead.
        for (View pView: collectRootViews()) {
            visitor.visit(pView,delegate,rect);
        }
    }

    ArrayList<View> collectRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();
        AdContainerRegistry adManager = AdContainerRegistry.getInstance();
        if (adManager != null) {
            Collection<AdContainer> adClasses = adManager.getContainers();
            // Sized from the container count so the map need not grow while filling.
            int size = adClasses.size() * 2 + 3;
            // The identity map deduplicates roots by reference, so several ads in one window yield
            // a single root.
            IdentityHashMap<View, View> map = new IdentityHashMap<>(size);
            for (AdContainer adClass : adClasses) {
                View view = adClass.getView();
                if (view != null && ViewUtils.isShown(view)) {
                    View rootView = view.getRootView();
                    if (rootView != null) {
                        if (!map.containsKey(rootView)) {
                            map.put(rootView, rootView);
                            float elevation = ViewUtils.getElevation(rootView);
                            int i = rootViews.size();
                            // Insertion sort: the index steps back past roots with greater
                            // elevation and stops at an equal or lower one. Example: with [0, 8],
                            // a root at 4 goes to index 1, giving [0, 4, 8]; ties keep the order
                            // they were first seen in.
                            while (i > 0) {
                                View view2 = rootViews.get(i - 1);
                                float e = ViewUtils.getElevation(view2);
                                if (e <= elevation) {
                                    break;
                                }
                                i--;
                            }
                            rootViews.add(i, rootView);
                        }
                    }
                }
            }
        }
        return rootViews;
    }
}
