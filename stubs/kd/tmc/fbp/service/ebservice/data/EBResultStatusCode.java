// Stand-in for the treasury base's bank-service result code: outcome of one bill sent to the bank service.
package kd.tmc.fbp.service.ebservice.data;

public enum EBResultStatusCode {
    SUCCESS,
    ERROR,
    ROLLBACK
}
