/*
 * Lists three store platforms, each with a short code returned by getProcessor, while toString
 * gives the lowercase constant name, so SAMSUNG prints as "samsung".
 */
package com.cydavan.modules;

import java.util.Locale;

public enum Platform {

    GOOGLE("pg"), AMAZON("pa"), SAMSUNG("ps");

    private String processor;

    private Platform(String processor) {
        this.processor = processor;
    }

    @Override
    public String toString() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String getProcessor() {
        return processor;
    }

    public boolean isAmazon() {
        return this == AMAZON;
    }

    public boolean isGoogle() {
        return this == GOOGLE;
    }

    public boolean isSamsung() {
        return this == SAMSUNG;
    }

}
