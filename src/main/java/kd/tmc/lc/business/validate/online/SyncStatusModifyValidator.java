/*
 * Runs the shared bank-status sync check against records of the lc_bizapply form.
 */
package kd.tmc.lc.business.validate.online;

public class SyncStatusModifyValidator extends AbstractSyncStatusValidator {

    @Override
    protected String getFormId() {
        return "lc_bizapply";
    }

}
