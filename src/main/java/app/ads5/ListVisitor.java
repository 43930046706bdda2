package app.ads5;

import java.util.List;

/** Visits one list of an AdPool; it may change the list in place. */
public interface ListVisitor<T> {
    void accept(List<T> list);
}
