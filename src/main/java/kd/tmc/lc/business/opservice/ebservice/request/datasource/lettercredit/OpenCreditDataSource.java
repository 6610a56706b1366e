/*
 * Turns one letter-of-credit record into the request for opening a letter of credit. The header
 * getters return the direct-connection account number, the currency number, the primary key as the
 * batch id and the bill number. getDetail fills a single OpenCreditRequestDetail from the record's
 * fields, with some fixed codes and some chosen by whether the bank's category id equals
 * CCB_BANKTYPE. Helpers truncate amounts and percentages to a fixed scale, map the payment type to
 * a document code and date basis, and count attachments to build the zip file name. getUpdateBody
 * and getExtData return null.
 */
package kd.tmc.lc.business.opservice.ebservice.request.datasource.lettercredit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.tmc.fbp.common.enums.TmcAppEnum;
import kd.tmc.fbp.common.helper.TmcAttachmentHelper;
import kd.tmc.fbp.common.helper.TmcParameterHelper;
import kd.tmc.fbp.common.util.DateUtils;
import kd.tmc.fbp.common.util.EmptyUtil;
import kd.tmc.fbp.webapi.ebentity.biz.lettercredit.OpenCreditRequestDetail;
import kd.tmc.fbp.webapi.ebentity.biz.paystatus.PayStatusBody;
import kd.tmc.lc.business.opservice.ebservice.request.datasource.IEBRequestDataSource;
import kd.tmc.lc.common.enums.PaymentTypeEnum;
import kd.tmc.lc.common.helper.OnlineServiceHelper;

import org.apache.commons.lang3.tuple.Pair;

/**
 * @Description 开证申请信息
 */
public class OpenCreditDataSource implements IEBRequestDataSource {

    /**
     * Record that every getter reads; set once in the constructor and never replaced.
     */
    private final DynamicObject letterCredit;

    public OpenCreditDataSource(DynamicObject letterCredit) {
        this.letterCredit = letterCredit;
    }

    @Override
    public PayStatusBody getUpdateBody() {
        return null;
    }

    @Override
    public String getAcctNo() {
        // Looks up the direct-connection setting for this record and returns the number of its
        // default account; an empty string when the setting or its default account is absent.
        DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSet(letterCredit);
        return Optional.ofNullable(directConnSet).map(r -> r.getDynamicObject("defaultaccount"))
                .map(r -> r.getString("number")).orElse("");
    }

    @Override
    public String getCurrency() {
        return Optional.ofNullable(letterCredit.getDynamicObject("currency"))
                .map(r -> r.getString("number")).orElse("");
    }

    @Override
    public String getBatchSeqId() {
        // The primary key is the batch id; getDetail uses the same key as the detail sequence id,
        // so the batch and its only detail share one id.
        return letterCredit.getPkValue().toString();
    }

    @Override
    public String getBatchBizNo() {
        // Same bill number that getDetail sends as the detail business number.
        return letterCredit.getString("billno");
    }

    @Override
    public String getExtData() {
        return null;
    }

