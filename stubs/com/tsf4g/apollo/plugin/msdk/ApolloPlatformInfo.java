package com.tsf4g.apollo.plugin.msdk;

/** Stand-in for Apollo's MSDK sign-in platform parameters. */
public class ApolloPlatformInfo {
    public String qqAppId;
    public String qqAppKey;
    public String wxAppId;
    public String msdkKey;
    public String offerId;
}
