/*
 * A stand-in for the jzxiang pickerview library's result callback (the library is not served by any
 * registry here); written from the app's callers.
 */
package com.jzxiang.pickerview.listener;

import com.jzxiang.pickerview.TimePickerDialog;

public interface OnDateSetListener {
    void onDateSet(TimePickerDialog timePickerView, long millseconds);
}
