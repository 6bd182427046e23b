package com.miterex.whotouchedmyphone.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.widget.NumberPicker;

/**
 * A dialog with one NumberPicker over the given values. OK reports the chosen index to the
 * listener as NumberPicker.OnValueChangeListener.onValueChange(picker, oldVal, newVal).
 */
public class NumberPickerDialogbox extends DialogFragment {
    private static final String TAG = "NumberPickerDialogbox";
    private String title;
    private String[] values;
    private int value;
    private NumberPicker.OnValueChangeListener valueChangeListener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setValues(String[] values) {
        this.values = values;
    }

    public void setValueChangeListener(NumberPicker.OnValueChangeListener valueChangeListener) {
        this.valueChangeListener = valueChangeListener;
    }

    public void show(FragmentManager fragmentManager) {
        show(fragmentManager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(0);
        picker.setMaxValue(values.length - 1);
        picker.setDisplayedValues(values);
        picker.setWrapSelectorWheel(false);
        picker.setValue(value);

        return new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(picker)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        int oldVal = value;
                        value = picker.getValue();
                        valueChangeListener.onValueChange(picker, oldVal, value);
                    }
                })
                .create();
    }
}
