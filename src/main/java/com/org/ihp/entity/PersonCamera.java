/*
 * Holds one camera registration as a flat set of String properties with plain getters and setters
 * and no other logic. Connection details such as serverIp, domainName, port and VPort, the
 * autoLogin credentials, the disk-space figures, and state fields like status, actived and live
 * are all text. Each starts null and is stored exactly as set, so callers must parse numeric ones
 * themselves. personId and personMachineId are plain strings, so any link to a Person record is
 * kept only by matching values, not by an object reference.
 */
package com.org.ihp.entity;

public class PersonCamera {

    /**
     * Declared in one statement, but each name is a separate private String initialised to null.
     */
    private String id, personId, personMachineId, cameraModelId, registerTime, status, defendArea,
            serverIp, domainName, mac, port, autoLoginUserName, autoLoginPassword, VPort, vip,
            cameraName, visitModeId, memo, actived, synTime, publicView, synParameter,
            parameterId, totalDiskSpace, usedDiskSpace, visitMode;
    /**
     * Declared apart from the group above but handled the same way: plain text, null until set.
     */
    private String publicationPoint;
    private String live;//是否直播


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getPersonMachineId() {
        return personMachineId;
    }

    public void setPersonMachineId(String personMachineId) {
        this.personMachineId = personMachineId;
    }

    public String getCameraModelId() {
        return cameraModelId;
    }

    public void setCameraModelId(String cameraModelId) {
        this.cameraModelId = cameraModelId;
    }

    public String getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(String registerTime) {
        this.registerTime = registerTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDefendArea() {
        return defendArea;
    }

    public void setDefendArea(String defendArea) {
        this.defendArea = defendArea;
    }

    public String getServerIp() {
        return serverIp;
    }

    public void setServerIp(String serverIp) {
        this.serverIp = serverIp;
    }

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getPort() {
        return port;
    }

    /**
     * The port stays a String, so a caller needing an int must parse it, e.g. "8080" to 8080, and
     * handle null or non-numeric text.
     */
    public void setPort(String port) {
        this.port = port;
    }

    public String getAutoLoginUserName() {
        return autoLoginUserName;
    }

    public void setAutoLoginUserName(String autoLoginUserName) {
        this.autoLoginUserName = autoLoginUserName;
    }

    public String getAutoLoginPassword() {
        return autoLoginPassword;
    }

    public void setAutoLoginPassword(String autoLoginPassword) {
        this.autoLoginPassword = autoLoginPassword;
    }

    /**
     * The accessor names follow the field VPort rather than the usual lower-case form. The setter
     * parameter vPort differs from the field only in case, so the assignment is distinct from a
     * self-assignment.
     */
    public String getVPort() {
        return VPort;
    }

    public void setVPort(String vPort) {
        this.VPort = vPort;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getCameraName() {
        return cameraName;
    }

    public void setCameraName(String cameraName) {
        this.cameraName = cameraName;
    }

    public String getVisitModeId() {
        return visitModeId;
    }

    public void setVisitModeId(String visitModeId) {
        this.visitModeId = visitModeId;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getActived() {
        return actived;
    }

    public void setActived(String actived) {
        this.actived = actived;
    }

    public String getSynTime() {
        return synTime;
    }

    public void setSynTime(String synTime) {
        this.synTime = synTime;
    }

    public String getPublicView() {
        return publicView;
    }

    public void setPublicView(String publicView) {
        this.publicView = publicView;
    }

    public String getSynParameter() {
        return synParameter;
    }

    public void setSynParameter(String synParameter) {
        this.synParameter = synParameter;
    }

    public String getParameterId() {
        return parameterId;
    }

    public void setParameterId(String parameterId) {
        this.parameterId = parameterId;
    }

    public String getTotalDiskSpace() {
        return totalDiskSpace;
    }

    /**
     * Total and used disk space are independent strings, and nothing keeps used at or below total.
     * A ratio such as "500" over "1000" giving 0.5 is for the caller to compute, including the
     * guard against a zero or missing total.
     */
    public void setTotalDiskSpace(String totalDiskSpace) {
        this.totalDiskSpace = totalDiskSpace;
    }

    public String getUsedDiskSpace() {
        return usedDiskSpace;
    }

    public void setUsedDiskSpace(String usedDiskSpace) {
        this.usedDiskSpace = usedDiskSpace;
    }

    public String getVisitMode() {
        return visitMode;
    }

    public void setVisitMode(String visitMode) {
        this.visitMode = visitMode;
    }

    public String getPublicationPoint() {
        return publicationPoint;
    }

    public void setPublicationPoint(String publicationPoint) {
        this.publicationPoint = publicationPoint;
    }

    public String getLive() {
        return live;
    }

    /**
     * Any text is accepted; the class fixes no set of allowed values for this flag.
     */
    public void setLive(String live) {
        this.live = live;
    }


}
