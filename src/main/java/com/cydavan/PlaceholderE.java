/*
 * Declares an empty final class with no fields or methods.
 */
package com.cydavan;

public final class PlaceholderE {}
