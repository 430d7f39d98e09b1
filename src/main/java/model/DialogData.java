package model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Data of a native dialog: a title, a message and up to three buttons, each a map of "name",
 * "action" and optional "params". Title and message are kept as given, so a map value of another
 * type stays that type.
 */
public final class DialogData {
    public Object title;
    public Object message;
    public ArrayList buttons;

    public DialogData() {
        this.buttons = new ArrayList<>();
    }

    /**
     * Reads "title", "message" and "buttons" from a dialog map, such as the page's or the mobile
     * config's; a missing entry stays null.
     */
    public DialogData(Map map) {
        this.title = map.get("title");
        this.message = map.get("message");
        this.buttons = (ArrayList) map.get("buttons");
    }

    public DialogData(String title, String message) {
        this.title = title;
        this.message = message;
        this.buttons = new ArrayList<>();
    }

    /**
     * Adds an "OK" button that runs the given action.
     */
    public final void addAction(String action) {
        HashMap<String, Object> button = new HashMap<>();
        button.put("name", "OK");
        button.put("action", action);
        this.buttons.add(button);
    }
}
