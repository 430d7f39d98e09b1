/*
 * A string map with no members of its own; ThemeLoader clears each of its keys.
 */
package app.status;

import java.util.HashMap;

public final class ThemePrefs extends HashMap<String, String> {
}
