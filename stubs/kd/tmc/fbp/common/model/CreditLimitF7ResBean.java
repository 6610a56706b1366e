// Stand-in for the treasury base's credit-limit check result: whether the check passed and its message.
package kd.tmc.fbp.common.model;

import java.io.Serializable;

public class CreditLimitF7ResBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private boolean success;
    private String msg;

    public boolean getSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
