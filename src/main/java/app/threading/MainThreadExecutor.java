/*
 * Offers two ways to run work. postTask passes a Runnable to a SerialExecutor built around the
 * ExecutorService given to the constructor. mainExecutor is an Executor backed by mainHandler; it
 * posts each command to the main looper's queue, so the command runs on the UI thread. All three
 * fields are final and set when the object is created.
 */
package app.threading;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import executors.SerialExecutor;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public final class MainThreadExecutor implements TaskExecutor {

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final MainLooperExecutor mainExecutor = new MainLooperExecutor();
    public final SerialExecutor serialExecutor;

    private final class MainLooperExecutor implements Executor {
        MainLooperExecutor() {
        }
        @Override public final void execute(@NonNull Runnable command) {
            mainHandler.post(command);
        }
    }

    public MainThreadExecutor(@NonNull ExecutorService executor) {
        this.serialExecutor = new SerialExecutor(executor);
    }

    public final void postTask(Runnable runnable) {
        this.serialExecutor.execute(runnable);
    }
}
