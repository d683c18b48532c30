package com.evdetec.patient.bluetooth.receiver;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pairs with a glucose meter: createBond asks for the pairing, and that meter's pairing request is answered
 * with the meters' fixed PIN and confirmed, so the user need not type it.
 */
public class BluetoothPairingReceiver extends BroadcastReceiver {

    /** The PIN of the glucose meters. */
    private static final String DEFAULT_PIN = "000000";

    /** Address of the meter that createBond was last asked to pair with. */
    private static volatile String sBondingAddress;

    /**
     * Starts pairing with the device; false when it could not be started.
     */
    public static boolean createBond(BluetoothDevice device) {
        sBondingAddress = device.getAddress();
        return device.createBond();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(intent.getAction())) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null && device.getAddress().equals(sBondingAddress)) {
                device.setPin(DEFAULT_PIN.getBytes());
                device.setPairingConfirmation(true);
            }
        }
    }
}
