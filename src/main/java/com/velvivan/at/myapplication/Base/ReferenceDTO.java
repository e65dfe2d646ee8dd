/*
 * Holds a reference entry as three strings (an id, a project name and free content text), with no
 * checks on any of them.
 */
package com.velvivan.at.myapplication.Base;

public class ReferenceDTO {
    private String referenceId;
    private String proName;
    private String referenceContent;

    @Override
    public String toString() {
        // Wraps each field in single quotes, so a null field appears as 'null' in the printed
        // text.
        return "ReferenceDTO{" +
                "referenceId='" + referenceId + '\'' +
                ", proName='" + proName + '\'' +
                ", referenceContent='" + referenceContent + '\'' +
                '}';
    }

    public String getReferenceId() {
        return referenceId;
    }

    public void setReferenceId(String referenceId) {
        this.referenceId = referenceId;
    }

    public String getProName() {
        return proName;
    }

    public void setProName(String proName) {
        this.proName = proName;
    }

    public String getReferenceContent() {
        return referenceContent;
    }

    public void setReferenceContent(String referenceContent) {
        this.referenceContent = referenceContent;
    }
}
