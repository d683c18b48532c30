package com.alnedex.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.SparseArray;

import java.util.UUID;

/**
 * Talks to a glucose meter over the Bluetooth Glucose profile: connects, turns on the meter's
 * notifications (Glucose Measurement, Measurement Context) and indications (Record Access Control
 * Point), asks for the stored records and collects each one as it arrives. Everything it learns
 * goes to the {@link GlucoseManagerCallbacks}. One manager serves the app.
 */
public class GlucoseManager {

    /** The Glucose service. */
    public static final UUID GLS_SERVICE_UUID = uuid16(0x1808);
    /** Glucose Measurement: one stored reading per notification. */
    static final UUID GM_CHARACTERISTIC = uuid16(0x2A18);
    /** Glucose Measurement Context: extra data of a reading (meal, exercise ...). */
    static final UUID GM_CONTEXT_CHARACTERISTIC = uuid16(0x2A34);
    /** Record Access Control Point: requests for records and their answers. */
    static final UUID RACP_CHARACTERISTIC = uuid16(0x2A52);
    static final UUID BATTERY_SERVICE_UUID = uuid16(0x180F);
    static final UUID BATTERY_LEVEL_CHARACTERISTIC = uuid16(0x2A19);
    /** Client Characteristic Configuration: turns notifications or indications on. */
    static final UUID CCCD_UUID = uuid16(0x2902);

    // Record Access Control Point op codes, operators and response values.
    private static final int OP_REPORT_STORED_RECORDS = 1;
    private static final int OP_ABORT_OPERATION = 3;
    private static final int OP_NUMBER_OF_STORED_RECORDS_RESPONSE = 5;
    private static final int OP_RESPONSE_CODE = 6;
    private static final int OPERATOR_NULL = 0;
    private static final int OPERATOR_ALL_RECORDS = 1;
    private static final int RESPONSE_SUCCESS = 1;
    private static final int RESPONSE_OP_CODE_NOT_SUPPORTED = 2;
    private static final int RESPONSE_NO_RECORDS_FOUND = 6;

    /** Turning on notifications and indications, one after the other (the link takes one write at a time). */
    private static final int STEP_MEASUREMENT = 0;
    private static final int STEP_CONTEXT = 1;
    private static final int STEP_RACP = 2;
    private static final int STEP_BATTERY = 3;
    private static final int STEP_DONE = 4;

    private static GlucoseManager sInstance;

    private GlucoseManagerCallbacks mCallbacks;
    private Context mContext;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCharacteristic mMeasurement;
    private BluetoothGattCharacteristic mMeasurementContext;
    private BluetoothGattCharacteristic mRecordAccessControlPoint;
    private BluetoothGattCharacteristic mBatteryLevel;
    private int mStep;
    private boolean mUserDisconnected;
    private boolean mAbort;
    private boolean mBondReceiverRegistered;

    /** The records of the meter, by sequence number. */
    private final SparseArray<GlucoseRecord> mRecords = new SparseArray<GlucoseRecord>();

    public static synchronized GlucoseManager getGlucoseManager() {
        if (sInstance == null) {
            sInstance = new GlucoseManager();
        }
        return sInstance;
    }

    private GlucoseManager() {
    }

