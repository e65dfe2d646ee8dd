/*
 * Holds the settings for a LIS connection as four strings, with no parsing or checks.
 */
package com.velvivan.at.myapplication.Base;

/**
 * 与LIS连接的信息DTO
 */

/**
 * Information DTO for connecting with LIS
 */
public class LISDTO {
    private String ip;
    /**
     * The port is kept as a String, so any numeric conversion and range check falls to the code
     * that reads it.
     */
    private String port;
    /**
     * A free-form String flag; this class does not restrict which values it may hold.
     */
    private String isHl7OrAstm;
    private String isAuto;

    @Override
    public String toString() {
        return "LISDTO{" +
                "ip='" + ip + '\'' +
                ", port='" + port + '\'' +
                ", isHl7OrAstm='" + isHl7OrAstm + '\'' +
                ", isAuto='" + isAuto + '\'' +
                '}';
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIsHl7OrAstm() {
        return isHl7OrAstm;
    }

    public void setIsHl7OrAstm(String isHl7OrAstm) {
        this.isHl7OrAstm = isHl7OrAstm;
    }

    public String getIsAuto() {
        return isAuto;
    }

    public void setIsAuto(String isAuto) {
        this.isAuto = isAuto;
    }
}
