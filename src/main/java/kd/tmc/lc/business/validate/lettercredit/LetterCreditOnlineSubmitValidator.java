/*
 * Runs only for letter credit bills whose trade channel is online, and checks the fields that an
 * online submission needs. For each such bill, validate first calls validateDynMustInput, which
 * gathers every empty field from the getMustInputProps map into one combined message. It then runs
 * its own checks: negotiation must be switched on, the expiry place and latest shipment date must
 * be present, and the latest shipment date must not be after the validity date.
 * validateContractEntry checks the contract entry last. Each failed check adds its own error, so
 * one bill can collect several messages.
 */
package kd.tmc.lc.business.validate.lettercredit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.exception.KDBizException;
import kd.tmc.fbp.business.validate.AbstractTmcBizOppValidator;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.TradeChannelEnum;

/**
 * @description: 信用证银企直联提交校验器
 *
 */
public class LetterCreditOnlineSubmitValidator extends AbstractTmcBizOppValidator {

    /**
     * Adds the header fields and the contract entry columns that validate and
     * validateContractEntry read, on top of whatever the parent selector already loads.
     */
    @Override
    public List<String> getSelector() {
        List<String> selectors = super.getSelector();
        selectors.add("tradechannel");
        selectors.add("isnegotiating");
        selectors.add("validaddress");
        selectors.add("lastdate");
        selectors.add("validdate");
        selectors.add("entrys");
        selectors.add("contractnum");
        selectors.add("contractcurrency");
        selectors.add("contractamount");
        return selectors;
    }

    @Override
    public void validate(ExtendedDataEntity[] dataEntity) throws KDBizException {
        for (ExtendedDataEntity data : dataEntity) {
            DynamicObject lcBill = data.getDataEntity();
            // Bills on any other trade channel are skipped entirely, so none of the checks below
            // apply to them.
            if (!TradeChannelEnum.ONLINE.getValue().equals(lcBill.getString("tradechannel"))) {
                continue;
            }
            // validaddress and lastdate are also in the must-input map, so an empty one is named
            // in the combined message and reported again by its own check below.
            validateDynMustInput(data, lcBill);

            if (!lcBill.getBoolean("isnegotiating")) {
                String msg = ResManager.loadKDString("交易渠道为银企直联时，议付必须是开启状态。", "LetterCreditOnlineSubmitValidator_1", "tmc-lc-business");
                this.addErrorMessage(data, msg);
            }
            if (EmptyUtil.isEmpty(lcBill.getString("validaddress"))) {
                String msg = ResManager.loadKDString("交易渠道为银企直联时，到期地点不能为空。", "LetterCreditOnlineSubmitValidator_2", "tmc-lc-business");
                this.addErrorMessage(data, msg);
            }
            Date lastDate = lcBill.getDate("lastdate");
            if (EmptyUtil.isEmpty(lastDate)) {
                String msg = ResManager.loadKDString("交易渠道为银企直联时，最迟装期不能为空。", "LetterCreditOnlineSubmitValidator_3", "tmc-lc-business");
                this.addErrorMessage(data, msg);
            }
            Date validDate = lcBill.getDate("validdate");
            // The order check runs only when both dates are present, so a missing date never adds
            // an ordering error. For example, a lastdate one day after validdate fails, while
            // equal dates pass because compareTo returns 0.
            if (!EmptyUtil.isAnyoneEmpty(lastDate, validDate) && lastDate.compareTo(validDate) > 0) {
                String msg = ResManager.loadKDString("最迟装期应早于或等于有效期。", "LetterCreditOnlineSubmitValidator_4", "tmc-lc-business");
                this.addErrorMessage(data, msg);
            }
            // 合同信息分录不能为空，首行的合同号、合同币种和合同金额不能为空
            validateContractEntry(data, lcBill);
        }
    }

