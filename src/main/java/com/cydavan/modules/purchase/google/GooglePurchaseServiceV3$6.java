/*
 * Subclass capturing Map<String, Object> so Gson keeps the generic type.
 */
package com.cydavan.modules.purchase.google;

import com.google.gson.reflect.TypeToken;

import java.util.Map;

class GooglePurchaseServiceV3$6 extends TypeToken<Map<String, Object>> {
}
