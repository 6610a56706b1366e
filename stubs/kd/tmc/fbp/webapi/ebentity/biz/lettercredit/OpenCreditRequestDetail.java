// Stand-in for the treasury base's letter-of-credit request detail: one opening or amendment row, every field sent as text.
package kd.tmc.fbp.webapi.ebentity.biz.lettercredit;

import java.io.Serializable;

public class OpenCreditRequestDetail implements Serializable {
    private static final long serialVersionUID = 1L;

    private String acceptorAddress;
    private String acceptorCnapsCode;
    private String addAmt;
    private String addClause;
    private String adviAddress;
    private String adviCnapsCode;
    private String afterFrom;
    private String amount;
    private String applicantAddressEN;
    private String applicantCreditNum;
    private String applicantName;
    private String avWtBank;
    private String avWtBankBic;
    private String avWtBankNmAdd;
    private String bankRefDate;
    private String bankRefKey;
    private String cashWay;
    private String charAccNo;
    private String charCurrency;
    private String charges;
    private String conInstructions;
    private String contractAmount;
    private String contractCurrency;
    private String contractNo;
    private String costBear;
    private String counterAddress;
    private String counterCountry;
    private String counterName;
    private String creditForm;
    private String creditMode;
    private String creditNo;
    private String creditType;
    private String currency;
    private String deliveryPort;
    private String detailBizNo;
    private String detailSeqID;
    private String docClause;
    private String docs;
    private String draftAmt;
    private String draftCustFlg;
    private String draftProportion;
    private String drawOn;
    private String draweeAddress;
    private String draweeCnapsCode;
    private String dueAddress;
    private String dueDate;
    private String explain;
    private String fileList;
    private String fileName;
    private String fileUrl;
    private String forwardAddress;
    private String forwardCnapsCode;
    private String gasDescription;
    private String isPartShip;
    private String isTranShip;
    private String lastModDate;
    private String lastShipDate;
    private String lessProportion;
    private String mixDraftInvAmt;
    private String mixDraftInvProportion;
    private String mixTenor;
    private String mixTenorDays;
    private String mixTenorType;
    private String modFrequency;
    private String moreProportion;
    private String mrgnAcc1Type;
    private String mrgnAccno;
    private String mrgnCurrency;
    private String mrgnProportion;
    private String openDate;
    private String oprNm;
    private String oprTel;
    private String payDays;
    private String payType;
    private String presentDay;
    private String presentPeriod;
    private String receiptPlace;
    private String reduceAmt;
    private String remark;
    private String shipDate;
    private String startAir;
    private String termini;
    private String terminiAir;
    private String transFlag;

    public String getAcceptorAddress() {
        return acceptorAddress;
    }

    public void setAcceptorAddress(String acceptorAddress) {
        this.acceptorAddress = acceptorAddress;
    }

    public String getAcceptorCnapsCode() {
        return acceptorCnapsCode;
    }

    public void setAcceptorCnapsCode(String acceptorCnapsCode) {
        this.acceptorCnapsCode = acceptorCnapsCode;
    }

    public String getAddAmt() {
        return addAmt;
    }

    public void setAddAmt(String addAmt) {
        this.addAmt = addAmt;
    }

    public String getAddClause() {
        return addClause;
    }

    public void setAddClause(String addClause) {
        this.addClause = addClause;
    }

    public String getAdviAddress() {
        return adviAddress;
    }

    public void setAdviAddress(String adviAddress) {
        this.adviAddress = adviAddress;
    }

    public String getAdviCnapsCode() {
        return adviCnapsCode;
    }

    public void setAdviCnapsCode(String adviCnapsCode) {
        this.adviCnapsCode = adviCnapsCode;
    }

    public String getAfterFrom() {
        return afterFrom;
    }

