package com.cydavan.modules.agesignals.model;

/**
 * Outcome of one age-signal check: success (nothing stored before), notChanged or changed
 * (compared with the stored response), or failed with a message and no response.
 */
public final class AgeSignalsCheckResult<T> {
    private static final int SUCCESS = 0;
    private static final int NOT_CHANGED = 1;
    private static final int CHANGED = 2;
    private static final int FAILED = 3;

    private final int state;
    private final T signalResponse;
    private final String failedMsg;

    private AgeSignalsCheckResult(int state, T signalResponse, String failedMsg) {
        this.state = state;
        this.signalResponse = signalResponse;
        this.failedMsg = failedMsg;
    }

    public static <T> AgeSignalsCheckResult<T> success(T signalResponse) {
        return new AgeSignalsCheckResult<>(SUCCESS, signalResponse, null);
    }

    public static <T> AgeSignalsCheckResult<T> notChanged(T signalResponse) {
        return new AgeSignalsCheckResult<>(NOT_CHANGED, signalResponse, null);
    }

    public static <T> AgeSignalsCheckResult<T> changed(T signalResponse) {
        return new AgeSignalsCheckResult<>(CHANGED, signalResponse, null);
    }

    public static <T> AgeSignalsCheckResult<T> failed(String failedMsg) {
        return new AgeSignalsCheckResult<>(FAILED, null, failedMsg);
    }

    public boolean isSuccess() {
        return state == SUCCESS;
    }

    public boolean isNotChanged() {
        return state == NOT_CHANGED;
    }

    public boolean isChanged() {
        return state == CHANGED;
    }

    public boolean isFailed() {
        return state == FAILED;
    }

    public T getSignalResponse() {
        return signalResponse;
    }

    public String getFailedMsg() {
        return failedMsg;
    }
}