    /**
     * An empty or missing entry collection gives one error. Otherwise only row 0 is inspected, so
     * rows after the first are never checked here.
     */
    private void validateContractEntry(ExtendedDataEntity data, DynamicObject lcBill) {
        DynamicObjectCollection entry = lcBill.getDynamicObjectCollection("entrys");
        if (EmptyUtil.isEmpty(entry)) {
            String msg = ResManager.loadKDString("交易渠道为银企直联时，合同信息分录不能为空。", "LetterCreditOnlineSubmitValidator_5", "tmc-lc-business");
            this.addErrorMessage(data, msg);
        } else {
            DynamicObject row = entry.get(0);
            // A single message covers all three columns, so it does not say which of contract
            // number, currency or amount is empty.
            if (EmptyUtil.isAnyoneEmpty(row.getString("contractnum"),
                    row.getDynamicObject("contractcurrency"), row.getBigDecimal("contractamount"))) {
                String msg = ResManager.loadKDString("交易渠道为银企直联时，合同信息分录的合同号、合同币种和合同金额不能为空。", "LetterCreditOnlineSubmitValidator_6", "tmc-lc-business");
                this.addErrorMessage(data, msg);
            }
        }
    }

    /**
     * 校验必录项，未填写的字段名汇总成一条提示。
     */
    private void validateDynMustInput(ExtendedDataEntity data, DynamicObject lcBill) {
        // A new map is built on each call. Because it is a LinkedHashMap, the missing labels
        // appear in the order they were inserted in getMustInputProps.
        Map<String, String> props = getMustInputProps();
        List<String> msgList = new ArrayList<>(props.size());
        // 这些字段按字符串取值后判空
        List<String> stringPropList = Arrays.asList("benefitaddress", "validaddress", "cargodesc",
                "tradeterms");
        for (Map.Entry<String, String> propEntry : props.entrySet()) {
            String propName = propEntry.getKey();
            Object propValue = lcBill.get(propName);
            // Keys in stringPropList are re-read through getString before the emptiness test,
            // replacing the raw object from get. All other keys are tested on the value get returns.
            if (stringPropList.contains(propName)) {
                propValue = lcBill.getString(propName);
            }
            if (EmptyUtil.isNoEmpty(propValue)) {
                continue;
            }
            msgList.add(propEntry.getValue());
        }
        // Nothing is added when every field is filled. Otherwise the labels are joined with
        // commas, for example if days and feepayer are both empty, their two labels appear in that
        // order inside one message.
        if (EmptyUtil.isNoEmpty(msgList)) {
            String msg = ResManager.loadKDString("请按要求填写“%s”。", "LetterCreditOnlineSubmitValidator_7", "tmc-lc-business", String.join(",", msgList));
            this.addErrorMessage(data, msg);
        }
    }

    /**
     * Maps each required field key to its localized label, and each label already carries its own
     * quotation marks. Ten entries are added, which fits the initial capacity of 16 without
     * resizing.
     */
    private Map<String, String> getMustInputProps() {
        Map<String, String> propMap = new LinkedHashMap<>(16);
        propMap.put("validdate", ResManager.loadKDString("“有效期”", "LetterCreditOnlineSubmitValidator_11", "tmc-lc-business"));
        propMap.put("benefitaddress", ResManager.loadKDString("“受益人地址”", "LetterCreditOnlineSubmitValidator_12", "tmc-lc-business"));
        propMap.put("days", ResManager.loadKDString("“交单天数”", "LetterCreditOnlineSubmitValidator_13", "tmc-lc-business"));
        propMap.put("validaddress", ResManager.loadKDString("“到期地点”", "LetterCreditOnlineSubmitValidator_14", "tmc-lc-business"));
        propMap.put("lastdate", ResManager.loadKDString("“最迟装期”", "LetterCreditOnlineSubmitValidator_15", "tmc-lc-business"));
        propMap.put("cargodesc", ResManager.loadKDString("“货物描述”", "LetterCreditOnlineSubmitValidator_16", "tmc-lc-business"));
        propMap.put("paymenttype", ResManager.loadKDString("“付款类型”", "LetterCreditOnlineSubmitValidator_17", "tmc-lc-business"));
        propMap.put("tradeterms", ResManager.loadKDString("“贸易术语”", "LetterCreditOnlineSubmitValidator_18", "tmc-lc-business"));
        propMap.put("feepayer", ResManager.loadKDString("“手续费承担”", "LetterCreditOnlineSubmitValidator_19", "tmc-lc-business"));
        propMap.put("bizcontactinfo", ResManager.loadKDString("“业务联系方式”", "LetterCreditOnlineSubmitValidator_20", "tmc-lc-business"));
        return propMap;
    }
}
