// Stand-in for the treasury base's letter-of-credit request body: batch ids, record count, total amount and detail rows.
package kd.tmc.fbp.webapi.ebentity.biz.lettercredit;

import java.io.Serializable;
import java.util.List;

public class OpenCreditRequestBody implements Serializable {
    private static final long serialVersionUID = 1L;

    private String batchSeqID;
    private String batchBizNo;
    private int totalCount;
    private String totalAmount;
    private List<OpenCreditRequestDetail> details;

    public String getBatchSeqID() {
        return batchSeqID;
    }

    public void setBatchSeqID(String batchSeqID) {
        this.batchSeqID = batchSeqID;
    }

    public String getBatchBizNo() {
        return batchBizNo;
    }

    public void setBatchBizNo(String batchBizNo) {
        this.batchBizNo = batchBizNo;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public String getTotalAmount() {
        return totalAmount;
    }

    public void setTotalAmount(String totalAmount) {
        this.totalAmount = totalAmount;
    }

    public List<OpenCreditRequestDetail> getDetails() {
        return details;
    }

    public void setDetails(List<OpenCreditRequestDetail> details) {
        this.details = details;
    }
}
