/*
 * Reports whether sign-in can run and signs the current account out. resolveState checks
 * availability once and caches the outcome in a static state shared by all instances. signOut
 * reads that state to choose between a result that is already complete and a request through the
 * API client, then turns the pending result into a Task.
 */
package signin;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;
import com.google.android.gms.common.api.internal.s_2;
import com.google.android.gms.common.api.internal.t_2;
import com.google.android.gms.common.internal.a0_2;
import com.google.android.gms.common.internal.b0_2;
import com.google.android.gms.common.internal.k_2;
import com.google.android.gms.common.internal.l_2;
import com.google.android.gms.common.util.VisibleForTesting;
import com.google.android.gms.dynamite.DynamiteModule;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import k7.h_2;
import k7.i_2;

/**
 * Client which manages Google sign in.
 */
public final class GoogleSignInClient
    extends com.google.android.gms.common.api.e_2<GoogleSignInOptions> {
  /** Resolved sign-in availability state. */
  @VisibleForTesting
  public static int state = StateValues.STATE_UNKNOWN;
  /** Converts a sign-in result to its account. */
  public static final ResultConverter
      CONVERTER  = new ResultConverter();

  public GoogleSignInClient(Activity activity,
                            com.google.android.gms.common.api.a_2 api,
                            com.google.android.gms.common.api.a_2.d_2 options,
                            s_2 settings) {
    super(activity, api, options, settings);
  }

  public GoogleSignInClient(Context context,
                            com.google.android.gms.common.api.a_2 api,
                            com.google.android.gms.common.api.a_2.d_2 options,
                            s_2 settings) {
    super(context, api, options, settings);
  }

  /** Blocking call to resolve and cache the state and then return it. */
  public final synchronized int resolveState() {
    // Only a call that finds state still STATE_UNKNOWN runs the checks; later calls return the
    // cached value directly.
    if (state == StateValues.STATE_UNKNOWN) {
      final Context context = getApplicationContext();

      m7.d_2 availability =
          m7.c_2.d;
      int isGooglePlayServicesAvailable = availability
          .c(context, 12451000);
      if (isGooglePlayServicesAvailable == 0) {
        state = StateValues.STATE_AVAILABLE;
      } else {
        boolean base =
            availability.b(context, null, isGooglePlayServicesAvailable)
                == null;
        // The fallback module is only checked when no resolution is offered
        if (base && DynamiteModule.a(context, "com.google.android.gms.auth.api.fallback")
                != 0) {
          state = StateValues.STATE_FORWARDING;
        } else {
          // Reached when the availability code is nonzero and either b returns non-null or the
          // module lookup returns 0.
          state = StateValues.STATE_PLAY_SERVICES;
        }
      }
    }
    return state;
  }

  /**
   * Signs out the current account.
   */
  public final Task<Void> signOut() {
    final com.google.android.gms.common.api.f_2 client = this.asGoogleApiClient();
    Context context = getApplicationContext();
    // Calling resolveState here means signing out can be the first thing that triggers the
    // availability check.
    boolean shortCircuit = resolveState() == StateValues.STATE_FORWARDING;
    h_2.a.a("Signing out");
    h_2.b(context);
    BasePendingResult pendingResult;
    // In the forwarding case no request goes through the client; a t_2 result is built and given
    // Status.e, so it is already set before the listener below is attached.
    if (shortCircuit) {
      Status status = Status.e;
      l_2.i(status, "Result must not be null");
      pendingResult = new t_2(client);
      pendingResult.setResult(status);
    } else {
      pendingResult = client.b(new i_2(client));
    }

    final b0_2 converter = new b0_2();
    TaskCompletionSource<Void> source = new TaskCompletionSource<>();
    // Callers' Task is completed through this listener, which receives the pending result, the
    // completion source and the converter.
    pendingResult.addStatusListener(new a0_2(pendingResult, source, converter));
    return source.getTask();
  }

  /**
   * Converts result.
   */
  public static final class ResultConverter implements k_2 {
    @Override
    public final Object a(final com.google.android.gms.common.api.k_2 result) {
      // Any result that is not a SignInResult throws ClassCastException, and the returned account
      // may be null.
      return ((SignInResult) result).account;
    }
  }

  /**
   * Possible resolved states.
   */
  @VisibleForTesting
  public static final class StateValues {
    /**
     * The values run from 1 to 4, and state starts at STATE_UNKNOWN; STATES lists all four in that
     * order.
     */
    private static final int STATE_UNKNOWN = 1;
    private static final int STATE_PLAY_SERVICES = 2;
    private static final int STATE_FORWARDING = 3;
    private static final int STATE_AVAILABLE = 4;

    public static final int[] STATES =
        new int[]{STATE_UNKNOWN, STATE_PLAY_SERVICES, STATE_FORWARDING, STATE_AVAILABLE};
  }
}
