package com.alnedex.bluetooth;

import java.util.Calendar;

/**
 * One stored reading of a glucose meter, read from a Glucose Measurement (0x2A18) of the
 * Bluetooth Glucose profile.
 */
public class GlucoseRecord {

    /** {@link #unit}: the concentration is in kg/L. */
    public static final int UNIT_KG_PER_L = 0;
    /** {@link #unit}: the concentration is in mol/L. */
    public static final int UNIT_MOL_PER_L = 1;

    /** The meter's number for the reading, counting up. */
    public int sequenceNumber;
    /** When the reading was taken: the base time with the time offset added. */
    public Calendar time;
    /** Minutes added to the base time. */
    public int timeOffset;
    /** The concentration in {@link #unit}s (a reading of 5.6 mmol/L is 0.0056 mol/L); NaN if not sent. */
    public float glucoseConcentration = Float.NaN;
    /** {@link #UNIT_KG_PER_L} or {@link #UNIT_MOL_PER_L}. */
    public int unit;
    /** The sample type (1 capillary whole blood, 2 capillary plasma, ...), 0 if not sent. */
    public int type;
    /** Where the sample came from (1 finger, 2 alternate site, ...), 0 if not sent. */
    public int sampleLocation;
    /** The sensor status annunciation bits, 0 if not sent. */
    public int status;

    private static final int FLAG_TIME_OFFSET = 0x01;
    private static final int FLAG_CONCENTRATION = 0x02;
    private static final int FLAG_UNIT_MOL_PER_L = 0x04;
    private static final int FLAG_STATUS = 0x08;

    /**
     * Reads a Glucose Measurement value: flags, sequence number, base time, then the optional
     * time offset, concentration with type and location, and sensor status, as the flags say.
     */
    public static GlucoseRecord parse(byte[] value) {
        GlucoseRecord record = new GlucoseRecord();
        int flags = uint8(value, 0);
        int offset = 1;
        record.sequenceNumber = uint16(value, offset);
        offset += 2;

        Calendar time = Calendar.getInstance();
        time.clear();
        time.set(uint16(value, offset), uint8(value, offset + 2) - 1, uint8(value, offset + 3),
                uint8(value, offset + 4), uint8(value, offset + 5), uint8(value, offset + 6));
        offset += 7;
        if ((flags & FLAG_TIME_OFFSET) != 0) {
            record.timeOffset = (short) uint16(value, offset);
            time.add(Calendar.MINUTE, record.timeOffset);
            offset += 2;
        }
        record.time = time;

        record.unit = (flags & FLAG_UNIT_MOL_PER_L) != 0 ? UNIT_MOL_PER_L : UNIT_KG_PER_L;
        if ((flags & FLAG_CONCENTRATION) != 0) {
            record.glucoseConcentration = sfloat(value, offset);
            int typeAndLocation = uint8(value, offset + 2);
            record.type = typeAndLocation & 0x0F;
            record.sampleLocation = typeAndLocation >> 4;
            offset += 3;
        }
        if ((flags & FLAG_STATUS) != 0) {
            record.status = uint16(value, offset);
        }
        return record;
    }

    static int uint8(byte[] value, int offset) {
        return value[offset] & 0xFF;
    }

    /** Little-endian, as all Bluetooth values are. */
    static int uint16(byte[] value, int offset) {
        return (value[offset] & 0xFF) | ((value[offset + 1] & 0xFF) << 8);
    }

    /**
     * An IEEE 11073 16-bit float: a signed 4-bit exponent over a signed 12-bit mantissa,
     * mantissa * 10^exponent. The reserved mantissas stand for NaN, not-at-this-resolution and
     * the infinities.
     */
    static float sfloat(byte[] value, int offset) {
        int raw = uint16(value, offset);
        int mantissa = raw & 0x0FFF;
        int exponent = raw >> 12;
        switch (mantissa) {
            case 0x07FE:
                return Float.POSITIVE_INFINITY;
            case 0x0802:
                return Float.NEGATIVE_INFINITY;
            case 0x07FF:
            case 0x0800:
            case 0x0801:
                return Float.NaN;
            default:
                break;
        }
        if (mantissa >= 0x0800) {
            mantissa -= 0x1000;
        }
        if (exponent >= 0x08) {
            exponent -= 0x10;
        }
        return (float) (mantissa * Math.pow(10, exponent));
    }
}
