/*
 * Exposes the library's smart metering screen as an AndroidAnnotations activity, adding no
 * behavior of its own.
 */
package com.evdetec.patient.bluetooth;

import org.androidannotations.annotations.EActivity;

@EActivity
public class SmartMeteringActivity extends com.alnedex.py.bluetooth.activity.SmartMeteringActivity {
}
