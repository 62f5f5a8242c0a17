// Stand-in for the BytePlus AppLog SDK (not served by Maven Central): holds the options set on it; AppLog keeps the instance it is given.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

public class InitConfig
{
    public final String appId;
    public final String channel;
    public int uriConfig;
    public Picker picker;
    public boolean autoTrackEnabled;
    public boolean h5CollectEnable;
    public String language;
    public String region;
    public boolean autoStart;

    public InitConfig(String appId, String channel)
    {
        this.appId = appId;
        this.channel = channel;
    }

    public void setUriConfig(int config) { uriConfig = config; }
    public void setPicker(Picker p) { picker = p; }
    public void setAutoTrackEnabled(boolean enable) { autoTrackEnabled = enable; }
    public void setH5CollectEnable(boolean enable) { h5CollectEnable = enable; }
    public void setLanguage(String lang) { language = lang; }
    public void setRegion(String reg) { region = reg; }
    public void setAutoStart(boolean start) { autoStart = start; }
}
