/*
 * Pairs a Wi-Fi network name with an integer state that starts at 0; nothing here limits which
 * state values may be set.
 */
package com.velvivan.at.myapplication.Base;

public class WifiDTO {

    private String wifiName;
    private int state=0;

    @Override
    public String toString() {
        return "WifiDTO{" +
                "wifiName='" + wifiName + '\'' +
                ", state=" + state +
                '}';
    }

    public String getWifiName() {
        return wifiName;
    }

    public void setWifiName(String wifiName) {
        this.wifiName = wifiName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
