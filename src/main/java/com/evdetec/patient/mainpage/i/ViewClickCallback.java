/*
 * Callback contract that hands a clicked item's data over as a Bundle.
 */
package com.evdetec.patient.mainpage.i;

import android.os.Bundle;

public interface ViewClickCallback {

    public void callback(Bundle itemBundle);
}