    public void setAfterFrom(String afterFrom) {
        this.afterFrom = afterFrom;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getApplicantAddressEN() {
        return applicantAddressEN;
    }

    public void setApplicantAddressEN(String applicantAddressEN) {
        this.applicantAddressEN = applicantAddressEN;
    }

    public String getApplicantCreditNum() {
        return applicantCreditNum;
    }

    public void setApplicantCreditNum(String applicantCreditNum) {
        this.applicantCreditNum = applicantCreditNum;
    }

    public String getApplicantName() {
        return applicantName;
    }

    public void setApplicantName(String applicantName) {
        this.applicantName = applicantName;
    }

    public String getAvWtBank() {
        return avWtBank;
    }

    public void setAvWtBank(String avWtBank) {
        this.avWtBank = avWtBank;
    }

    public String getAvWtBankBic() {
        return avWtBankBic;
    }

    public void setAvWtBankBic(String avWtBankBic) {
        this.avWtBankBic = avWtBankBic;
    }

    public String getAvWtBankNmAdd() {
        return avWtBankNmAdd;
    }

    public void setAvWtBankNmAdd(String avWtBankNmAdd) {
        this.avWtBankNmAdd = avWtBankNmAdd;
    }

    public String getBankRefDate() {
        return bankRefDate;
    }

    public void setBankRefDate(String bankRefDate) {
        this.bankRefDate = bankRefDate;
    }

    public String getBankRefKey() {
        return bankRefKey;
    }

    public void setBankRefKey(String bankRefKey) {
        this.bankRefKey = bankRefKey;
    }

    public String getCashWay() {
        return cashWay;
    }

    public void setCashWay(String cashWay) {
        this.cashWay = cashWay;
    }

    public String getCharAccNo() {
        return charAccNo;
    }

    public void setCharAccNo(String charAccNo) {
        this.charAccNo = charAccNo;
    }

    public String getCharCurrency() {
        return charCurrency;
    }

    public void setCharCurrency(String charCurrency) {
        this.charCurrency = charCurrency;
    }

    public String getCharges() {
        return charges;
    }

    public void setCharges(String charges) {
        this.charges = charges;
    }

    public String getConInstructions() {
        return conInstructions;
    }

    public void setConInstructions(String conInstructions) {
        this.conInstructions = conInstructions;
    }

    public String getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(String contractAmount) {
        this.contractAmount = contractAmount;
    }

    public String getContractCurrency() {
        return contractCurrency;
    }

    public void setContractCurrency(String contractCurrency) {
        this.contractCurrency = contractCurrency;
    }

    public String getContractNo() {
        return contractNo;
    }

    public void setContractNo(String contractNo) {
        this.contractNo = contractNo;
    }

    public String getCostBear() {
        return costBear;
    }

    public void setCostBear(String costBear) {
        this.costBear = costBear;
    }

    public String getCounterAddress() {
        return counterAddress;
    }

    public void setCounterAddress(String counterAddress) {
        this.counterAddress = counterAddress;
    }

    public String getCounterCountry() {
        return counterCountry;
    }

    public void setCounterCountry(String counterCountry) {
        this.counterCountry = counterCountry;
    }

    public String getCounterName() {
        return counterName;
    }

    public void setCounterName(String counterName) {
        this.counterName = counterName;
    }

    public String getCreditForm() {
        return creditForm;
    }

    public void setCreditForm(String creditForm) {
        this.creditForm = creditForm;
    }

    public String getCreditMode() {
        return creditMode;
    }

    public void setCreditMode(String creditMode) {
        this.creditMode = creditMode;
    }

    public String getCreditNo() {
        return creditNo;
    }

    public void setCreditNo(String creditNo) {
        this.creditNo = creditNo;
    }

    public String getCreditType() {
        return creditType;
    }

    public void setCreditType(String creditType) {
        this.creditType = creditType;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getDeliveryPort() {
        return deliveryPort;
    }

    public void setDeliveryPort(String deliveryPort) {
        this.deliveryPort = deliveryPort;
    }

    public String getDetailBizNo() {
        return detailBizNo;
    }

    public void setDetailBizNo(String detailBizNo) {
        this.detailBizNo = detailBizNo;
    }

    public String getDetailSeqID() {
        return detailSeqID;
    }

    public void setDetailSeqID(String detailSeqID) {
        this.detailSeqID = detailSeqID;
    }

    public String getDocClause() {
        return docClause;
    }

    public void setDocClause(String docClause) {
        this.docClause = docClause;
    }

    public String getDocs() {
        return docs;
    }

    public void setDocs(String docs) {
        this.docs = docs;
    }

    public String getDraftAmt() {
        return draftAmt;
    }

    public void setDraftAmt(String draftAmt) {
        this.draftAmt = draftAmt;
    }

    public String getDraftCustFlg() {
        return draftCustFlg;
    }

    public void setDraftCustFlg(String draftCustFlg) {
        this.draftCustFlg = draftCustFlg;
    }

    public String getDraftProportion() {
        return draftProportion;
    }

    public void setDraftProportion(String draftProportion) {
        this.draftProportion = draftProportion;
    }

    public String getDrawOn() {
        return drawOn;
    }

    public void setDrawOn(String drawOn) {
        this.drawOn = drawOn;
    }

    public String getDraweeAddress() {
        return draweeAddress;
    }

    public void setDraweeAddress(String draweeAddress) {
        this.draweeAddress = draweeAddress;
    }

    public String getDraweeCnapsCode() {
        return draweeCnapsCode;
    }

    public void setDraweeCnapsCode(String draweeCnapsCode) {
        this.draweeCnapsCode = draweeCnapsCode;
    }

    public String getDueAddress() {
        return dueAddress;
    }

    public void setDueAddress(String dueAddress) {
        this.dueAddress = dueAddress;
    }

    public String getDueDate() {
        return dueDate;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    public String getFileList() {
        return fileList;
    }

    public void setFileList(String fileList) {
        this.fileList = fileList;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getForwardAddress() {
        return forwardAddress;
    }

    public void setForwardAddress(String forwardAddress) {
        this.forwardAddress = forwardAddress;
    }

    public String getForwardCnapsCode() {
        return forwardCnapsCode;
    }

    public void setForwardCnapsCode(String forwardCnapsCode) {
        this.forwardCnapsCode = forwardCnapsCode;
    }

    public String getGasDescription() {
        return gasDescription;
    }

    public void setGasDescription(String gasDescription) {
        this.gasDescription = gasDescription;
    }

    public String getIsPartShip() {
        return isPartShip;
    }

    public void setIsPartShip(String isPartShip) {
        this.isPartShip = isPartShip;
    }

    public String getIsTranShip() {
        return isTranShip;
    }

    public void setIsTranShip(String isTranShip) {
        this.isTranShip = isTranShip;
    }

    public String getLastModDate() {
        return lastModDate;
    }

    public void setLastModDate(String lastModDate) {
        this.lastModDate = lastModDate;
    }

    public String getLastShipDate() {
        return lastShipDate;
    }

    public void setLastShipDate(String lastShipDate) {
        this.lastShipDate = lastShipDate;
    }

    public String getLessProportion() {
        return lessProportion;
    }

    public void setLessProportion(String lessProportion) {
        this.lessProportion = lessProportion;
    }

    public String getMixDraftInvAmt() {
        return mixDraftInvAmt;
    }

    public void setMixDraftInvAmt(String mixDraftInvAmt) {
        this.mixDraftInvAmt = mixDraftInvAmt;
    }

    public String getMixDraftInvProportion() {
        return mixDraftInvProportion;
    }

    public void setMixDraftInvProportion(String mixDraftInvProportion) {
        this.mixDraftInvProportion = mixDraftInvProportion;
    }

    public String getMixTenor() {
        return mixTenor;
    }

    public void setMixTenor(String mixTenor) {
        this.mixTenor = mixTenor;
    }

    public String getMixTenorDays() {
        return mixTenorDays;
    }

    public void setMixTenorDays(String mixTenorDays) {
        this.mixTenorDays = mixTenorDays;
    }

    public String getMixTenorType() {
        return mixTenorType;
    }

    public void setMixTenorType(String mixTenorType) {
        this.mixTenorType = mixTenorType;
    }

    public String getModFrequency() {
        return modFrequency;
    }

    public void setModFrequency(String modFrequency) {
        this.modFrequency = modFrequency;
    }

    public String getMoreProportion() {
        return moreProportion;
    }

    public void setMoreProportion(String moreProportion) {
        this.moreProportion = moreProportion;
    }

    public String getMrgnAcc1Type() {
        return mrgnAcc1Type;
    }

    public void setMrgnAcc1Type(String mrgnAcc1Type) {
        this.mrgnAcc1Type = mrgnAcc1Type;
    }

    public String getMrgnAccno() {
        return mrgnAccno;
    }

    public void setMrgnAccno(String mrgnAccno) {
        this.mrgnAccno = mrgnAccno;
    }

    public String getMrgnCurrency() {
        return mrgnCurrency;
    }

    public void setMrgnCurrency(String mrgnCurrency) {
        this.mrgnCurrency = mrgnCurrency;
    }

    public String getMrgnProportion() {
        return mrgnProportion;
    }

    public void setMrgnProportion(String mrgnProportion) {
        this.mrgnProportion = mrgnProportion;
    }

    public String getOpenDate() {
        return openDate;
    }

    public void setOpenDate(String openDate) {
        this.openDate = openDate;
    }

    public String getOprNm() {
        return oprNm;
    }

    public void setOprNm(String oprNm) {
        this.oprNm = oprNm;
    }

    public String getOprTel() {
        return oprTel;
    }

    public void setOprTel(String oprTel) {
        this.oprTel = oprTel;
    }

    public String getPayDays() {
        return payDays;
    }

    public void setPayDays(String payDays) {
        this.payDays = payDays;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getPresentDay() {
        return presentDay;
    }

    public void setPresentDay(String presentDay) {
        this.presentDay = presentDay;
    }

    public String getPresentPeriod() {
        return presentPeriod;
    }

    public void setPresentPeriod(String presentPeriod) {
        this.presentPeriod = presentPeriod;
    }

    public String getReceiptPlace() {
        return receiptPlace;
    }

    public void setReceiptPlace(String receiptPlace) {
        this.receiptPlace = receiptPlace;
    }

    public String getReduceAmt() {
        return reduceAmt;
    }

    public void setReduceAmt(String reduceAmt) {
        this.reduceAmt = reduceAmt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getShipDate() {
        return shipDate;
    }

    public void setShipDate(String shipDate) {
        this.shipDate = shipDate;
    }

    public String getStartAir() {
        return startAir;
    }

    public void setStartAir(String startAir) {
        this.startAir = startAir;
    }

    public String getTermini() {
        return termini;
    }

    public void setTermini(String termini) {
        this.termini = termini;
    }

    public String getTerminiAir() {
        return terminiAir;
    }

    public void setTerminiAir(String terminiAir) {
        this.terminiAir = terminiAir;
    }

    public String getTransFlag() {
        return transFlag;
    }

    public void setTransFlag(String transFlag) {
        this.transFlag = transFlag;
    }
}
