// Stand-in for LevelPlay's init callback (com.unity3d.mediation.LevelPlayInitListener).
package com.unity3d.mediation;

public interface LevelPlayInitListener {
    void onInitFailed(LevelPlayInitError error);

    void onInitSuccess(LevelPlayConfiguration configuration);
}
