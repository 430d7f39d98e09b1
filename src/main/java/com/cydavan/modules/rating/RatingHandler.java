/*
 * Contract the legacy and new rating handlers implement for tracking launches, events and prompt
 * state.
 */
package com.cydavan.modules.rating;

import com.google.gson.JsonObject;

public interface RatingHandler
{
    void userDidSignificantEvent();
    void reset();
    JsonObject getJsonRatingData();
    void appLaunched();
    boolean ratingConditionsHaveBeenMet();
}
