/*
 * Stand-in for the platform's business exception (host platform, not served by any registry):
 * an error message meant for the user, which aborts the running operation.
 */
package kd.bos.exception;

public class KDBizException extends KDException {

    public KDBizException(String message) {
        super(message);
    }
}
