/*
 * Read-only Gson model of a global configuration reply: server and app addresses, version status
 * and text, plus a nested Configurations object of link and payment settings.
 */
package com.mimevio.app.models;

import com.google.gson.annotations.SerializedName;

public class GlobalConfigInfo {

    @SerializedName("HostAddress")
    private String hostAddress;

    @SerializedName("AppAddress")
    private String appAddress;

    /**
     * Kept as the raw integer from VersionStatus; this class does not interpret its values.
     */
    @SerializedName("VersionStatus")
    private int versionStatus;

    @SerializedName("NewestVersion")
    private String newestVersion;

    @SerializedName("DisplayText")
    private String displayText;

    /**
     * Null when the reply has no Configurations key, so callers of getInnerConfiguration must
     * check it before reading its fields.
     */
    @SerializedName("Configurations")
    private InnerConfiguration innerConfiguration;

    public String getHostAddress() {
        return hostAddress;
    }

    public String getAppAddress() {
        return appAddress;
    }

    public int getVersionStatus() {
        return versionStatus;
    }

    public String getNewestVersion() {
        return newestVersion;
    }

    public String getDisplayText() {
        return displayText;
    }

    public InnerConfiguration getInnerConfiguration() {
        return this.innerConfiguration;
    }

    /**
     * Public fields filled straight from JSON; some Java names differ from their keys, for example
     * webAppHost reads WapLinkHost and qaUrl reads QALink.
     */
    public static class InnerConfiguration {
        @SerializedName("WapLinkHost")
        public String webAppHost;

        @SerializedName("AlipayRquestSign")
        public String alipayRquestSign;

        @SerializedName("AlipayResultUrl")
        public String alipayResultUrl;

        @SerializedName("AlipayReturnSuccessUrl")
        public String alipayReturnSuccessUrl;

        @SerializedName("AlipayReturnFailUrl")
        public String alipayReturnFailUrl;

        @SerializedName("QALink")
        public String qaUrl;

        @SerializedName("share_text")
        public String shareProductText;

        @SerializedName("showChannel")
        public String showChannel;
    }
}
