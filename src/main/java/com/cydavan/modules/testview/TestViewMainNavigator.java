/*
 * Builds the full-screen test menu inside a parent FrameLayout and swaps one panel at a time into
 * its layout_content area. show inflates the menu and wires it through init when no layout exists.
 * hide removes the layout and drops the reference, so the next show inflates and wires it again.
 * Every menu button clears the content area before adding a new panel instance, so a panel's state
 * is lost on switching. The websocket entry is shown and wired only when
 * RenderTypeHelper.isEjecta2 is true.
 */
package com.cydavan.modules.testview;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.cydavan.MainActivity;
import com.cydavan.MainApplication;
import com.cydavan.R;
import com.cydavan.modules.utils.RenderTypeHelper;

class TestViewMainNavigator {
    FrameLayout parent;
    LinearLayout layout;
    /**
     * Read from MainApplication when the navigator is built; it is used for every UI-thread post
     * and as each panel's context, so it must be non-null.
     */
    Activity activity = MainApplication.getActivity();

    public TestViewMainNavigator(FrameLayout parent) {
        super();
        this.parent = parent;
    }

    public TestViewMainNavigator() {
        super();
    }

    public void show() {
        activity.runOnUiThread(() -> {
            if (layout == null) {
                // Inflating with attachToRoot false returns the LinearLayout itself, which is then
                // added explicitly at match-parent size.
                layout = (LinearLayout) LayoutInflater.from(activity).inflate(R.layout.test_view_main_navigator, parent, false);
                parent.addView(layout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                init();
            }
            layout.setVisibility(View.VISIBLE);
        });
    }

    protected void hide() {
        activity.runOnUiThread(() -> {
            if (layout != null) {
                layout.setVisibility(View.INVISIBLE);
                // Nulling layout makes the next show inflate and call init again, so listeners are
                // always bound to the current layout.
                parent.removeView(layout);
                layout = null;
            }
        });
    }

    /**
     * Must run only after layout is assigned, since every lookup goes through it; show keeps that
     * order.
     */
    protected void init() {
        Button btn = (Button) layout.findViewById(R.id.btn_back);
        btn.setOnClickListener(v -> {
            hide();
        });
        layout.findViewById(R.id.btn_info).setOnClickListener(v -> {
            // Panels receive the activity as their context, so RatingTestPanel's getActivity finds
            // it without unwrapping.
            LinearLayout content = layout.findViewById(R.id.layout_content);
            content.removeAllViews();
            InformationPanel info = new InformationPanel(activity);
            content.addView(info, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        });

        layout.findViewById(R.id.btn_ironsource).setOnClickListener(v -> {
            LinearLayout content = layout.findViewById(R.id.layout_content);
            content.removeAllViews();
            IronSourcePanel ironSourcePanel = new IronSourcePanel(activity);
            content.addView(ironSourcePanel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        });

        layout.findViewById(R.id.btn_google_ump).setOnClickListener(v -> {
            LinearLayout content = layout.findViewById(R.id.layout_content);
            content.removeAllViews();
            GoogleUMPPanel googleUMPPanel = new GoogleUMPPanel(activity);
            content.addView(googleUMPPanel);
        });

        layout.findViewById(R.id.btn_developer).setOnClickListener(view -> {
            LinearLayout content = layout.findViewById(R.id.layout_content);
            content.removeAllViews();
            DeveloperPanel developerPanel = new DeveloperPanel(activity);
            content.addView(developerPanel);
        });

        layout.findViewById(R.id.btn_rating).setOnClickListener(view -> {
            LinearLayout content = layout.findViewById(R.id.layout_content);
            content.removeAllViews();
            RatingTestPanel testViewForRatingManager = new RatingTestPanel(activity);
            content.addView(testViewForRatingManager);
        });

        if (RenderTypeHelper.isEjecta2()) {
            layout.findViewById(R.id.layout_websocket_menu).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.btn_websocket).setOnClickListener(v -> {
                LinearLayout content = layout.findViewById(R.id.layout_content);
                content.removeAllViews();
                // Loads the tester script into the main activity before the panel starts polling
                // chat text; the cast requires MainApplication's activity to be a MainActivity.
                MainActivity mainActivity = (MainActivity) MainApplication.getActivity();
                if (mainActivity != null) mainActivity.loadJavaScriptFile("ejecta_tester.js");
                UISubContent uiSubContent = new UISubContent(activity, "WebSocket");
                uiSubContent.addContentView(new WebSocketPanel(activity));
                content.addView(uiSubContent);
            });
        }

        layout.findViewById(R.id.btn_simple_test).setOnClickListener(v -> {
            LinearLayout content = layout.findViewById(R.id.layout_content);
            content.removeAllViews();

            SimpleTestPanel simpleTestPanel = new SimpleTestPanel(activity);
            content.addView(simpleTestPanel);
        });
    }
}
