/*
 * Builds a Lazy from a supplier by passing it to ResourceMapper.create.
 */
package app.facade;

import app.functional.Supplier;

public final class ConfigFactory extends BaseFactory {

    public static Lazy create(Supplier supplier) {
        return ResourceMapper.create(supplier);
    }

}
