// Stand-in for the publisher's wrapper library com.buongiorno.wrapper (not served by Maven Central): a plain Activity base class.
package com.buongiorno.wrapper;

import android.app.Activity;

public class SuperStartActivity extends Activity
{
}
