/*
 * Holds a person record as a flat set of String properties, each with a plain getter and setter
 * and no other logic. Every field starts null and stays null until its setter is called. Setters
 * store the argument as given, with no validation, trimming or conversion, so time-like or
 * amount-like values such as registerTime or monthFee stay text and callers must parse them. Only
 * the implicit no-argument constructor exists, so code creates an empty instance and fills it
 * through the setters. equals and hashCode are not overridden, so two records with identical
 * values are still unequal objects.
 */
package com.org.ihp.entity;

public class Person {
	/**
	 * First group of fields. Like every field in this class, each may be null, empty or any text.
	 */
	private String pkid,loginId,password,status,trueName,personRole,communityId,idcard,address;
	/**
	 * Names such as sbyw, lsbm, lsyg and expand1 to expand3 are carried as plain text; nothing in
	 * this class gives them meaning or checks their content.
	 */
	private String area,mobile,registerTime,county,endTime,telePhone,sbyw,unitId,expand1,
	expand2,expand3,rentId,imagePath,homeTele,macStatus,telStatus,mobile168,ifRecSms,ifRec168,lsbm,lsyg;
	/**
	 * Fee, rent, mode and count values are Strings too, so a monthFee of "30" must be parsed by
	 * the caller, who must also handle null or non-numeric text.
	 */
	private String payType,monthFee,monthRent,finishTime,contactName,contactTele,alarmMode,alarmCheckMode,
	alarmCount,mobileMms,ifRecMms,pswchanged;
	
	public String getPkid() {
		return pkid;
	}
	/**
	 * Accepts any value, including null or empty. Nothing here enforces that pkid is unique across
	 * Person instances.
	 */
	public void setPkid(String pkid) {
		this.pkid = pkid;
	}
	public String getLoginId() {
		return loginId;
	}
	public void setLoginId(String loginId) {
		this.loginId = loginId;
	}
	public String getPassword() {
		return password;
	}
	/**
	 * Stores the text exactly as passed; no encoding or comparison happens in this class.
	 */
	public void setPassword(String password) {
		this.password = password;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getTrueName() {
		return trueName;
	}
	public void setTrueName(String trueName) {
		this.trueName = trueName;
	}
	public String getPersonRole() {
		return personRole;
	}
	public void setPersonRole(String personRole) {
		this.personRole = personRole;
	}
	public String getCommunityId() {
		return communityId;
	}
	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}
	public String getIdcard() {
		return idcard;
	}
	public void setIdcard(String idcard) {
		this.idcard = idcard;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getRegisterTime() {
		return registerTime;
	}
	/**
	 * Kept in whatever format the caller supplies. No date parsing happens here, and no ordering
	 * check against endTime or finishTime.
	 */
	public void setRegisterTime(String registerTime) {
		this.registerTime = registerTime;
	}
	public String getCounty() {
		return county;
	}
	public void setCounty(String county) {
		this.county = county;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getTelePhone() {
		return telePhone;
	}
	public void setTelePhone(String telePhone) {
		this.telePhone = telePhone;
	}
	public String getSbyw() {
		return sbyw;
	}
	public void setSbyw(String sbyw) {
		this.sbyw = sbyw;
	}
	public String getUnitId() {
		return unitId;
	}
	public void setUnitId(String unitId) {
		this.unitId = unitId;
	}
	public String getExpand1() {
		return expand1;
	}
	public void setExpand1(String expand1) {
		this.expand1 = expand1;
	}
	public String getExpand2() {
		return expand2;
	}
	public void setExpand2(String expand2) {
		this.expand2 = expand2;
	}
	public String getExpand3() {
		return expand3;
	}
	public void setExpand3(String expand3) {
		this.expand3 = expand3;
	}
	public String getRentId() {
		return rentId;
	}
	public void setRentId(String rentId) {
		this.rentId = rentId;
	}
	public String getImagePath() {
		return imagePath;
	}
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
	public String getHomeTele() {
		return homeTele;
	}
	public void setHomeTele(String homeTele) {
		this.homeTele = homeTele;
	}
	public String getMacStatus() {
		return macStatus;
	}
	public void setMacStatus(String macStatus) {
		this.macStatus = macStatus;
	}
	public String getTelStatus() {
		return telStatus;
	}
	public void setTelStatus(String telStatus) {
		this.telStatus = telStatus;
	}
	public String getMobile168() {
		return mobile168;
	}
	public void setMobile168(String mobile168) {
		this.mobile168 = mobile168;
	}
	public String getIfRecSms() {
		return ifRecSms;
	}
	public void setIfRecSms(String ifRecSms) {
		this.ifRecSms = ifRecSms;
	}
	public String getIfRec168() {
		return ifRec168;
	}
	public void setIfRec168(String ifRec168) {
		this.ifRec168 = ifRec168;
	}
	public String getLsbm() {
		return lsbm;
	}
	public void setLsbm(String lsbm) {
		this.lsbm = lsbm;
	}
	public String getLsyg() {
		return lsyg;
	}
	public void setLsyg(String lsyg) {
		this.lsyg = lsyg;
	}
	public String getPayType() {
		return payType;
	}
	public void setPayType(String payType) {
		this.payType = payType;
	}
	public String getMonthFee() {
		return monthFee;
	}
	public void setMonthFee(String monthFee) {
		this.monthFee = monthFee;
	}
	public String getMonthRent() {
		return monthRent;
	}
	public void setMonthRent(String monthRent) {
		this.monthRent = monthRent;
	}
	public String getFinishTime() {
		return finishTime;
	}
	public void setFinishTime(String finishTime) {
		this.finishTime = finishTime;
	}
	public String getContactName() {
		return contactName;
	}
	public void setContactName(String contactName) {
		this.contactName = contactName;
	}
	public String getContactTele() {
		return contactTele;
	}
	public void setContactTele(String contactTele) {
		this.contactTele = contactTele;
	}
	public String getAlarmMode() {
		return alarmMode;
	}
	public void setAlarmMode(String alarmMode) {
		this.alarmMode = alarmMode;
	}
	public String getAlarmCheckMode() {
		return alarmCheckMode;
	}
	public void setAlarmCheckMode(String alarmCheckMode) {
		this.alarmCheckMode = alarmCheckMode;
	}
	public String getAlarmCount() {
		return alarmCount;
	}
	/**
	 * Stored as text, so counting up means parsing, adding and setting a new string, e.g. "2"
	 * read, plus one, set as "3".
	 */
	public void setAlarmCount(String alarmCount) {
		this.alarmCount = alarmCount;
	}
	public String getMobileMms() {
		return mobileMms;
	}
	public void setMobileMms(String mobileMms) {
		this.mobileMms = mobileMms;
	}
	public String getIfRecMms() {
		return ifRecMms;
	}
	public void setIfRecMms(String ifRecMms) {
		this.ifRecMms = ifRecMms;
	}
	public String getPswchanged() {
		return pswchanged;
	}
	/**
	 * Any string is accepted, so this flag has no fixed set of allowed values in this class.
	 */
	public void setPswchanged(String pswchanged) {
		this.pswchanged = pswchanged;
	}
	
}
