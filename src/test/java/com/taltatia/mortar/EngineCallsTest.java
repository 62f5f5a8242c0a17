/*
 * Calls NativeGameLib's static entry points directly, without any game screen. Each call is
 * checked either by its returned value or by its line in EngineLog.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EngineCallsTest
{
    @Test
    public void messagesSettingsLicenceAndCallbacksReachTheEngine()
    {
        // The returned handle is passed to each Add call and then to DispatchMessage. The logged
        // form lists type, subType and content first, then the added values in the order they were
        // added: sku, count, price.
        long message = NativeGameLib.CreateMessage("Shop", "Bought", "coins");
        NativeGameLib.AddStringValueToMessage(message, "sku", "gold");
        NativeGameLib.AddIntValueToMessage(message, "count", 5);
        NativeGameLib.AddDoubleValueToMessage(message, "price", 1.5);
        NativeGameLib.DispatchMessage(message);
        assertEquals(1, EngineLog.Calls("DispatchMessage(").size());
        assertTrue(EngineLog.Calls("DispatchMessage(").get(0)
                .endsWith("{type=Shop, subType=Bought, content=coins, sku=gold, count=5, price=1.5})"));

        // A value stored with setSettingValue must read back unchanged.
        assertTrue(NativeGameLib.setSettingValue("music", 3));
        assertEquals(3, NativeGameLib.getSettingValue("music"));

        // The licence flag reads false at the start of a test and true after SetAppLicensed(true).
        assertFalse(NativeGameLib.GetIsAppLicensed());
        NativeGameLib.SetAppLicensed(true);
        assertTrue(NativeGameLib.GetIsAppLicensed());

        assertFalse(NativeGameLib.GetDeviceID().isEmpty());
        // The callbacks are logged with their arguments as given, e.g. -0.125 stays -0.125.
        NativeGameLib.keyboardUpdateText("abc", 1, 2, 0, 3);
        NativeGameLib.locationCallback(51.5, -0.125);
        NativeGameLib.userRewardPointsCallback(40);
        assertEquals(1, EngineLog.Calls("keyboardUpdateText(abc, 1, 2, 0, 3)").size());
        assertEquals(1, EngineLog.Calls("locationCallback(51.5, -0.125)").size());
        assertEquals(1, EngineLog.Calls("userRewardPointsCallback(40)").size());
    }
}
