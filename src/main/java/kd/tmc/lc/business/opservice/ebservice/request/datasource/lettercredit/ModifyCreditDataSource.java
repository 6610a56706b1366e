/*
 * Builds the bank request for amending a letter of credit from an amendment application record.
 * getDetail loads the stored letter of credit bill and clones it, then copies the application's
 * fields onto the clone and diffs the original against the clone. It fills one
 * OpenCreditRequestDetail with header fields that are always sent, plus only the fields that
 * actually changed. The account, currency and batch id come from the application and its
 * direct-connection setting. No status-update body or extra data is supplied, and an application
 * that changes nothing is rejected with an exception.
 */
package kd.tmc.lc.business.opservice.ebservice.request.datasource.lettercredit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.orm.util.CollectionUtils;
import kd.tmc.fbp.common.helper.DynamicObjectCompareHelper;
import kd.tmc.fbp.common.helper.TmcDataServiceHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequestDetail;
import kd.tmc.fbp.webapi.ebentity.biz.paystatus.PayStatusBody;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.IEBRequestDataSource;
import kd.tmc.lc.common.enums.LetterBizTypeEnum;
import kd.tmc.lc.common.helper.LetterCreditHelper;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

/**
 * Wraps a single application object for every call; each method reads it again, so nothing is
 * cached between calls.
 */
public class ModifyCreditDataSource implements IEBRequestDataSource {

    /**
     * The amendment application; every getter and the whole of getDetail read from it, and it is
     * never reassigned.
     */
    private final DynamicObject lcApply;

    public ModifyCreditDataSource(DynamicObject lcApply) {
        this.lcApply = lcApply;
    }

    @Override
    public PayStatusBody getUpdateBody() {
        // 不需要
        return null;
    }

    @Override
    public String getAcctNo() {
        // Returns the number of the direct-connection setting's default account, or an empty
        // string when either the setting or its account is missing.
        DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSet(lcApply);
        return Optional.ofNullable(directConnSet)
                .map(r -> r.getDynamicObject("defaultaccount"))
                .map(r -> r.getString("number")).orElse("");
    }

    @Override
    public String getCurrency() {
        // Returns the number of the application's currency, or an empty string when no currency is
        // set.
        return Optional.ofNullable(lcApply.getDynamicObject("currency")).map(r -> r.getString("number")).orElse("");
    }

    @Override
    public String getBatchSeqId() {
        // Passes the EDIT_CARD business type so that the batch id belongs to the amendment
        // operation rather than to other letter of credit operations.
        return OnlineServiceHelper.getLcCommitBatchSeqId(lcApply, LetterBizTypeEnum.EDIT_CARD.getValue());
    }

    @Override
    public String getBatchBizNo() {
        // The value is the current millisecond time and is computed again on each call; getDetail
        // uses its own timestamp for the detail number, so the two need not match.
        return String.valueOf(System.currentTimeMillis());
    }

    @Override
    public String getExtData() {
        return null;
    }

