/*
 * Closes letters of credit. Every bill gets the DONE_CLOSE credit status. Bills other than
 * lc_receipt are also flagged closed, have any linked credit limit returned, and have their surety
 * status and guarantee use updated. Then all bills are saved together.
 */
package kd.tmc.lc.business.opservice.lettercredit;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.exception.KDException;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.helper.CreditLimitServiceHelper;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class LetterCreditAutoCloseService extends AbstractTmcBizOppService {

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("isclosed");
        sic.add("creditstatus");
        sic.add("creditlimit");
        sic.add("amount");
        return sic;
    }

    @Override
    public void process(DynamicObject[] letterCredits) throws KDException {
        for (DynamicObject letterCredit : letterCredits) {
            letterCredit.set("creditstatus", LetterCreditStatusEnum.DONE_CLOSE.getValue());
            // Receipt bills only get the status change. The isclosed flag, limit return and surety
            // and guarantee updates apply to every other bill type.
            if (!"lc_receipt".equals(letterCredit.getDynamicObjectType().getName())) {
                letterCredit.set("isclosed", true);
                if (EmptyUtil.isNoEmpty(letterCredit.getDynamicObject("creditlimit"))) {
                    // The bill is passed as both the source and the target of the return, with its
                    // own primary key and the current time.
                    CreditLimitServiceHelper.returnCreditLimit(letterCredit, letterCredit, false, BigDecimal.ONE, (Long) letterCredit.getPkValue(), true, new Date());
                }
                LetterCreditHelper.updateSuretyStatus(letterCredit, LetterCreditStatusEnum.DONE_CLOSE.getValue());
                LetterCreditHelper.updateGuaranteeUse(letterCredit, true);
            }
        }
        SaveServiceHelper.save(letterCredits);
    }
}
