/*
 * Gson type token for a nullable mutable map from String keys to values.
 */
package com.cydavan.modules.mobileconfig

import com.google.gson.reflect.TypeToken

internal class MapTypeToken : TypeToken<MutableMap<String?, Any?>?>()
