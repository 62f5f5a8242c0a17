/*
 * Reports input devices that are both gamepads and joysticks to native game code through
 * NativeGameLib, keyed by Android device id. The constructor registers this object as an
 * InputManager listener and then scans every current device, and onResume and onPostGameInit scan
 * again, so native code can receive an attach for the same device more than once. The added and
 * removed callbacks forward single devices as they appear and go. onDestroy unregisters the
 * listener, and onPause does nothing.
 */
package com.taltatia.mortar;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Set;

public class AndroidGameControllerManager implements InputManager.InputDeviceListener {
    private Activity mActivity = null;
    private InputManager mInputManager = null;

    public AndroidGameControllerManager(Activity p_activity) {
        mActivity = p_activity;

        // A null handler makes InputManager deliver the device callbacks on the calling thread's
        // looper.
        mInputManager = (InputManager)MortarApplication.getContext().getSystemService(Context.INPUT_SERVICE);
        if (mInputManager != null) {
            mInputManager.registerInputDeviceListener(this, null);
        }
        // Devices connected before the listener was registered get no added callback, so the
        // current list is scanned once here.
        ReconnectControllers();
    }

    public void onResume() {
        ReconnectControllers();
    }

    public void onPause() {
    }

    public void onDestroy() {
        if (mInputManager != null) {
            mInputManager.unregisterInputDeviceListener(this);
        }
    }

    public void onPostGameInit() {
        ReconnectControllers();
    }

    /**
     * Both source bits must be fully set. A device reporting only SOURCE_GAMEPAD, or only
     * SOURCE_JOYSTICK, is rejected, and so is an id that no longer resolves to a device.
     */
    private boolean IsValidGameController(int p_controllerId) {
        InputDevice l_controller = InputDevice.getDevice(p_controllerId);
        if (l_controller == null) {
            return false;
        }

        int l_src = l_controller.getSources();

        // A valid controller must report both the gamepad and the joystick sources.
        boolean l_isGamepad = (l_src & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD;

        boolean l_isJoystick = (l_src & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK;

        return l_isGamepad && l_isJoystick;
    }

    /**
     * Only reached after IsValidGameController found the device, so getDevice is not null here.
     * The Bluetooth fallback is tried only for names containing "Broadcom".
     */
    private String GetControllerName(int p_controllerId) {
        InputDevice l_device = InputDevice.getDevice(p_controllerId);
        String l_name = l_device.getName();

        // A "Broadcom" name is replaced by the name of a bonded Samsung Bluetooth device, if there is one.
        if(l_name.contains("Broadcom")){

            String backupName = getBackupBluetoothName();
            //if the backup name fails or is empty for some reason just use l_name
            if(backupName != ""){
                l_name = backupName;
            }
        }
        return l_name;
    }


    private void AttachController(int p_controllerId) {
        if (IsValidGameController(p_controllerId) == false) {
            return;
        }

        String l_name = GetControllerName(p_controllerId);

        // Pass the controller name back to C++.
        NativeGameLib.onGameControllerAttach(p_controllerId, l_name);
    }

    /**
     * Forwarded for every removed id without a validity check, so native code also gets detaches
     * for devices it was never told about.
     */
    private void DetachController(int p_controllerId) {
        NativeGameLib.onGameControllerDetach(p_controllerId);
    }

    private void ReconnectControllers() {
        ArrayList<Integer> l_listKnown = new ArrayList<Integer>();

        int[] l_deviceIdList = InputDevice.getDeviceIds();
        // getDeviceIds can repeat an id, and the known list makes each id attach at most once per
        // scan.
        for (int l_id : l_deviceIdList) {
            // Ignore duplicates.
            if (l_listKnown.contains(l_id)) {
                continue;
            }

            AttachController(l_id);
            l_listKnown.add(l_id);
        }
    }

    /**
     * Returns the name of the first bonded device whose name contains "Samsung", in set iteration
     * order. Any exception, such as a null default adapter on hardware without Bluetooth, is
     * logged, and the method returns an empty string.
     */
    public String getBackupBluetoothName(){

        try{
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();

            for (BluetoothDevice device: pairedDevices){
                if(device.getName().contains("Samsung")) {
                    return device.getName();
                }
            }
        }
        catch(Exception ex){
            Log.i("taltatia.Mortar", ex.toString());
        }
        return "";
    }

    // InputManager.InputDeviceListener interface.
    @Override
    public void onInputDeviceAdded(int p_deviceId) {
        Log.v("taltatia.Mortar", "onInputDeviceAdded called, id is: " + p_deviceId);
        AttachController(p_deviceId);
    }

    @Override
    public void onInputDeviceRemoved(int p_deviceId) {
        Log.v("taltatia.Mortar", "onInputDeviceRemoved called, id is: " + p_deviceId);
        DetachController(p_deviceId);
    }

    @Override
    public void onInputDeviceChanged(int deviceId) {}
}
