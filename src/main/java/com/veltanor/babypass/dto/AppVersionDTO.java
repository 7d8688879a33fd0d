/*
 * A serializable version-check record that holds the device and user ids, the available and newest
 * version strings, an APK link, a membership expiry and a list of TipDTO tips. It has only plain
 * getters and setters, except that the two id getters turn an unset id into 0.
 */
package com.veltanor.babypass.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 版本检测
 */
public class AppVersionDTO implements Serializable{

    private Integer deviceId;
    private String membershipTo;//会员有限期，空表示不是活动会员
    private String availableVersion;
    private String newestVersion;
    private String apkUrl;
    private List<TipDTO> tips;

    /**
     * Returns 0 when no id has been set, so callers never unbox null; the setter takes a primitive
     * and can therefore never store null back.
     */
    public int getDeviceId() {
        return deviceId == null ? 0 : deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getMembershipTo() {
        return membershipTo;
    }

    public void setMembershipTo(String membershipTo) {
        this.membershipTo = membershipTo;
    }

    public String getAvailableVersion() {
        return availableVersion;
    }

    public void setAvailableVersion(String availableVersion) {
        this.availableVersion = availableVersion;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public void setNewestVersion(String newestVersion) {
        this.newestVersion = newestVersion;
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    private Integer userId;

    /**
     * Same rule as getDeviceId: an unset userId reads as 0.
     */
    public int getUserId() {
        return userId == null ? 0 : userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public List<TipDTO> getTips() {
        return tips;
    }

    public void setTips(List<TipDTO> tips) {
        this.tips = tips;
    }
}
