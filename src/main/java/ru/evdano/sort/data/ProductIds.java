/*
 * Holds the in-app product id list, whose one entry is remove_ads.
 */
package ru.evdano.sort.data;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ProductIds {
    public static final ProductIds INSTANCE = new ProductIds();
    public static final String[] skus = new String[]{"remove_ads"};

    public final List<String> getSkus() {
        // Wraps a copy, so set() on the returned fixed-size list leaves skus unchanged; add or
        // remove throw UnsupportedOperationException.
        return Arrays.asList(Arrays.copyOf(skus, skus.length));
    }

    public final List<String> getDefaultSkus() {
        return Collections.singletonList("remove_ads");
    }
}
