/*
 * Carries a set of device settings as plain strings together with a list of ExportCodeDTO entries,
 * exposed through getters and setters that do no checking or conversion. Every field is null until
 * its setter runs, so readers must handle null. The list setter keeps the caller's list reference
 * as given, so a change made through either reference is seen by both. toString joins all ten
 * fields into a single line for logging.
 */
package com.velvivan.at.myapplication.Base;

import java.util.List;

public class SettingAndCodeDTO {

    private String fixedUuid;//固定的uuid
    private String disAbsmove;//吸喷位
    private String disFluostFirst;//第1荧光位
    private String disFluostSecond;//第2荧光位
    private String disFluostThird;//第3荧光位

    /**
     * valueK and valueB are kept as text, so a caller that treats them as numbers must parse them
     * itself, and null or malformed text would fail at that point.
     */
    private String valueK;
    private String valueB;
    private String custom;//自定义
    private String snNumber;//SN号

    /**
     * This is the only field here that is not a String; it holds whatever List implementation the
     * setter received.
     */
    private List<ExportCodeDTO> exportCodeDTOList;//导出的二维码

    public String getFixedUuid() {
        return fixedUuid;
    }

    public void setFixedUuid(String fixedUuid) {
        this.fixedUuid = fixedUuid;
    }

    public String getDisAbsmove() {
        return disAbsmove;
    }

    public void setDisAbsmove(String disAbsmove) {
        this.disAbsmove = disAbsmove;
    }

    public String getDisFluostFirst() {
        return disFluostFirst;
    }

    public void setDisFluostFirst(String disFluostFirst) {
        this.disFluostFirst = disFluostFirst;
    }

    public String getDisFluostSecond() {
        return disFluostSecond;
    }

    public void setDisFluostSecond(String disFluostSecond) {
        this.disFluostSecond = disFluostSecond;
    }

    public String getDisFluostThird() {
        return disFluostThird;
    }

    public void setDisFluostThird(String disFluostThird) {
        this.disFluostThird = disFluostThird;
    }

    public String getValueK() {
        return valueK;
    }

    public void setValueK(String valueK) {
        this.valueK = valueK;
    }

    public String getValueB() {
        return valueB;
    }

    public void setValueB(String valueB) {
        this.valueB = valueB;
    }

    public String getCustom() {
        return custom;
    }

    public void setCustom(String custom) {
        this.custom = custom;
    }

    public String getSnNumber() {
        return snNumber;
    }

    public void setSnNumber(String snNumber) {
        this.snNumber = snNumber;
    }

    /**
     * Returns the stored list itself, not a copy, or null if no list was ever set.
     */
    public List<ExportCodeDTO> getExportCodeDTOList() {
        return exportCodeDTOList;
    }

    public void setExportCodeDTOList(List<ExportCodeDTO> exportCodeDTOList) {
        this.exportCodeDTOList = exportCodeDTOList;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes even when null, so an unset fixedUuid shows as
        // fixedUuid='null', while a null list shows as exportCodeDTOList=null with no quotes.
        return "SettingAndCodeDTO{" +
                "fixedUuid='" + fixedUuid + '\'' +
                ", disAbsmove='" + disAbsmove + '\'' +
                ", disFluostFirst='" + disFluostFirst + '\'' +
                ", disFluostSecond='" + disFluostSecond + '\'' +
                ", disFluostThird='" + disFluostThird + '\'' +
                ", valueK='" + valueK + '\'' +
                ", valueB='" + valueB + '\'' +
                ", custom='" + custom + '\'' +
                ", snNumber='" + snNumber + '\'' +
                ", exportCodeDTOList=" + exportCodeDTOList +
                '}';
    }
}
