// Stand-in for the treasury base's bank-service message header: business type, subtype and operator of a request.
package kd.tmc.fbp.webapi.ebentity;

import java.io.Serializable;

public class EBHeader implements Serializable {
    private static final long serialVersionUID = 1L;

    private String bizType;
    private String subBizType;
    private String operatorId;

    public String getBizType() {
        return bizType;
    }

    public void setBizType(String bizType) {
        this.bizType = bizType;
    }

    public String getSubBizType() {
        return subBizType;
    }

    public void setSubBizType(String subBizType) {
        this.subBizType = subBizType;
    }

    public String getOperatorId() {
        return operatorId;
    }

    public void setOperatorId(String operatorId) {
        this.operatorId = operatorId;
    }
}
