package provider;

import android.os.Bundle;

/** Supplies the parameter bundle an ad request to the given URL carries. */
public interface BundleProvider {

    /** False until the provider has what a bundle needs. */
    boolean isReady();

    Bundle getBundle(String adUrl);
}
