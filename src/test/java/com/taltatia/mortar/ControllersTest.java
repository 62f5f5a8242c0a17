/*
 * Checks how the game screen's controller manager reports input devices to the engine, using
 * Robolectric's input manager shadow. Devices are plugged into the shadow before or after the game
 * starts, and each test reads the engine's attach and detach lines back from EngineLog. Devices
 * whose sources include both gamepad and joystick are expected to attach, and devices with only
 * one of those must not. A detach is reported by id alone, and a Bluetooth HID pad with a generic
 * name is expected to be reported under a bonded device's name.
 */
package com.taltatia.mortar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.hardware.input.InputManager;
import android.hardware.input.InputManagerGlobal;
import android.os.Looper;
import android.view.InputDevice;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest
{
    /**
     * Fetched before each test so that Plug registers devices with the application's own input
     * manager.
     */
    private InputManager mInputManager;

    /**
     * Registers a device with the shadow input manager, where InputDevice.getDevice and the game's
     * start-up scan can find it.
     */
    private void Plug(int id, String name, int sources)
    {
        shadowOf(mInputManager).addInputDevice(new InputDevice.Builder().setId(id).setName(name).setSources(sources).build());
    }

    @Before
    public void FindInputManager()
    {
        mInputManager = RuntimeEnvironment.getApplication().getSystemService(InputManager.class);
    }

    @Test
    public void gamepadsAttachOnStartAndDevicesFollowAddAndRemove()
    {
        Plug(11, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        Plug(12, "Keyboard", InputDevice.SOURCE_KEYBOARD);
        Plug(13, "Buttons only", InputDevice.SOURCE_GAMEPAD);
        MortarGameActivity game = TestGame.StartGame(null).get();

        // The check allows more than one attach line for the same pad.
        assertTrue(EngineLog.Calls("onGameControllerAttach(11, Pad)").size() >= 1);
        // A keyboard, and a device with the gamepad source but no joystick source, must produce no
        // attach line at all. The prefixes stop before the comma, so any name matches.
        assertEquals(0, EngineLog.Calls("onGameControllerAttach(12").size() + EngineLog.Calls("onGameControllerAttach(13").size());

        Plug(14, "Second pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        // as the input system reports them to the registered listener
        game.mControllerManager.onInputDeviceAdded(14);
        // The detach line carries only the id.
        game.mControllerManager.onInputDeviceRemoved(11);
        assertEquals(1, EngineLog.Calls("onGameControllerAttach(14, Second pad)").size());
        assertEquals(1, EngineLog.Calls("onGameControllerDetach(11)").size());
    }

    @Test
    public void aDestroyedGameScreenHearsOfNoMoreDevices()
    {
        Plug(31, "Pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        Plug(32, "Second pad", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        // The first screen is destroyed before the second starts, so only the live screen should
        // react to the device change below. A second detach line for 32 would mean the destroyed
        // screen still listens.
        TestGame.StartGame(null).destroy();
        TestGame.StartGame(null);

        // the input system reports 32 gone and 31 still there
        ReflectionHelpers.callInstanceMethod(InputManagerGlobal.getInstance(), "onInputDevicesChanged",
                ClassParameter.from(int[].class, new int[] {31, InputDevice.getDevice(31).getGeneration()}));
        // Listeners hear of device changes through the main looper, so it is drained before the
        // log is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, EngineLog.Calls("onGameControllerDetach(32)").size());
    }

    @Test
    public void broadcomPadTakesTheBondedSamsungName()
    {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice samsung = adapter.getRemoteDevice("00:11:22:AA:BB:CC");
        shadowOf(samsung).setName("Samsung EI-GP20");
        // The pad's own name is generic, so the attach line is expected to carry the name of the
        // adapter's bonded device instead.
        shadowOf(adapter).setBondedDevices(Collections.singleton(samsung));
        Plug(21, "Broadcom Bluetooth HID", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);

        TestGame.StartGame(null);

        assertTrue(EngineLog.Calls("onGameControllerAttach(21, Samsung EI-GP20)").size() >= 1);
    }
}
