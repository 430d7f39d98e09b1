/*
 * Predefined login result codes with messages, compared by both fields so statuses with equal
 * codes but different messages are not equal.
 */
package app.login;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ResultStatus {
    /**
     * EMPTY_DATA and INTERNAL_ERROR_02 share code 106, so the code alone can't tell them apart;
     * equals also checks the message.
     */
    public static final ResultStatus EMPTY_DATA = new ResultStatus(106, "E-emptyDataCome");
    public static final ResultStatus FAILED = new ResultStatus(104, "E-failed");
    public static final ResultStatus FAILURE_401 = new ResultStatus(401, "F-FAILED");
    public static final ResultStatus INTERNAL_ERROR_01 = new ResultStatus(105, "E-internalError01");
    public static final ResultStatus INTERNAL_ERROR_02 = new ResultStatus(106, "E-internalError02");
    public static final ResultStatus INVALID_CODE = new ResultStatus(103, "E-invalidCode");
    public static final ResultStatus INVALID_DATA = new ResultStatus(102, "E-invalidData");
    public static final ResultStatus SUCCESS = new ResultStatus(0, "");
    public final int statusCode;
    public final String statusMessage;

    public ResultStatus(int statusCode, @NonNull String statusMessage) {
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
    }

    @Override
    public final boolean equals(Object obj) {
        if (!(obj instanceof ResultStatus)) {
            return false;
        }
        ResultStatus other = (ResultStatus) obj;
        // Two separately built instances with the same code and message are equal, so callers can
        // compare with equals rather than identity.
        return this.statusCode == other.statusCode
                && Objects.equals(this.statusMessage, other.statusMessage);
    }

    @Override
    @NonNull
    public final String toString() {
        // SUCCESS, for example, prints as ResultStatus { statusCode: 0, statusMessage:  } because
        // its message is empty.
        StringBuilder sb = new StringBuilder();
        sb.append(ResultStatus.class.getSimpleName());
        sb.append(" { statusCode: ");
        sb.append(this.statusCode);
        sb.append(", statusMessage: ");
        return sb.append(this.statusMessage).append(" }").toString();
    }
}
