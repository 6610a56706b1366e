/*
 * Points the shared bank-status sync check at the lc_lettercredit form for its id and status
 * query.
 */
package kd.tmc.lc.business.validate.online;

/**
 * @Description 开证处理同步银企状态
 */
public class SyncStatusOpenValidator extends AbstractSyncStatusValidator {

    @Override
    protected String getFormId() {
        return "lc_lettercredit";
    }
}
