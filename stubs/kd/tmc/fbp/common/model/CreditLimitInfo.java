// Stand-in for the treasury base's credit-limit info: names the bill whose credit-limit use is cancelled, and carries the result message.
package kd.tmc.fbp.common.model;

import java.io.Serializable;

public class CreditLimitInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private Long id;
    private String entityName;
    private boolean preOccupy;
    private boolean returnCancel;
    private String message;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getEntityName() {
        return entityName;
    }

    public void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    public boolean isPreOccupy() {
        return preOccupy;
    }

    public void setPreOccupy(boolean preOccupy) {
        this.preOccupy = preOccupy;
    }

    public boolean isReturnCancel() {
        return returnCancel;
    }

    public void setReturnCancel(boolean returnCancel) {
        this.returnCancel = returnCancel;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
