package com.belritor.lyt.chat.push;

/**
 * The registration id the device's push service handed back.
 */
public class DeviceRegInfo {
    private String regId;

    public String getRegId() {
        return regId;
    }

    public void setRegId(String regId) {
        this.regId = regId;
    }
}
