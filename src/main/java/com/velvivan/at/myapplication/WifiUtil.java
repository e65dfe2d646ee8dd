/*
 * Wraps the system WifiManager. A caller scans with startScan, reads getWifiList, maps a result's
 * capabilities to a security type with getType, builds a configuration for that type with
 * createWifiInfo and joins with addNetwork.
 */
package com.velvivan.at.myapplication;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import java.util.List;

/**
 * Wi-Fi through WifiManager: switch it on and off, scan, and join a network.
 * Security types: 1 open, 2 WEP, 3 WPA/WPA2.
 */
public class WifiUtil {
    private final WifiManager wifiManager;

    public WifiUtil(Context context) {
        // The application context is used so the service reference does not keep an Activity
        // alive.
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public void openWifi() {
        // Enables only when off, so repeated calls do not reissue the request.
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
    }

    public void closeWifi() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }

    public void startScan() {
        wifiManager.startScan();
    }

    public List<ScanResult> getWifiList() {
        // Returns the latest results held by the system; startScan only requests a scan, so these
        // may predate it.
        return wifiManager.getScanResults();
    }

    /** Security type of a scan result's capabilities string. */
    public int getType(String capabilities) {
        // Checked before WEP, so [WPA2-PSK-CCMP][ESS] gives 3; a string with no match, such as
        // [ESS], gives 1.
        if (capabilities.contains("WPA") || capabilities.contains("PSK")) {
            return 3;
        }
        if (capabilities.contains("WEP")) {
            return 2;
        }
        return 1;
    }

    public WifiConfiguration createWifiInfo(String ssid, String password, int type) {
        WifiConfiguration config = new WifiConfiguration();
        // The SSID and keys are wrapped in double quotes, the form WifiConfiguration uses for
        // ASCII values.
        config.SSID = "\"" + ssid + "\"";
        if (type == 1) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == 2) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            // Any type other than 1 or 2 is set up as WPA-PSK.
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        return config;
    }

    /** Adds the network and connects to it; false when either step fails. */
    public boolean addNetwork(WifiConfiguration config) {
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure, and the && then skips enableNetwork; passing true
        // disables the other configured networks.
        return netId != -1 && wifiManager.enableNetwork(netId, true);
    }
}
