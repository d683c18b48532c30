package com.alnedex.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Told by the {@link GlucoseManager} of the link to the meter and of the record transfers. The
 * calls come on the Bluetooth thread.
 */
public interface GlucoseManagerCallbacks {

    /** The link is up; the services are being looked up next. */
    void onDeviceConnected(BluetoothDevice device);

    /** The link is down (after a disconnect or a link loss). */
    void onDeviceDisconnected();

    /** The link went down without being asked to. */
    void onLinklossOccur();

    /** The Glucose service was found; optionalServicesFound: the battery service too. */
    void onServicesDiscovered(boolean optionalServicesFound);

    /** The meter has no Glucose service. */
    void onDeviceNotSupported();

    /** The meter needs to be paired before its readings can be read. */
    void onBondingRequired(BluetoothDevice device);

    /** The pairing has been made. */
    void onBonded();

    /** The battery level, in percent. */
    void onBatteryValueReceived(int value);

    /** Something failed; errorCode is the Bluetooth status. */
    void onError(String message, int errorCode);

    /** The meter now sends each Glucose Measurement. */
    void onGlucoseMeasurementNotificationEnabled();

    /** The meter now sends each Glucose Measurement Context. */
    void onGlucoseMeasurementContextNotificationEnabled();

    /** The meter now answers on the Record Access Control Point: records may be asked for. */
    void onRecordAccessControlPointIndicationsEnabled();

    /** A request for records has been sent. */
    void onOperationStarted();

    /** The meter has sent all the records asked for (or had none). */
    void onOperationCompleted();

    /** The meter could not carry out the request. */
    void onOperationFailed();

    /** The request was stopped with {@link GlucoseManager#abort()}. */
    void onOperationAborted();

    /** The meter does not know the request. */
    void onOperationNotSupported();

    /** A record has arrived: see {@link GlucoseManager#getRecords()}. */
    void onDataSetChanged();

    /** The meter's answer to how many records it holds. */
    void onNumberOfRecordsRequested(int numberOfRecords);
}
