// A plain stand-in for the AdSense SDK's ad request: the game's settings are taken and ignored,
// since no ad server is asked.
package com.google.ads;

public class AdSenseSpec {

    public enum AdType { TEXT_IMAGE }

    public AdSenseSpec(String clientId) {
    }

    public AdSenseSpec setCompanyName(String companyName) { return this; }

    public AdSenseSpec setAppName(String appName) { return this; }

    public AdSenseSpec setKeywords(String keywords) { return this; }

    public AdSenseSpec setChannel(String channel) { return this; }

    public AdSenseSpec setAdType(AdType adType) { return this; }

    public AdSenseSpec setAdTestEnabled(boolean adTestEnabled) { return this; }
}
