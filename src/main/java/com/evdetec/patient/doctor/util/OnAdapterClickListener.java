/*
 * Callback for an item click, passing the clicked view and the item of type T bound to it.
 */
package com.evdetec.patient.doctor.util;

import android.view.View;

public interface OnAdapterClickListener<T> {
    void onAdapterClick(View view, T t);
}