    @Override
    public List<OpenCreditRequestDetail> getDetail() {
        List<OpenCreditRequestDetail> details = new ArrayList<>();
        OpenCreditRequestDetail detail = new OpenCreditRequestDetail();
        // Loads the persisted letter of credit bill that the application points to; this record
        // stays untouched and serves as the "before" side of the comparison.
        DynamicObject dbLcBill = TmcDataServiceHelper.loadSingle(lcApply.getLong("lettercredit.id"), "lc_lettercredit");
        // Changes go onto a clone, so dbLcBill keeps the original values and newOne becomes the
        // "after" side.
        DynamicObject newOne = TmcDataServiceHelper.clone(dbLcBill);
        // 将改证申请的字段覆盖到开证处理单副本上（排除不保存的字段）
        for (IDataEntityProperty property : lcApply.getDataEntityType().getProperties()) {
            String prop = property.getName();
            // A property is copied only if the bill type also has it, it is not in
            // NO_SAVE_PROPERTYS, its name does not end in "_id", and it is not entry_gcontract.
            // Properties skipped here can never show up in the diff.
            if (newOne.getDataEntityType().getProperties().containsKey(prop)
                    && !Arrays.asList(LetterCreditHelper.NO_SAVE_PROPERTYS).contains(prop)
                    && !prop.endsWith("_id") && !"entry_gcontract".equals(prop)) {
                newOne.set(prop, lcApply.get(prop));
            }
        }
        Map<String, Object> lastDataMap = DynamicObjectCompareHelper.dynamicObj2Map(dbLcBill);
        Map<String, Object> nextDataMap = DynamicObjectCompareHelper.dynamicObj2Map(newOne);
        // Each key is a changed field name. As the amount case reads it, index 0 of the value list
        // holds the old value and index 1 holds the new one.
        Map<String, List<Object>> difMap = DynamicObjectCompareHelper.entriesDiffering(lastDataMap, nextDataMap);
        // If nothing differs, the method throws here, so no request is ever built for an empty
        // amendment.
        if (CollectionUtils.isEmpty(difMap)) {
            throw new KDBizException(ResManager.loadKDString("改证申请内容与原开证处理单无差异，请检查。", "ModifyCreditDataSource_2", "tmc-lc-business", new Object[0]));
        }
        // detailSeqId 编号
        detail.setDetailSeqID(lcApply.getPkValue().toString());
        // 请求编号  当前时间
        detail.setDetailBizNo(String.valueOf(System.currentTimeMillis()));
        // 申请人统一社会信用代码
        detail.setApplicantCreditNum(lcApply.getDynamicObject("org").getString("uniformsocialcreditcode"));
        // 信用证编号
        detail.setCreditNo(lcApply.getString("lettercredit.number"));
        // 币种
        String currNum = Optional.ofNullable(lcApply.getDynamicObject("currency"))
                .map(r -> r.getString("number")).orElse("");
        detail.setCurrency(currNum);
        // 信用证金额
        detail.setAmount(exchangeAmountScale(lcApply.getBigDecimal("amount")));
        // 收费账号和收费币种
        String feeAcctNo = Optional.ofNullable(dbLcBill.getDynamicObject("lfeeacctbank"))
                .map(r -> r.getString("number")).orElse("");
        // The fee account and its currency are always taken from the original bill, not from the
        // application.
        detail.setCharAccNo(feeAcctNo);
        String currencyNum = Optional.ofNullable(dbLcBill.getDynamicObject("currency"))
                .map(r -> r.getString("number")).orElse("");
        String charCurrency = currencyNum;
        // The charge currency falls back to the bill's currency. When a fee account exists, its
        // default currency is used instead, or an empty string if that account has none.
        if (EmptyUtil.isNoEmpty(feeAcctNo)) {
            charCurrency = Optional.ofNullable(dbLcBill.getDynamicObject("lfeeacctbank"))
                    .map(r -> r.getDynamicObject("defaultcurrency"))
                    .map(r -> r.getString("number")).orElse("");
        }
        detail.setCharCurrency(charCurrency);
        // 申请人名称
        String applicantName = Optional.ofNullable(lcApply.getDynamicObject("org"))
                .map(r -> r.getString("name")).orElse("");
        // 建设银行拼音【英文】
        if (OnlineServiceHelper.CCB_BANKTYPE.equals(this.getBankTypeId())) {
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSet(lcApply);
            applicantName = Optional.ofNullable(directConnSet)
                    .map(r -> r.getDynamicObject("defaultaccount"))
                    .map(r -> r.getString("englishname")).orElse("");
        }
        detail.setApplicantName(applicantName);
        // 经办人姓名
        String oprName = Optional.ofNullable(lcApply.getDynamicObject("bizcontactor"))
                .map(r -> r.getString("name")).orElse("");
        // 建设银行拼音【英文】
        if (OnlineServiceHelper.CCB_BANKTYPE.equals(this.getBankTypeId())) {
            // For the same bank type, the contact's full pinyin replaces the contact's name.
            oprName = Optional.ofNullable(lcApply.getDynamicObject("bizcontactor"))
                    .map(r -> r.getString("fullpinyin")).orElse("");
        }
        detail.setOprNm(oprName);
        // 经办人联系方式
        detail.setOprTel(lcApply.getString("bizcontactinfo"));
        // Only the field names listed in the switch below set anything on the detail. Any other
        // changed field falls to default and is not sent.
        for(Map.Entry<String, List<Object>> entry : difMap.entrySet()) {
            String field = entry.getKey();
            switch (field) {
                case "amount":
                    // 信用证金额
                    detail.setAmount(exchangeAmountScale(newOne.getBigDecimal("amount")));
                    // 按变更前后的金额计算增加或减少金额
                    List<Object> amtList = entry.getValue();
                    BigDecimal lastAmt = new BigDecimal(String.valueOf(amtList.get(0)));
                    BigDecimal currAmt = new BigDecimal(String.valueOf(amtList.get(1)));
                    // Values are rebuilt from their string form and compared by value. For
                    // example, 1000.00 changing to 800.00 gives reduceAmt "200.00" and an empty
                    // addAmt. If the two values compare equal, neither field is set. The
                    // difference is not passed through exchangeAmountScale.
                    if (lastAmt.compareTo(currAmt) > 0) {
                        detail.setAddAmt("");
                        detail.setReduceAmt(lastAmt.subtract(currAmt).toString());
                    } else if(lastAmt.compareTo(currAmt) < 0) {
                        detail.setAddAmt(currAmt.subtract(lastAmt).toString());
                        detail.setReduceAmt("");
                    }
                    break;
                case "amountscalelow":
                    // 少装幅度
                    BigDecimal lessRate = Optional.ofNullable(newOne.getBigDecimal("amountscalelow")).orElse(BigDecimal.ZERO);
                    detail.setLessProportion(exchangeAmountScale(lessRate, 0));
                    break;
                case "amountscaleupper":
                    // 多装幅度
                    BigDecimal moreRate = Optional.ofNullable(newOne.getBigDecimal("amountscaleupper")).orElse(BigDecimal.ZERO);
                    detail.setMoreProportion(exchangeAmountScale(moreRate, 0));
                    break;
                case "bizdate":
                    // 开证日期
                    detail.setOpenDate(DateUtils.formatString(newOne.getDate("bizdate"), "yyyyMMdd"));
                    break;
                case "ismakeover":
                    // 是否可转让
                    String transFlag = newOne.getBoolean("ismakeover") ? "1" : "0";
                    detail.setTransFlag(transFlag);
                    break;
                case "benefitcountry":
                    // 交易对手所在国家
                    String twoCountryCode = Optional.ofNullable(newOne.getDynamicObject("benefitcountry"))
                            .map(r -> r.getString("twocountrycode")).orElse("");
                    detail.setCounterCountry(twoCountryCode);
                    break;
                case "benefiter":
                    // 交易对手全称
                    String benefiterName = Optional.ofNullable(newOne.getDynamicObject("benefiter"))
                            .map(r -> r.getLocaleString("name")).map(r -> r.getLocaleValue_en())
                            .orElseGet(() -> newOne.getString("benefiterother"));
                    detail.setCounterName(benefiterName);
                    break;
                case "istransfer":
                    // 是否允许转运
                    detail.setIsTranShip(exchangeBooleanToStr(newOne.getBoolean("istransfer")));
                    break;
                case "isbatch":
                    // 是否允许分批装运
                    detail.setIsPartShip(exchangeBooleanToStr(newOne.getBoolean("isbatch")));
                    break;
                case "lastdate":
                    // 最迟装货日期
                    String shipDateStr = "";
                    Date lastDate = newOne.getDate("lastdate");
                    // A null date is sent as an empty string, and the same string goes to both the
                    // ship date and the last ship date.
                    if (EmptyUtil.isNoEmpty(lastDate)) {
                        shipDateStr = DateUtils.formatString(lastDate, "yyyyMMdd");
                    }
                    detail.setShipDate(shipDateStr);
                    // 表体 最迟装货日期
                    detail.setLastShipDate(shipDateStr);
                    break;
                case "forwarddays":
                    // 远期承兑天数
                    int forwardDays = newOne.getInt("forwarddays");
                    // Sent as a plain decimal string of the stored integer.
                    detail.setPayDays(String.valueOf(forwardDays));
                    break;
                case "bankaddress":
                    // 通知行地址
                    detail.setAdviAddress(newOne.getString("bankaddress"));
                    break;
                case "noticebank":
                    // 通知行SWIFT代码
                    String adviBicCode = newOne.getString("noticebank");
                    // The code first checks that the type has basenoticebank before reading it.
                    // When a base bank is set, its swift_code overrides the free-text noticebank,
                    // and a base bank with no SWIFT code yields an empty string.
                    if (newOne.getDynamicObjectType().getProperties().containsKey("basenoticebank")
                            && EmptyUtil.isNoEmpty(newOne.getDynamicObject("basenoticebank"))) {
                        adviBicCode = Optional.ofNullable(newOne.getDynamicObject("basenoticebank"))
                                .map(r -> r.getString("swift_code")).orElse("");
                    }
                    detail.setAdviCnapsCode(adviBicCode);
                    break;
                case "validdate":
                    // 信用证有效期
                    String dueDateStr = "";
                    Date dueDate = newOne.getDate("validdate");
                    if (EmptyUtil.isNoEmpty(dueDate)) {
                        dueDateStr = DateUtils.formatString(dueDate, "yyyyMMdd");
                    }
                    detail.setDueDate(dueDateStr);
                    break;
                case "isforward":
                    // 信用证类型（1、即期信用证；2、远期信用证）
                    detail.setCreditType(newOne.getBoolean("isforward") ? "2" : "1");
                    break;
                case "applyaddress":
                    // 申请人详细地址
                    detail.setApplicantAddressEN(newOne.getString("applyaddress"));
                    break;
                case "benefitaddress":
                    // 交易对手详细地址
                    detail.setCounterAddress(newOne.getString("benefitaddress"));
                    break;
                case "validaddress":
                    // 信用证交单地址
                    detail.setDueAddress(newOne.getString("validaddress"));
                    // The presentation address is also sent as the explanation text.
                    detail.setExplain(newOne.getString("validaddress"));
                    break;
                case "remark":
                    // 信用证开证说明（用途）
                    detail.setRemark(newOne.getString("remark"));
                    break;
                case "cargodesc":
                    // 商品、货物描述
                    detail.setGasDescription(newOne.getString("cargodesc"));
                    break;
                case "startplace":
                    // 启运地
                    detail.setStartAir(newOne.getString("startplace"));
                    // The loading place fills both the start airport and the delivery port.
                    detail.setDeliveryPort(newOne.getString("startplace"));
                    break;
                case "destination":
                    // 目的地
                    detail.setTermini(newOne.getString("destination"));
                    break;
                case "days":
                    // 交单时间
                    detail.setPresentPeriod(newOne.getString("days"));
                    // The days value is sent unchanged, as a string, to both the presentation
                    // period and the presentation day.
                    detail.setPresentDay(newOne.getString("days"));
                    break;
                case "unloadplace":
                    // 最终卸货地
                    detail.setReceiptPlace(newOne.getString("unloadplace"));
                    // The final unloading place fills both the receipt place and the terminal
                    // airport.
                    detail.setTerminiAir(newOne.getString("unloadplace"));
                    break;
                default:
                    break;
            }
        }
        // Contract data is compared directly against the original bill, and only the first row of
        // each collection is checked. The step is skipped when either side has no rows.
        DynamicObjectCollection applyEntry = lcApply.getDynamicObjectCollection("entrys");
        DynamicObjectCollection dbLcEntry = dbLcBill.getDynamicObjectCollection("entrys");
        if (EmptyUtil.isNoEmpty(applyEntry) && EmptyUtil.isNoEmpty(dbLcEntry)) {
            // 合同号
            String applyContNum = Optional.ofNullable(applyEntry.get(0).getString("contractnum")).orElse("");
            String dbLcContNum = dbLcEntry.get(0).getString("contractnum");
            if (!applyContNum.equals(dbLcContNum)) {
                detail.setContractNo(applyContNum);
            }
            // 合同金额
            BigDecimal applyContAmt = applyEntry.get(0).getBigDecimal("contractamount");
            BigDecimal dbLcContAmt = dbLcEntry.get(0).getBigDecimal("contractamount");
            // 忽略小数位数差异
            if (dbLcContAmt.compareTo(applyContAmt) != 0) {
                detail.setContractAmount(exchangeAmountScale(applyContAmt));
            }
            // 合同币种
            long applyContCurr = applyEntry.get(0).getLong("contractcurrency.id");
            long dbLcContCurr = dbLcEntry.get(0).getLong("contractcurrency.id");
            // Currencies are compared by id, but the currency number is what gets sent.
            if (applyContCurr != dbLcContCurr) {
                detail.setContractCurrency(applyEntry.get(0).getString("contractcurrency.number"));
            }
        }

        // 改证次数、上次改证日期
        List<DynamicObject> rows = lcApply.getDynamicObjectCollection("commitentry")
                .stream().filter(r -> LetterBizTypeEnum.EDIT_CARD.getValue().equals(r.getString("optype")))
                .sorted(Comparator.comparing((DynamicObject r) -> r.getDate("committime"), Comparator.reverseOrder()))
                .collect(Collectors.toList());
        // 改证次数：不含本次提交
        detail.setModFrequency(String.valueOf(rows.size() - 1));
        // 上次改证日期
        if (rows.size() == 1) {
            // A single row means this is the first amendment, so no previous date is sent.
            detail.setLastModDate("");
        } else {
            Date lastCommitDate = rows.get(1).getDate("committime");
            detail.setLastModDate(DateUtils.formatString(lastCommitDate, "yyyyMMdd"));
        }

        details.add(detail);
        return details;
    }


    /**
     * Returns the bank category id of the application's bank, or 0 when no bank is set. It is a
     * boxed Long, so callers compare it with equals.
     */
    private Long getBankTypeId() {
        return Optional.ofNullable(lcApply.getDynamicObject("bank"))
                .map(r -> r.getLong("bank_cate.id")).orElse(0L);
    }

    /**
     * Shipment flags map true to "1" and false to "2", the convention used for transshipment and
     * partial shipment.
     */
    private String exchangeBooleanToStr(boolean flag) {
        return flag ? "1" : "2";
    }

    // 金额截取两位小数
    private String exchangeAmountScale(BigDecimal amount) {
        // For example, 1234.567 becomes "1234.56".
        return exchangeAmountScale(amount, 2);
    }

    private String exchangeAmountScale(BigDecimal amount, int scale) {
        // ROUND_DOWN truncates toward zero rather than rounding, so at scale 2 the value -1.239
        // becomes "-1.23" and 0.999 becomes "0.99".
        return amount.setScale(scale, BigDecimal.ROUND_DOWN).toString();
    }
}
