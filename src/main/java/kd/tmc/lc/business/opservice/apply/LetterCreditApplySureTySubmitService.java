/*
 * Recomputes the deposit ratio of edit-card applications at submit time from the deposit total
 * already held by the linked letter of credit. process first collects the ids of the letters of
 * credit referenced by edit-card bills and reads their totalsuretymoney in one query. It then sets
 * promisrate on each edit-card bill whose guarantee text contains the deposit value and copies
 * that total onto the bill. Bills of other types are left untouched.
 */
package kd.tmc.lc.business.opservice.apply;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.property.DecimalProp;
import kd.bos.exception.KDException;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.tmc.fbp.business.opservice.AbstractTmcBizOppService;
import kd.tmc.fbp.common.constant.Constants;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.lc.common.enums.GuaranteeEnum;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;

public class LetterCreditApplySureTySubmitService extends AbstractTmcBizOppService {

    @Override
    public List<String> getSelector() {
        List<String> sic = super.getSelector();
        sic.add("biztype");
        sic.add("lettercredit");
        sic.add("guarantee");
        sic.add("amount");
        sic.add("amountscaleupper");
        sic.add("currency");
        sic.add("promisrate");
        sic.add("totalsuretymoney");
        sic.add("suretycur");
        sic.add("org");
        sic.add("applydate");
        return sic;
    }

    public void process(DynamicObject[] dataEntities) throws KDException {
        // 如果是edit_card,而且有保证金；需要重新计算一下保证金
        Set<Long> letterCreditIds = Arrays.stream(dataEntities).filter(
                o -> LetterBizTypeEnum.EDIT_CARD.getValue().equals(o.getString("biztype"))
                        && EmptyUtil.isNoEmpty(o.getDynamicObject("lettercredit"))
        ).map( o -> o.getDynamicObject("lettercredit").getLong("id")).collect(Collectors.toSet());

        Map<Long, BigDecimal> lettSuretyAmountMap = new HashMap<>();
        if(EmptyUtil.isNoEmpty(letterCreditIds)){
            DynamicObjectCollection lettBills = QueryServiceHelper.query("lc_lettercredit",
                    "id,totalsuretymoney",
                    new QFilter[]{new QFilter("id","in",letterCreditIds)});
            // The merge function keeps the later value if an id appears twice, which avoids the
            // duplicate-key exception that toMap would otherwise throw.
            lettSuretyAmountMap = lettBills.stream().collect(Collectors.toMap(o -> o.getLong("id"),
                    o -> o.getBigDecimal("totalsuretymoney"),(v1, v2) -> v2
            ));
        }
        for (DynamicObject applyBill : dataEntities) {
            String bizType = applyBill.getString("biztype");
            String guarantees = applyBill.getString("guarantee");
            DynamicObject letterCredit = applyBill.getDynamicObject("lettercredit");
            if (!EmptyUtil.isEmpty(letterCredit) && LetterBizTypeEnum.EDIT_CARD.getValue().equals(bizType) && guarantees.contains(GuaranteeEnum.DEPOSIT.getValue())){
                // 重新计算一下保证金，
                // 保证金比例 = （保证金总额  * 保证金汇率 * 100） / 金额
                BigDecimal suretyAmount = lettSuretyAmountMap.getOrDefault(letterCredit.getLong("id"), BigDecimal.ZERO);
                BigDecimal amount = LetterCreditHelper.getAmount(applyBill);
                IDataEntityProperty property = (IDataEntityProperty) applyBill.getDataEntityType().getProperties().get("promisrate");
                // 非小数字段时默认精度为6
                int scale = property instanceof DecimalProp ? ((DecimalProp) property).getScale() : 6;
                BigDecimal rate = LetterCreditHelper.getRate(applyBill);
                // Example: deposit 10000, rate 7.1, amount 710000 gives 10000 × 7.1 × 100 / 710000
                // = 10 at the field's scale, rounded half up.
                applyBill.set("promisrate", suretyAmount.multiply(rate)
                        .multiply(Constants.ONE_HUNDRED).divide(amount, scale, RoundingMode.HALF_UP));
                // The bill's deposit total is replaced with the letter of credit's, so ratio and
                // total come from the same figure.
                applyBill.set("totalsuretymoney", suretyAmount);
            }
        }
    }
}