    @Override
    public List<OpenCreditRequestDetail> getDetail() {
        //生成报文体
        List<OpenCreditRequestDetail> details = new ArrayList<>();
        // Only this one detail is built, so the returned list always holds exactly one element.
        OpenCreditRequestDetail detail = new OpenCreditRequestDetail();
        //业务关联号
        String customBizNo = letterCredit.getString("billno");
        //明细序列号
        detail.setDetailSeqID(letterCredit.getPkValue().toString());
        //明细关联号
        detail.setDetailBizNo(customBizNo);

        //信用证属性
        detail.setApplicantCreditNum(letterCredit.getDynamicObject("org").getString("uniformsocialcreditcode"));
        detail.setCreditNo(letterCredit.getString("creditno"));
        String currencyNum = Optional.ofNullable(letterCredit.getDynamicObject("currency"))
                .map(r -> r.getString("number")).orElse("");
        detail.setCurrency(currencyNum);
        // Amount is truncated, not rounded, to two decimals: 1234.567 becomes "1234.56".
        detail.setAmount(exchangeAmountScale(letterCredit.getBigDecimal("amount")));
        //合同号
        //合同金额
        DynamicObjectCollection contractEntry = letterCredit.getDynamicObjectCollection("entrys");
        String contractNo = "";
        String contractCurrency = "";
        // The contract amount defaults to the letter-credit amount, and the contract number and
        // currency default to empty. When contract rows exist, only the first row supplies number,
        // amount and currency, and later rows are ignored.
        BigDecimal contractAmt = letterCredit.getBigDecimal("amount");
        if(EmptyUtil.isNoEmpty(contractEntry)) {
            DynamicObject row = contractEntry.get(0);
            contractNo = row.getString("contractnum");
            contractAmt = row.getBigDecimal("contractamount");
            contractCurrency = row.getString("contractcurrency.number");
        }
        detail.setContractNo(contractNo);
        detail.setContractAmount(exchangeAmountScale(contractAmt));
        //信用证性质     1 即期信用证，2 远期信用证，3 假远期信用证，
        //        * 4 远期议付信用证，5 假远期议付信用证，6 远期押汇信用证，7 假远期押汇信用证
        detail.setCreditType(letterCredit.getBoolean("isforward") ? "2" : "1");

        // 开证方式 1-信开 2-电开
        detail.setCreditMode("1");
        //信用证类型  1-不可撤销跟单信用证 2-可撤销跟单信用证 3-不可撤销不可转让跟单信用证(欧洲大陆方式) 4-可撤销不可转让跟单信用证(欧洲大陆方式) 5-可撤销不可转让备用信用证 6-不可撤销不可转让备用信用证
        detail.setCreditForm("1");
        //开证日期
        detail.setOpenDate(DateUtils.formatString(letterCredit.getDate("bizdate"),"yyyyMMdd"));
        //多装比例、少装比例 单位：百分比,无小数位
        BigDecimal moreRate = Optional.ofNullable(letterCredit.getBigDecimal("amountscaleupper")).orElse(BigDecimal.ZERO);
        // Over- and under-shipment percentages are truncated to whole numbers, so 10.8 becomes
        // "10"; an unset value is treated as zero and sent as "0".
        detail.setMoreProportion(exchangeAmountScale(moreRate,0));
        BigDecimal lessRate = Optional.ofNullable(letterCredit.getBigDecimal("amountscalelow")).orElse(BigDecimal.ZERO);
        detail.setLessProportion(exchangeAmountScale(lessRate,0));
        //到期日
        String dueDateStr = "";
        // An unset validdate gives an empty due date; otherwise it is formatted as yyyyMMdd.
        Date dueDate = letterCredit.getDate("validdate");
        if(EmptyUtil.isNoEmpty(dueDate)) {
            dueDateStr = DateUtils.formatString(dueDate,"yyyyMMdd");
        }
        detail.setDueDate(dueDateStr);
        //到期地点(这里用有效地点）
        detail.setDueAddress(letterCredit.getString("validaddress"));
        //申请人英文地址
        detail.setApplicantAddressEN(letterCredit.getString("applyaddress"));
        //受益人地址
        detail.setCounterAddress(letterCredit.getString("benefitaddress"));
        //保证金比例
        detail.setMrgnProportion("0");
        // Margin account type, number and currency are always empty, with margin proportion fixed
        // at "0" just above.
        detail.setMrgnAcc1Type("");
        detail.setMrgnAccno("");
        detail.setMrgnCurrency("");
        //手续费账户：
        String feeAcctNo = Optional.ofNullable(letterCredit.getDynamicObject("lfeeacctbank")).map(r -> r.getString("number")).orElse("");
        detail.setCharAccNo(feeAcctNo);
        //手续费币别
        String charCurrency = currencyNum;
        // The fee currency defaults to the letter-credit currency. When a fee account is set, that
        // account's default currency replaces it, which gives an empty string if the account has
        // no default currency.
        if(EmptyUtil.isNoEmpty(feeAcctNo)) {
            charCurrency = Optional.ofNullable(letterCredit.getDynamicObject("lfeeacctbank")).map(r -> r.getDynamicObject("defaultcurrency"))
                    .map(r -> r.getString("number")).orElse("");
        }
        detail.setCharCurrency(charCurrency);
        //费用由谁负担
        String costBear = Optional.ofNullable(letterCredit.getDynamicObject("feepayer"))
                .map(r -> r.getString("number")).orElse("");
        detail.setCostBear(costBear);
        //经办人姓名
        String oprName = Optional.ofNullable(letterCredit.getDynamicObject("bizcontactor"))
                .map(r -> r.getString("name")).orElse("");
        // For the CCB_BANKTYPE bank category the contact's fullpinyin is sent instead of the name,
        // giving an empty string if there is no contact.
        if(OnlineServiceHelper.CCB_BANKTYPE.equals(getBankTypeId())) {
            oprName = Optional.ofNullable(letterCredit.getDynamicObject("bizcontactor"))
                    .map(r -> r.getString("fullpinyin")).orElse("");
        }
        detail.setOprNm(oprName);
        //经办人电话
        detail.setOprTel(letterCredit.getString("bizcontactinfo"));
        //通知行
        String adviBicCode = letterCredit.getString("noticebank");
        // The free-text noticebank is the default. It is replaced by the SWIFT code of
        // basenoticebank only when the record's type declares that property and it is filled; the
        // containsKey check keeps getDynamicObject from being called on a type without the field.
        if(letterCredit.getDynamicObjectType().getProperties().containsKey("basenoticebank")  && EmptyUtil.isNoEmpty(letterCredit.getDynamicObject("basenoticebank"))) {
            adviBicCode = Optional.ofNullable(letterCredit.getDynamicObject("basenoticebank"))
                    .map(r->r.getString("swift_code")).orElse("");
        }
        detail.setAdviCnapsCode(adviBicCode);
        //通知行地址
        detail.setAdviAddress(letterCredit.getString("bankaddress"));
        //转让行CNAPS行号（暂无)
        detail.setForwardCnapsCode("");
        //转让行地址
        detail.setForwardAddress("");

        // The settlement bank code is "1" by default and "6" for the CCB_BANKTYPE category.
        String avWtBank = "1"; //中行SpecifyByApplicant - 1
        if(OnlineServiceHelper.CCB_BANKTYPE.equals(getBankTypeId())) {
            avWtBank= "6"; //建行SpecifyByApplicant - 6
        }
        detail.setAvWtBank(avWtBank);
        //议付行BIC（议付方式选定后需输入）（中行字段没有)
        detail.setAvWtBankBic("");
        //议付行行名地址 /(中行字段没有)
        detail.setAvWtBankNmAdd("");
        //汇票是否由受益人出具 1-是 2-否
        detail.setDraftCustFlg("1");
        //支付方式   1-远期信用证   2-即期信用证   3-承兑
        detail.setPayType(PaymentTypeEnum.turnValToBankVal(letterCredit.getString("paymenttype")));
        //远期天数
        int forwardDays = letterCredit.getInt("forwarddays");
        // forwardDays is also the number in the mixed tenor text built further down.
        detail.setPayDays(String.valueOf(forwardDays));
        //付款指示  1-pay at maturity  2-pay when document received，3-pay when payment due
        String conInstruction = "3";
        // The payment instruction is "3" by default and "1" for the CCB_BANKTYPE category.
        if(OnlineServiceHelper.CCB_BANKTYPE.equals(getBankTypeId())) {
            conInstruction= "1";
        }
        detail.setConInstructions(conInstruction);
        //承兑行CNAPS行号 （中行字段没有）
        detail.setAcceptorCnapsCode("");
        //承兑行地址 (没有)
        detail.setAcceptorAddress("");
        //现金方式   1-即期全额，2-即期不足额，3-没有即期
        detail.setCashWay("3");
        //汇票金额占发票比例 发票百分比，不带小数
        detail.setDraftProportion("100");
        //汇票金额
        detail.setDraftAmt("");
        //板押金融票据货额发票占比
        detail.setMixDraftInvProportion("");
        //板押汇票金额
        detail.setMixDraftInvAmt("");
        //板押汇票期限 （中行字段没有）
        detail.setMixTenorType("");
        //板押汇票天数 百分比 中行板押金融票据百分比
        detail.setMixTenorDays("");
        //汇票出具说明
        detail.setExplain(letterCredit.getString("validaddress"));
        //付款行CNAPS行号(付款行SWIFTBICCODE)
        String openBankBic = Optional.ofNullable(letterCredit.getDynamicObject("bank"))
                .map(r->r.getString("swift_code")).orElse("");
        // The drawee code is the SWIFT code of the record's bank; empty when no bank is set.
        detail.setDraweeCnapsCode(openBankBic);
        //付款行开户行名称和地址 （中行字段没有）
        detail.setDraweeAddress("");

        //分批装运 1-允许 2-不允许
        detail.setIsPartShip(exchangeBooleanToStr(letterCredit.getBoolean("isbatch")));
        //转运装运 1-允许 2-不允许
        detail.setIsTranShip(exchangeBooleanToStr(letterCredit.getBoolean("istransfer")));
        //最迟装运日期
        String shipDateStr = "";
        // lastdate feeds both the ship date and the last ship date; both are empty when it is
        // unset.
        Date lastDate = letterCredit.getDate("lastdate");
        if(EmptyUtil.isNoEmpty(lastDate)) {
            shipDateStr = DateUtils.formatString(lastDate,"yyyyMMdd");
        }
        detail.setShipDate(shipDateStr);
        detail.setLastShipDate(shipDateStr);//同上
        //交单日期(这边暂时只知道交单天数)
        detail.setPresentPeriod(letterCredit.getString("days"));
        // The days field is sent twice: as the record's string and as its int value.
        detail.setPresentDay(String.valueOf(letterCredit.getInt("days")));
        //自(装运港)
        detail.setDeliveryPort(letterCredit.getString("startplace"));
        //转运地点(启运机场)
        detail.setStartAir(letterCredit.getString("startplace"));
        //转运地点(目的机场)
        detail.setTerminiAir(letterCredit.getString("unloadplace"));
        //至(卸货港） /
        detail.setTermini(letterCredit.getString("destination"));
        //货物描述
        detail.setGasDescription(letterCredit.getString("cargodesc"));
        //单据条款
        detail.setDocClause(letterCredit.getString("billterm_tag"));
        //附加条款
        detail.setAddClause(letterCredit.getString("addterm_tag"));
        //附言
        detail.setRemark(letterCredit.getString("remark"));
        //暂时没有
        detail.setBankRefDate("");
        detail.setBankRefKey("");

        //fileUrl 取应用参数 sftpurl
        String fileUrl = TmcParameterHelper.getAppStringParameter(TmcAppEnum.LC.getId(),letterCredit.getLong("org_id"),"sftpurl");
        detail.setFileUrl(fileUrl);
        //附件名称
        Pair<String,String> pair = buildFileName(customBizNo,letterCredit.getLong("id"));
        detail.setFileName(pair.getLeft());
        detail.setFileList(pair.getRight());
        //申请人英文名称
        String applicantName =  Optional.ofNullable(letterCredit.getDynamicObject("org"))
                .map(r -> r.getString("name")).orElse("");
        // For the CCB_BANKTYPE category the applicant name is the englishname of the
        // direct-connection default account instead of the organization name, giving empty if
        // either is missing.
        if(OnlineServiceHelper.CCB_BANKTYPE.equals(getBankTypeId())) {
            DynamicObject directConnSet = OnlineServiceHelper.getDirectConnSet(letterCredit);
            applicantName =  Optional.ofNullable(directConnSet).map(r -> r.getDynamicObject("defaultaccount"))
                    .map(r -> r.getString("englishname")).orElse("");
        }

        detail.setApplicantName(applicantName);
        //受益人英文名称
        String benefiterName =  Optional.ofNullable(letterCredit.getDynamicObject("benefiter"))
                .map(r->r.getLocaleString("name")).map(r->r.getLocaleValue_en())
                .orElseGet(()-> letterCredit.getString("benefiterother"));
        detail.setCounterName(benefiterName);
        //受益人国家
        String twoCountryCode = Optional.ofNullable(letterCredit.getDynamicObject("benefitcountry"))
                .map(r-> r.getString("twocountrycode")).orElse("");
        detail.setCounterCountry(twoCountryCode);
        //是否可转让
        String transFlag = letterCredit.getBoolean("ismakeover") ? "1" : "0";
        detail.setTransFlag(transFlag);

        //转证受益人信息中的合同币别
        detail.setContractCurrency(contractCurrency);
        //传证受益人信息中的汇票类型(假远期方式) DELAYPAYMENT 2
        detail.setAfterFrom("2");
        //单据类型
        String paymentType = exchangePaymentType();
        // The document code from exchangePaymentType is sent here and also fed to
        // getPaymentTypeName, so the two switches must use the same codes.
        detail.setDocs(paymentType);
        //drawOn 1
        detail.setDrawOn("1");
        //货物地点(交单地点信息中的货物地点)
        detail.setReceiptPlace(letterCredit.getString("unloadplace"));
        //混合付款期限: 远期天数 AFTER 起算日
        String mixTenor = forwardDays + " AFTER " + getPaymentTypeName(paymentType);
        detail.setMixTenor(mixTenor);
        // Charges are set only for the CCB_BANKTYPE category: the fee payer's name, or
        // LAC-CUSTOMER when no fee payer is set.
        if(OnlineServiceHelper.CCB_BANKTYPE.equals(getBankTypeId())) {
            //建行费用承担方，默认 LAC-CUSTOMER
            String charges = Optional.ofNullable(letterCredit.getDynamicObject("feepayer"))
                    .map(r -> r.getString("name")).orElse("LAC-CUSTOMER");
            detail.setCharges(charges);
        }
        details.add(detail);
        return details;
    }

