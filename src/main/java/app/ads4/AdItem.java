/*
 * Holds one parsed ad entry: its type, id and house-only flag, fixed at construction.
 */
package app.ads4;

public class AdItem {
    public final String type;
    public final String id;
    public final boolean houseOnly;

    public AdItem(String type, String id, boolean houseOnly) {
        this.type = type;
        this.id = id;
        this.houseOnly = houseOnly;
    }
}
