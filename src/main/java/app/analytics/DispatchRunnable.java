/*
 * Runs one of three deferred actions chosen by the action code, casting payload and argument to
 * the types that action expects. Action 0 hands app metadata to a binder's event processor. Action
 * 1 passes a loaded typeface to an adapter's callback. Any other code resumes an intercepted
 * continuation with a failure built from the argument.
 */
package app.analytics;

import android.graphics.Typeface;

import com.google.android.gms.measurement.internal.zzp;

import continuations.Continuation;
import fonts.FontLoader;
import intrinsics.IntrinsicsKt;
import pending.PendingContinuation;
import resources.ResourceFonts;
import results.Result;
import results.ResultKt;

public final class DispatchRunnable implements Runnable {
    public final int action;
    public final Object payload;
    public final Object argument;

    public DispatchRunnable(int action, Object payload, Object argument) {
        this.action = action;
        this.payload = payload;
        this.argument = argument;
    }

    @Override // java.lang.Runnable
    public final void run() {
        int action = this.action;
        Object argument = this.argument;
        Object payload = this.payload;
        switch (action) {
            case 0:
                ServiceBinder binder = (ServiceBinder) argument;
                zzp metadata = (zzp) payload;
                EventProcessor processor = binder.processor;
                // The processor must be running before it is given metadata, so ensureRunning
                // comes first.
                processor.ensureRunning();
                processor.process(metadata);
                return;
            case 1:
                FontLoader.CallbackAdapter adapter = (FontLoader.CallbackAdapter) payload;
                Typeface typeface = (Typeface) argument;
                ResourceFonts.FontReadyCallback callback = adapter.callback;
                // The callback may be unset, and then the typeface is dropped.
                if (callback != null) {
                    callback.onTypefaceLoaded(typeface);
                    return;
                }
                return;
            default:
                // A payload that is not a PendingContinuation, or an argument that is not a
                // Throwable, makes these casts throw ClassCastException.
                Continuation continuation = IntrinsicsKt.intercepted((PendingContinuation) payload);
                Result.Companion companion = Result.Companion;
                continuation.resumeWith(ResultKt.createFailure((Throwable) argument));
                return;
        }
    }

    /**
     * Shortcut for action 0; the binder is stored as argument and the metadata as payload, the
     * reverse of their order in this signature.
     */
    public DispatchRunnable(ServiceBinder binder, zzp metadata) {
        this.action = 0;
        this.argument = binder;
        this.payload = metadata;
    }
}
