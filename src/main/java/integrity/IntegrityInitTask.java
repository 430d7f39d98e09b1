/*
 * Turns the integrity feature on and sets its sample flag from the FBSDKFeatureIntegritySample
 * gatekeeper for the current application id, defaulting to false. Each of the two levels is
 * skipped if CrashGuard already marks its class as crashing. Any throwable is recorded against
 * that class instead of propagating.
 */
package integrity;

import com.facebook.internal.FetchedAppGateKeepersManager;

import crash.CrashGuard;
import integrityfeature.IntegrityFeatureState;
import settings.AppIdProvider;

public final class IntegrityInitTask implements Runnable {

	@Override
	public void run()
	{
		if (!CrashGuard.isCrashing(IntegrityGuard.class)) {
			try {
				IntegrityFeatureState state = IntegrityFeatureState.INSTANCE;
				if (!CrashGuard.isCrashing(IntegrityFeatureState.class)) {
					try {
						// Set before the gatekeeper lookup, so it stays true even if that lookup
						// throws.
						IntegrityFeatureState.enabled = true;
						FetchedAppGateKeepersManager gateKeepers = FetchedAppGateKeepersManager.INSTANCE;
						IntegrityFeatureState.sampleEnabled = FetchedAppGateKeepersManager.getGateKeeperForKey("FBSDKFeatureIntegritySample", AppIdProvider.getApplicationId(), false);
					} catch (Throwable t) {
						CrashGuard.recordCrash(IntegrityFeatureState.class, t);
					}
				}
			} catch (Throwable t) {
				CrashGuard.recordCrash(IntegrityGuard.class, t);
			}
		}
	}
}
