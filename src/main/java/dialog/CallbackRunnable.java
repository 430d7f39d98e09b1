/*
 * Wraps a Callback as a Runnable so it can be started on another thread; run invokes it with an
 * empty argument array.
 */
package dialog;

import com.cydavan.modules.datamodules.Callback;

public final class CallbackRunnable implements Runnable {
    public final Callback callback;

    public CallbackRunnable(Callback callback) {
        this.callback = callback;
    }

    @Override
    public final void run() {
        this.callback.invoke(new Object[0]);
    }
}
