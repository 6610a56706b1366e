/*
 * Stand-in for the platform's operation result (host platform, not served by any registry).
 */
package kd.bos.entity.operate.result;

import java.util.ArrayList;
import java.util.List;

public class OperationResult {

    private boolean success = true;
    private String message;
    private final List<Object> successPkIds = new ArrayList<>();
    private final List<String> errors = new ArrayList<>();

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<Object> getSuccessPkIds() {
        return successPkIds;
    }

    /** Messages of the validators and of a failed service. */
    public List<String> getErrors() {
        return errors;
    }

    @Override
    public String toString() {
        return "success=" + success + ", successPkIds=" + successPkIds + ", message=" + message + ", errors=" + errors;
    }
}