    private static UUID uuid16(int shortUuid) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", shortUuid));
    }

    public void setGattCallbacks(GlucoseManagerCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    /** Connects to the meter; the callbacks hear of the link and of each step after it. */
    public void connect(Context context, BluetoothDevice device) {
        mContext = context.getApplicationContext();
        mUserDisconnected = false;
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
    }

    /** Takes the link down; the callbacks hear onDeviceDisconnected when it is down. */
    public void disconnect() {
        mUserDisconnected = true;
        if (mBluetoothGatt != null) {
            mBluetoothGatt.disconnect();
        }
    }

    /** Releases the link at once; no callback follows. */
    public void closeBluetoothGatt() {
        mUserDisconnected = true;
        unregisterBondReceiver();
        if (mBluetoothGatt != null) {
            mBluetoothGatt.close();
            mBluetoothGatt = null;
        }
    }

    /** The records received so far, by sequence number (the newest last). */
    public SparseArray<GlucoseRecord> getRecords() {
        return mRecords;
    }

    /** Asks the meter for all its stored records; they arrive one by one, then onOperationCompleted. */
    public void getAllRecords() {
        mAbort = false;
        mRecords.clear();
        mCallbacks.onOperationStarted();
        writeRecordAccessControlPoint(OP_REPORT_STORED_RECORDS, OPERATOR_ALL_RECORDS);
    }

    /** Stops the request that is running; the callbacks hear onOperationAborted. */
    public void abort() {
        mAbort = true;
        writeRecordAccessControlPoint(OP_ABORT_OPERATION, OPERATOR_NULL);
    }

    @SuppressWarnings("deprecation")
    private void writeRecordAccessControlPoint(int opCode, int operator) {
        mRecordAccessControlPoint.setValue(new byte[]{(byte) opCode, (byte) operator});
        mBluetoothGatt.writeCharacteristic(mRecordAccessControlPoint);
    }

    /** Carries out the next step of the set-up, skipping what the meter doesn't have. */
    private void nextStep() {
        while (mStep < STEP_DONE) {
            int step = mStep;
            if (step == STEP_MEASUREMENT) {
                enableCccd(mMeasurement, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return;
            } else if (step == STEP_CONTEXT && mMeasurementContext != null) {
                enableCccd(mMeasurementContext, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                return;
            } else if (step == STEP_RACP) {
                enableCccd(mRecordAccessControlPoint, BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
                return;
            } else if (step == STEP_BATTERY && mBatteryLevel != null) {
                mBluetoothGatt.readCharacteristic(mBatteryLevel);
                return;
            }
            mStep++;
        }
    }

    @SuppressWarnings("deprecation")
    private void enableCccd(BluetoothGattCharacteristic characteristic, byte[] value) {
        mBluetoothGatt.setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCCD_UUID);
        descriptor.setValue(value);
        mBluetoothGatt.writeDescriptor(descriptor);
    }

    /** After pairing, the step that was refused for want of it is tried again. */
    private final BroadcastReceiver mBondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (mBluetoothGatt == null || device == null
                    || !device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
                return;
            }
            if (intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR) == BluetoothDevice.BOND_BONDED) {
                unregisterBondReceiver();
                mCallbacks.onBonded();
                nextStep();
            }
        }
    };

    private void registerBondReceiver() {
        if (!mBondReceiverRegistered) {
            mContext.registerReceiver(mBondReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
            mBondReceiverRegistered = true;
        }
    }

    private void unregisterBondReceiver() {
        if (mBondReceiverRegistered) {
            mContext.unregisterReceiver(mBondReceiver);
            mBondReceiverRegistered = false;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("Error on connection state change", status);
                return;
            }
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                mCallbacks.onDeviceConnected(gatt.getDevice());
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                if (!mUserDisconnected) {
                    mCallbacks.onLinklossOccur();
                }
                mMeasurement = mMeasurementContext = mRecordAccessControlPoint = mBatteryLevel = null;
                mCallbacks.onDeviceDisconnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("Error on discovering services", status);
                return;
            }
            BluetoothGattService glucose = gatt.getService(GLS_SERVICE_UUID);
            if (glucose == null) {
                mCallbacks.onDeviceNotSupported();
                mUserDisconnected = true;
                gatt.disconnect();
                return;
            }
            mMeasurement = glucose.getCharacteristic(GM_CHARACTERISTIC);
            mMeasurementContext = glucose.getCharacteristic(GM_CONTEXT_CHARACTERISTIC);
            mRecordAccessControlPoint = glucose.getCharacteristic(RACP_CHARACTERISTIC);
            if (mMeasurement == null || mRecordAccessControlPoint == null) {
                mCallbacks.onDeviceNotSupported();
                mUserDisconnected = true;
                gatt.disconnect();
                return;
            }
            BluetoothGattService battery = gatt.getService(BATTERY_SERVICE_UUID);
            mBatteryLevel = battery == null ? null : battery.getCharacteristic(BATTERY_LEVEL_CHARACTERISTIC);
            mCallbacks.onServicesDiscovered(mBatteryLevel != null);
            mStep = STEP_MEASUREMENT;
            nextStep();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            if (status == BluetoothGatt.GATT_INSUFFICIENT_AUTHENTICATION
                    || status == BluetoothGatt.GATT_INSUFFICIENT_ENCRYPTION) {
                // The meter keeps its readings for a paired phone: pair, then try this step again.
                if (gatt.getDevice().getBondState() != BluetoothDevice.BOND_BONDED) {
                    registerBondReceiver();
                    mCallbacks.onBondingRequired(gatt.getDevice());
                } else {
                    mCallbacks.onError("Error on writing descriptor", status);
                }
                return;
            }
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("Error on writing descriptor", status);
                return;
            }
            UUID characteristic = descriptor.getCharacteristic().getUuid();
            if (GM_CHARACTERISTIC.equals(characteristic)) {
                mCallbacks.onGlucoseMeasurementNotificationEnabled();
            } else if (GM_CONTEXT_CHARACTERISTIC.equals(characteristic)) {
                mCallbacks.onGlucoseMeasurementContextNotificationEnabled();
            } else if (RACP_CHARACTERISTIC.equals(characteristic)) {
                mCallbacks.onRecordAccessControlPointIndicationsEnabled();
            }
            mStep++;
            nextStep();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS && BATTERY_LEVEL_CHARACTERISTIC.equals(characteristic.getUuid())) {
                mCallbacks.onBatteryValueReceived(characteristic.getValue()[0] & 0xFF);
            }
            mStep++;
            nextStep();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                mCallbacks.onError("Error on writing characteristic", status);
            }
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            UUID uuid = characteristic.getUuid();
            byte[] value = characteristic.getValue();
            if (GM_CHARACTERISTIC.equals(uuid)) {
                GlucoseRecord record = GlucoseRecord.parse(value);
                mRecords.put(record.sequenceNumber, record);
                mCallbacks.onDataSetChanged();
            } else if (RACP_CHARACTERISTIC.equals(uuid)) {
                onRecordAccessControlPointAnswer(value);
            }
        }
    };

    /**
     * The meter's answer on the Record Access Control Point: the number of records, or the
     * outcome of a request (response code, the request's op code, the response value).
     */
    private void onRecordAccessControlPointAnswer(byte[] value) {
        int opCode = GlucoseRecord.uint8(value, 0);
        if (opCode == OP_NUMBER_OF_STORED_RECORDS_RESPONSE) {
            mCallbacks.onNumberOfRecordsRequested(GlucoseRecord.uint16(value, 2));
        } else if (opCode == OP_RESPONSE_CODE) {
            int requestOpCode = GlucoseRecord.uint8(value, 2);
            int response = GlucoseRecord.uint8(value, 3);
            if (response == RESPONSE_SUCCESS || response == RESPONSE_NO_RECORDS_FOUND) {
                if (requestOpCode == OP_ABORT_OPERATION || mAbort) {
                    mCallbacks.onOperationAborted();
                } else {
                    mCallbacks.onOperationCompleted();
                }
            } else if (response == RESPONSE_OP_CODE_NOT_SUPPORTED) {
                mCallbacks.onOperationNotSupported();
            } else {
                mCallbacks.onOperationFailed();
            }
        }
    }
}
