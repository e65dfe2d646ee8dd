/*
 * Carries a reduced set of string fields (a uuid plus item number, batch code, expiry date and
 * full project name) through plain getters and setters with no validation, so any field may be
 * null.
 */
package com.velvivan.at.myapplication.Base;

public class ExportCodeDTO {
    private String codeUuid;
    private String itemNumber;
    private String batchCode;
    private String expiryDate;
    private String fullProName;

    @Override
    public String toString() {
        // Wraps each field in single quotes, so a null field prints as 'null' and cannot be told
        // apart from the text null.
        return "ExportCodeDTO{" +
                "codeUuid='" + codeUuid + '\'' +
                ", itemNumber='" + itemNumber + '\'' +
                ", batchCode='" + batchCode + '\'' +
                ", expiryDate='" + expiryDate + '\'' +
                ", fullProName='" + fullProName + '\'' +
                '}';
    }

    public String getCodeUuid() {
        return codeUuid;
    }

    public void setCodeUuid(String codeUuid) {
        this.codeUuid = codeUuid;
    }

    public String getItemNumber() {
        return itemNumber;
    }

    public void setItemNumber(String itemNumber) {
        this.itemNumber = itemNumber;
    }

    public String getBatchCode() {
        return batchCode;
    }

    public void setBatchCode(String batchCode) {
        this.batchCode = batchCode;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public void setExpiryDate(String expiryDate) {
        this.expiryDate = expiryDate;
    }

    public String getFullProName() {
        return fullProName;
    }

    public void setFullProName(String fullProName) {
        this.fullProName = fullProName;
    }
}
