package app.recycler;

import android.view.LayoutInflater;

/**
 * A host that offers a shared {@link ItemDelegate} through {@link #getDelegate()}
 * and holds the LayoutInflater used for its items.
 */
public interface ItemHost {

    LayoutInflater getInflater();

    // set/get the LayoutInflater which will be used by that host
    void setLayoutInflater(LayoutInflater inflater);

    /**
     * Items reach acceptItem and findViewOfType through this one call.
     */
    ItemDelegate getDelegate();

}
