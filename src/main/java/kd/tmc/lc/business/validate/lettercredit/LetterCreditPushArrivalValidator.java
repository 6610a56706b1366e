/*
 * Decides whether an arrival bill may be generated from a letter credit. It checks the bill and
 * credit status, the organization parameter that reserves generation for the collection and
 * presentation path when the beneficiary is an organization, and whether the amount has already
 * fully arrived. The last check first looks at notarramount, then sums the amounts of the arrival
 * bills traced downstream through the BOTP tracker.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.botp.BFTrackerServiceHelper;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.enums.BillStatusEnum;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.lc.common.enums.LetterCreditStatusEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

/**
 * @description: 信用证生成到单前校验插件，只有已审核&已登记状态才能生成到单；受益人为组织时受组织参数控制，已全部到单的不能再生成到单
 *
 */
public class LetterCreditPushArrivalValidator extends AbstractTmcBizOppValidator {

    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("billstatus");
        selectors.add("benefitertype");
        selectors.add("org");
        selectors.add("creditstatus");
        selectors.add("amount");
        selectors.add("currency");
        selectors.add("amountscaleupper");
        selectors.add("notarramount");
        selectors.add("bebankstatus");
        return selectors;
    }

    @Override
    public void validate(ExtendedDataEntity[] extendedDataEntities) throws KDBizException {
        for (ExtendedDataEntity dataEntity : extendedDataEntities) {
            DynamicObject letterCredit = dataEntity.getDataEntity();
            String billStatus = letterCredit.getString("billstatus");
            String creditStatus = letterCredit.getString("creditstatus");
            // Fails if either status is wrong, so an audited but unregistered credit is rejected
            // too. Later checks still run after this error.
            if (!BillStatusEnum.AUDIT.getValue().equals(billStatus) || !LetterCreditStatusEnum.DONE_REGISTER.getValue().equals(creditStatus)) {
                String msg = ResManager.loadKDString("只有已审核&已登记状态的信用证才能生成到单。", "LetterCreditPushArrivalValidator_1", "tmc-lc-business");
                this.addErrorMessage(dataEntity, msg);
            }

            // 受益人为组织且启用了收证交单参数时，只能由收证交单生成到单
            String benefitType = letterCredit.getString("benefitertype");
            // Reads the org id without a null check, so the org field must be set on every bill
            // passed in.
            Long orgId = letterCredit.getDynamicObject("org").getLong("id");
            // Reads the boolean parameter reccomppresent from the LC application for this org.
            boolean recCompPresent = TmcParameterHelper.getAppBoolParameter(TmcAppEnum.LC.getId(), orgId,
                    "reccomppresent");

            // Only an organization beneficiary, identified by the value bos_org, is blocked by
            // this parameter. Other beneficiary types ignore it.
            if ("bos_org".equals(benefitType) && recCompPresent) {
                String msg = ResManager.loadKDString("只能收证交单生成到单。", "LetterCreditPushArrivalValidator_0", "tmc-lc-business");
                this.addErrorMessage(dataEntity, msg);
            }


            BigDecimal notArrAmount = letterCredit.getBigDecimal("notarramount");
            // A null or zero remaining amount counts as fully arrived. The continue then skips the
            // tracker query for this bill, so it never gets a second "fully arrived" error.
            if (notArrAmount == null || notArrAmount.compareTo(Constants.ZERO) == 0) {
                String msg = ResManager.loadKDString("信用证已经全部到单。", "LetterCreditPushArrivalValidator_2", "tmc-lc-business");
                this.addErrorMessage(dataEntity, msg);
                continue;
            }
            //查询信用证下游单据追踪
            Long letterCreditId = letterCredit.getLong("id");
            // Asks the tracker for every downstream bill created from this letter credit, keyed by
            // target entity name. Only the lc_arrival set is used, and a null set means no arrival
            // exists yet, so the sum check is skipped.
            Map<String, HashSet<Long>> targetBills = BFTrackerServiceHelper.findTargetBills("lc_lettercredit",
                    new Long[]{letterCreditId});
            HashSet<Long> targetEntityIds = targetBills.get("lc_arrival");
            if (targetEntityIds != null) {
                BigDecimal arrivalSum = Constants.ZERO;
                QFilter qFilter = new QFilter("id", "in", targetEntityIds);
                // Loads only the arrivalamount column for the traced arrival ids.
                DynamicObjectCollection arrivalList = QueryServiceHelper.query("lc_arrival", "arrivalamount", qFilter.toArray());
                for (DynamicObject arrival : arrivalList) {
                    arrivalSum = arrivalSum.add(arrival.getBigDecimal("arrivalamount"));
                }
                // The sum is compared with LetterCreditHelper.getAmount. For example, arrivals of
                // 300 and 700 against an amount of 1000 give 1000 >= 1000, so the error is added.
                if (arrivalSum.compareTo(LetterCreditHelper.getAmount(letterCredit)) >= 0) {
                    String msg = ResManager.loadKDString("信用证已经全部到单。", "LetterCreditPushArrivalValidator_2", "tmc-lc-business");
                    this.addErrorMessage(dataEntity, msg);
                }
            }

        }
    }
}
