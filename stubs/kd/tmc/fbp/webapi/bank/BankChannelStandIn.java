/*
 * Stand-in for the bank-enterprise channel's far end: keeps the requests it gets and answers from
 * them. Each request sent is stored in t_eb_bankrequest (body as JSON). A request without a batch
 * seq id, or with a detail row lacking its detail seq id, is rejected ("TF"); any other is
 * accepted ("TS"). A query answers with the status stored for its batch seq id, or "NC" when the
 * batch was never received.
 */
package kd.tmc.fbp.webapi.bank;

import java.util.List;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.orm.DataStore;
import kd.tmc.fbp.webapi.ebentity.EBHeader;
import kd.tmc.fbp.webapi.ebentity.EBRequest;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequestBody;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequestDetail;

public class BankChannelStandIn {

    /** What the bank answers: a status ("TS", "TF" or "NC") and a message. */
    public static class Answer {
        private final String status;
        private final String message;

        public Answer(String status, String message) {
            this.status = status;
            this.message = message;
        }

        public String getStatus() {
            return status;
        }

        public String getMessage() {
            return message;
        }
    }

    private static void createTable() {
        DataStore.execute("CREATE TABLE IF NOT EXISTS t_eb_bankrequest (fbatchseqid VARCHAR(100),"
                + " fbiztype VARCHAR(100), fbody CLOB, fstatus VARCHAR(10))");
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Receives a request, stores it and answers whether it was accepted. */
    public static Answer send(EBRequest request) {
        createTable();
        EBHeader header = request.getHeader();
        String batchSeqId = header == null ? null : header.getBatchSeqId();
        String error = null;
        if (isBlank(batchSeqId)) {
            error = "batch seq id is missing";
        } else if (request.getBody() instanceof OpenCreditRequestBody) {
            List<OpenCreditRequestDetail> details = ((OpenCreditRequestBody) request.getBody()).getDetails();
            if (details != null) {
                for (OpenCreditRequestDetail detail : details) {
                    if (detail == null || isBlank(detail.getDetailSeqID())) {
                        error = "detail seq id is missing";
                        break;
                    }
                }
            }
        }
        String status = error == null ? "TS" : "TF";
        if (!isBlank(batchSeqId)) {
            DataStore.execute("DELETE FROM t_eb_bankrequest WHERE fbatchseqid = ?", batchSeqId);
        }
        DataStore.execute("INSERT INTO t_eb_bankrequest (fbatchseqid, fbiztype, fbody, fstatus) VALUES (?, ?, ?, ?)",
                batchSeqId, header == null ? null : header.getBizType(),
                SerializationUtils.toJsonString(request), status);
        return new Answer(status, error == null ? "submitted" : error);
    }

    /** Answers a status query with the stored status of the queried batch, or "NC" if unknown. */
    public static Answer query(EBRequest request) {
        createTable();
        String batchSeqId = request.getHeader() == null ? null : request.getHeader().getBatchSeqId();
        if (isBlank(batchSeqId)) {
            return new Answer("NC", "batch seq id is missing");
        }
        List<Object[]> rows = DataStore.select("SELECT fstatus FROM t_eb_bankrequest WHERE fbatchseqid = ?", batchSeqId);
        if (rows.isEmpty()) {
            return new Answer("NC", "unknown batch " + batchSeqId);
        }
        return new Answer(String.valueOf(rows.get(0)[0]).trim(), "found");
    }
}
