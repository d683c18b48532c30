/*
 * Adds nothing, so it behaves exactly like BootReceiver.
 */
package com.alnedex.py.receiver;

public final class BootReceiver_ extends BootReceiver {

}
