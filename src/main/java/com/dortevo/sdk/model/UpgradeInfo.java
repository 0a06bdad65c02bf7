/*
 * Holds an upgrade check reply: success, the offered version, its description and a download url.
 */
package com.dortevo.sdk.model;

public class UpgradeInfo {
    private boolean success;
    private String version;
    private String describe;
    private String url;

    public boolean isSuccess() { return success; }
    public void setSuccess(boolean success) { this.success = success; }
    public String getVersion() { return version; }
    public void setVersion(String version) { this.version = version; }
    public String getDescribe() { return describe; }
    public void setDescribe(String describe) { this.describe = describe; }
    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }

    @Override
    public String toString() {
        // Leaves out success and describe; a fresh object prints UpgradeInfo{version=null,
        // url=null}.
        return "UpgradeInfo{version=" + version + ", url=" + url + "}";
    }
}
