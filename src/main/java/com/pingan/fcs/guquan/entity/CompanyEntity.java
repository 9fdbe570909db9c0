/*
 * Serializable bean holding one company's details as Strings, several of them as a code paired
 * with a Desc text, plus three lists: parentList of Strings, Subsidiary entries and FinanceInfo
 * entries. Every accessor reads or writes one field directly, with no checks, conversion or
 * copying. Fields start as null, so each getter, including the list getters, returns null until
 * its setter has run.
 */
package com.pingan.fcs.guquan.entity;

import java.io.Serializable;
import java.util.List;

public class CompanyEntity implements Serializable {

    /**
     * A fixed value lets instances serialized earlier still deserialize after compatible field
     * changes; altering it makes old data fail with InvalidClassException.
     */
    private static final long serialVersionUID = -3288142458741451043L;

    /**
     * Subsidiary and FinanceInfo each carry a String field with this same name.
     */
    private String indexCompany;

    private String dateAttention;

    private String companyDesc;

    private String companyShortDesc;

    private String companyCode;

    /**
     * sort/sortDesc, character/characterDesc, seclevel/seclevelDesc and maglevel/maglevelDesc are
     * separate fields; setting a code never updates its Desc, so callers must set both.
     */
    private String sort;

    private String character;

    private String sortDesc;

    private String characterDesc;

    /**
     * registerAddressId and registerAddressDesc follow the same pattern: two independent fields
     * with nothing keeping them in step.
     */
    private String registerAddressId;

    private String registerAddressDesc;

    private String approverUm;

    private String seclevel;

    private String seclevelDesc;

    private String maglevel;

    private String maglevelDesc;

    /**
     * This and the other amount and date fields, such as dateInvest, dateDispose,
     * registeredCapital and capitalStock, are plain Strings; nothing here parses them or checks
     * their format, so callers must parse them and handle null or malformed text.
     */
    private String investLeaveAmount;

    private String dateInvest;

    private String dateDispose;

    private String registeredCapital;

    private String capitalStock;

    private String businessArea;

    private String corporateRepresentative;

    private String description;

    private String crrency;

    private String proposerUm;

    /**
     * Kept as a String rather than a boolean, so any test on it is a string comparison, and null
     * means it was never set.
     */
    private String isAttention;


    /**
     * The lists are stored by reference. Serializing needs the runtime List implementation to be
     * Serializable, as ArrayList is, and Subsidiary and FinanceInfo both implement Serializable.
     */
    private List<String> parentList;

    private List<Subsidiary> subsidiaryList;

    private List<FinanceInfo> financeList;

    public String getIndexCompany() {
        return indexCompany;
    }

    public void setIndexCompany(String indexCompany) {
        this.indexCompany = indexCompany;
    }

    public String getDateAttention() {
        return dateAttention;
    }

    public void setDateAttention(String dateAttention) {
        this.dateAttention = dateAttention;
    }

    public String getCompanyDesc() {
        return companyDesc;
    }

    public void setCompanyDesc(String companyDesc) {
        this.companyDesc = companyDesc;
    }

    public String getCompanyShortDesc() {
        return companyShortDesc;
    }

    public void setCompanyShortDesc(String companyShortDesc) {
        this.companyShortDesc = companyShortDesc;
    }

    public String getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(String companyCode) {
        this.companyCode = companyCode;
    }

    public String getSortDesc() {
        return sortDesc;
    }

    public void setSortDesc(String sortDesc) {
        this.sortDesc = sortDesc;
    }

    public String getCharacterDesc() {
        return characterDesc;
    }

    public void setCharacterDesc(String characterDesc) {
        this.characterDesc = characterDesc;
    }

    public String getRegisterAddressDesc() {
        return registerAddressDesc;
    }

    public void setRegisterAddressDesc(String registerAddressDesc) {
        this.registerAddressDesc = registerAddressDesc;
    }

    public String getApproverUm() {
        return approverUm;
    }

    public void setApproverUm(String approverUm) {
        this.approverUm = approverUm;
    }

    public String getSeclevel() {
        return seclevel;
    }

    public void setSeclevel(String seclevel) {
        this.seclevel = seclevel;
    }

    public String getSeclevelDesc() {
        return seclevelDesc;
    }

    public void setSeclevelDesc(String seclevelDesc) {
        this.seclevelDesc = seclevelDesc;
    }

    public String getMaglevel() {
        return maglevel;
    }

    public void setMaglevel(String maglevel) {
        this.maglevel = maglevel;
    }

    public String getMaglevelDesc() {
        return maglevelDesc;
    }

    public void setMaglevelDesc(String maglevelDesc) {
        this.maglevelDesc = maglevelDesc;
    }

    public String getInvestLeaveAmount() {
        return investLeaveAmount;
    }

    public void setInvestLeaveAmount(String investLeaveAmount) {
        this.investLeaveAmount = investLeaveAmount;
    }

    public String getDateInvest() {
        return dateInvest;
    }

    public void setDateInvest(String dateInvest) {
        this.dateInvest = dateInvest;
    }

    public String getDateDispose() {
        return dateDispose;
    }

    public void setDateDispose(String dateDispose) {
        this.dateDispose = dateDispose;
    }

    public String getRegisterAddressId() {
        return registerAddressId;
    }

    public void setRegisterAddressId(String registerAddressId) {
        this.registerAddressId = registerAddressId;
    }

    public String getRegisteredCapital() {
        return registeredCapital;
    }

    public void setRegisteredCapital(String registeredCapital) {
        this.registeredCapital = registeredCapital;
    }

    public String getCapitalStock() {
        return capitalStock;
    }

    public void setCapitalStock(String capitalStock) {
        this.capitalStock = capitalStock;
    }

    public String getBusinessArea() {
        return businessArea;
    }

    public void setBusinessArea(String businessArea) {
        this.businessArea = businessArea;
    }

    public String getCorporateRepresentative() {
        return corporateRepresentative;
    }

    public void setCorporateRepresentative(String corporateRepresentative) {
        this.corporateRepresentative = corporateRepresentative;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCrrency() {
        return crrency;
    }

    public void setCrrency(String crrency) {
        this.crrency = crrency;
    }

    public String getProposerUm() {
        return proposerUm;
    }

    public void setProposerUm(String proposerUm) {
        this.proposerUm = proposerUm;
    }

    public String getIsAttention() {
        return isAttention;
    }

    public void setIsAttention(String isAttention) {
        this.isAttention = isAttention;
    }

    /**
     * Returns the stored list itself, so edits made through it change this entity; it is null when
     * never set.
     */
    public List<String> getParentList() {
        return parentList;
    }

    /**
     * Keeps the caller's list without copying, so later changes the caller makes to that list show
     * up here.
     */
    public void setParentList(List<String> parentList) {
        this.parentList = parentList;
    }

    public List<Subsidiary> getSubsidiaryList() {
        return subsidiaryList;
    }

    public void setSubsidiaryList(List<Subsidiary> subsidiaryList) {
        this.subsidiaryList = subsidiaryList;
    }

    public List<FinanceInfo> getFinanceList() {
        return financeList;
    }

    /**
     * Passing null clears the list, after which getFinanceList returns null.
     */
    public void setFinanceList(List<FinanceInfo> financeList) {
        this.financeList = financeList;
    }

    /**
     * The sort and character accessors are plain field access like the rest, with no cross-check
     * against sortDesc or characterDesc.
     */
    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getCharacter() {
        return character;
    }

    public void setCharacter(String character) {
        this.character = character;
    }
}
