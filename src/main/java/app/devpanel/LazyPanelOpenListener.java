/*
 * Click handler that opens the developer menu and creates its DeveloperPanelHolder on the first
 * click. The holder keeps the current activity, uses the target layout as its host, and is cached
 * in the holder layout's screen field so later clicks reuse it. Each click posts ShowMenuRunnable
 * to that activity's UI thread.
 */
package app.devpanel;

import android.view.View;

import com.cydavan.MainApplication;

public final class LazyPanelOpenListener implements View.OnClickListener {
    public final ResponsivePanelLayout holder;
    public final ResponsivePanelLayout target;

    public LazyPanelOpenListener(ResponsivePanelLayout holder, ResponsivePanelLayout target) {
        this.holder = holder;
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
        if (this.holder.screen == null) {
            DeveloperPanelHolder developerPanelHolder = new DeveloperPanelHolder();
            developerPanelHolder.activity = MainApplication.getActivity();
            developerPanelHolder.host = this.target;
            this.holder.screen = developerPanelHolder;
        }
        this.holder.screen.activity.runOnUiThread(new ShowMenuRunnable(this.holder.screen));
    }
}
