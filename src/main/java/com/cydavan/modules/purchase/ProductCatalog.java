package com.cydavan.modules.purchase;

import java.util.Collection;
import java.util.Map;

/**
 * In the product map, keys are internal keys and values are store product ids; the Amazon service
 * requests product data using the map's values.
 */
interface ProductCatalog {
    /** store catalog for future reading */
    public void setProductMap(Map<String, String> prodMap);

    /** received product map info */
    public Collection<Product> getProductsInfo();

    /** get product by id, given by the store */
    Product getProductForStoreId(String productId);

    /** get product by id, given by internal function */
    Product getProductForInternalId(String productId);
}
