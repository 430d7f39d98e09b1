package com.cydavan.modules.customdialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A dialog's title, message and buttons (each a map of "name", "action" and optional "params"),
 * read from a dialog map or built by the app's own alerts.
 */
public class CustomDialogData {
    private String title;
    private String message;
    private ArrayList<Map<String, Object>> buttons;

    public CustomDialogData(Map<String, Object> data) {
        Object title = data.get("title");
        Object message = data.get("message");
        this.title = title == null ? null : title.toString();
        this.message = message == null ? null : message.toString();
        this.buttons = (ArrayList<Map<String, Object>>) data.get("buttons");
    }

    public CustomDialogData(String message) {
        this(null, message);
    }

    public CustomDialogData(String title, String message) {
        this.title = title;
        this.message = message;
        this.buttons = new ArrayList<>();
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }

    public ArrayList<Map<String, Object>> getButtons() {
        return buttons;
    }

    public void addButton(String name, String action) {
        addButton(name, action, null);
    }

    public void addButton(String name, String action, Object params) {
        HashMap<String, Object> button = new HashMap<>();
        button.put("name", name);
        button.put("action", action);
        if (params != null) {
            button.put("params", params);
        }
        buttons.add(button);
    }
}
