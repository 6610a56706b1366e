// Stand-in for the treasury base's bank-service result bean: status code and error text for one committed bill.
package kd.tmc.fbp.service.ebservice.bean;

import java.io.Serializable;

import kd.tmc.fbp.service.ebservice.data.EBResultStatusCode;

public class SyncStatusResult implements Serializable {
    private static final long serialVersionUID = 1L;

    private EBResultStatusCode statusCode;
    private String errMsg;

    public EBResultStatusCode getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(EBResultStatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public String getErrMsg() {
        return errMsg;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
