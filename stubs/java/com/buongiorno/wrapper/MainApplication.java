// Stand-in for the publisher's wrapper library com.buongiorno.wrapper (not served by Maven Central): a plain Application base class.
package com.buongiorno.wrapper;

import android.app.Application;

public class MainApplication extends Application
{
}
