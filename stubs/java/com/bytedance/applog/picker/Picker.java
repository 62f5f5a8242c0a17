// Stand-in for the BytePlus AppLog SDK (not served by Maven Central): keeps the application and config it was made with.
package com.bytedance.applog.picker;

import android.app.Application;

import com.bytedance.applog.InitConfig;

public class Picker
{
    public final Application application;
    public final InitConfig config;

    public Picker(Application application, InitConfig config)
    {
        this.application = application;
        this.config = config;
    }
}