    /**
     * Returns the category id of the record's bank, or 0 when no bank is set. getDetail calls it
     * several times, and each call re-reads the record.
     */
    private Long getBankTypeId() {
        return  Optional.ofNullable(letterCredit.getDynamicObject("bank"))
                .map(r -> r.getLong("bank_cate.id")).orElse(0L);
    }

    private String exchangeBooleanToStr(boolean flag) {
        return flag ? "1" : "2";
    }

    private String exchangeAmountScale(BigDecimal amount) {
        // Amounts default to two decimals.
        return  exchangeAmountScale(amount,2);
    }

    private String exchangeAmountScale(BigDecimal amount, int scale) {
        // ROUND_DOWN truncates toward zero, so -1.239 at scale 2 becomes "-1.23" and 7.99 at scale
        // 0 becomes "7".
        return  amount.setScale(scale, BigDecimal.ROUND_DOWN).toString();
    }

    //规则 XMGM_customBizNo_01-附件数_V01.zip
    private Pair<String, String> buildFileName(String customBizNo,long billId) {
        // For example, bill number LC001 with 3 attachments gives "XMGM_LC001_01-3_V01.zip"; with
        // none it ends in "01-0_V01.zip".
        StringBuilder sb = new StringBuilder("XMGM_");
        sb.append(customBizNo);
        sb.append("_01-");
        Map<String, List<Map<String, Object>>> attachmentMap = TmcAttachmentHelper.getAttachments("lc_lettercredit", new Long[]{billId});
        int fileNum = 0;
        String fileList = "";
        if (EmptyUtil.isNoEmpty(attachmentMap) && attachmentMap.size() >= 1) {
            // The count sums the list sizes over every entry of the returned map, while the URL
            // list below is read only from the entry keyed by this bill id as a string.
            fileNum = attachmentMap.values().stream().map(r -> r.size()).reduce((a, b) -> (a + b)).orElse(0);
            List<Map<String, Object>> attList = attachmentMap.get(String.valueOf(billId));
            if(EmptyUtil.isNoEmpty(attList)) {
                // Each attachment's url entry is joined with ";". The list stays empty when there
                // are no attachments for this bill.
                List<String> urls = attList.stream().map(r -> (String) r.get("url")).collect(Collectors.toList());
                fileList = String.join(";", urls);
            }
        }
        sb.append(fileNum);
        sb.append("_V01.zip");
        return Pair.of(sb.toString(),fileList);
    }

    private String exchangePaymentType() {
        // A null paymenttype becomes "" so the string switch does not throw, and it falls to the
        // default "08".
        String paymentType = Optional.ofNullable(letterCredit.getString("paymenttype")).orElse("");
        String docs;
        // The four forward payment types map to codes 01, 02, 03 and 06; any other value gives
        // "08".
        switch (paymentType) {
            case "invoiceforward":
                docs = "02";
                break;
            case "preinstforward":
                docs = "01";
                break;
            case "presentforward":
                docs = "03";
                break;
            case "sailingforward":
                docs = "06";
                break;
            default:
                docs = "08";
        }
        return docs;
    }

    private String getPaymentTypeName(String number) {
        String name;
        // Turns each document code into the date the tenor runs from; "08" and any unlisted code
        // mean "SIGHT".
        switch (number) {
            case "02":
                name = "DATE OF INVOICE";
                break;
            case "01":
                name = "B/L DATE";
                break;
            case "03":
                name = "DRAFT DATE";
                break;
            case "06":
                name = "DATE OF SHIPMENT";
                break;
            default:
                name = "SIGHT";
        }
        return name;
    }
}
