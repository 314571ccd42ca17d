/*
 * Saves install referrer parameters in a separate "gaconfig" preferences file, reads back the
 * utm_* values and the raw referrer, and records the install send time and response.
 */
package com.mitavel.security.storage;

public class ReferrerPrefs extends PreferencesBase {
    public ReferrerPrefs() {
        super("gaconfig");
    }

    /**
     * Example: "utm_source=a%26utm_medium=b" is stored whole as utm_refer, decoded to
     * "utm_source=a&utm_medium=b", and saved as utm_source=a and utm_medium=b. A pair without
     * exactly one = is skipped, and any pair name becomes a key in this file.
     */
    public void parseReferrer(String referrer) {
        setReferrer(referrer);
        // 解码 %3D 和 %26 后按 & 拆分参数
        String refer = referrer.replace("%3D", "=").replace("%26", "&");
        String[] params = refer.split("&");
        if (params != null) {
            // The prefix test uses the raw string, so a referrer that does not start with
            // utm_source is stored undecoded under utm_medium.
            if (!referrer.startsWith("utm_source")) {
                // 只有utm_medium
                putString2("utm_medium", referrer);
            } else {
                for (int i = 0; i < params.length; i++) {
                    String[] values = params[i].split("=");
                    if (values != null && values.length == 2) {
                        putString2(values[0], values[1]);
                    }
                }
            }
        }
    }

    public String getUtmSource() {
        return getString("utm_source");
    }

    public String getUtmCampaign() {
        return getString("utm_campaign");
    }

    public String getUtmMedium() {
        return getString("utm_medium");
    }

    public String getUtmTerm() {
        return getString("utm_term");
    }

    public String getUtmContent() {
        return getString("utm_content");
    }

    public void setInstallSendTime(String value) {
        putString2("ga_install_sendtime", value);
    }

    public void setInstallResponse(String value) {
        putString2("ga_install_response", value);
    }

    public void setReferrer(String referrer) {
        if (referrer == null)
            putString2("utm_refer", referrer);
        else
            putString2("utm_refer", referrer);
    }

    public String getReferrer() {
        return getString("utm_refer");
    }
}
