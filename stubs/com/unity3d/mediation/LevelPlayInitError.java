// Stand-in for LevelPlay's init error (com.unity3d.mediation.LevelPlayInitError): a code and a message.
package com.unity3d.mediation;

public final class LevelPlayInitError {
    private final int errorCode;
    private final String errorMessage;

    public LevelPlayInitError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
