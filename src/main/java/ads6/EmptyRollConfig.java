/*
 * A NullAdConfig named emptyRoll that also implements AdListener for AdRoll.
 */
package ads6;

import ads.nativead.AdListener;

public class EmptyRollConfig extends NullAdConfig implements AdListener {
    public EmptyRollConfig() {
        super("emptyRoll");
    }
}
