/*
 * Shows a cancelable dialog with a schedule checkbox and a time picker, and reports the checkbox
 * state and the chosen time to the subclass through onTimeChosen. Times travel as one integer,
 * hour * 100 + minute, both for the initial value and for the reported one. Ticking the checkbox
 * shows and enables the picker; unticking hides it. The OK handler does not dismiss the dialog,
 * while Cancel does.
 */
package app.timer;

import app.ids.LayoutIds;
import app.ids.ResourceIds;
import app.ids.ViewIds;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TimePicker;

public abstract class TimePickerDialog2 extends Dialog {

    CheckBox checkBox;
    TimePicker timePicker;

    public TimePickerDialog2(Context context, boolean scheduleMode, int defValue) {
        super(context);
        setCancelable(true);
        setTitle(ResourceIds.timePickerTitle);
        setContentView(LayoutIds.timePickerDialog);

        checkBox = findViewById(ViewIds.scheduleCheckBox);
        timePicker = findViewById(ViewIds.timePicker);

        // The listener is attached after this call, so it does not fire here; visibility is set
        // separately below.
        checkBox.setChecked(scheduleMode);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                timePicker.setEnabled(isChecked);
                timePicker.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // The value is encoded as hour * 100 + minute
        timePicker.setCurrentHour(defValue / 100);
        // For defValue 1845 the picker starts at 18:45; for 730 it starts at 7:30.
        timePicker.setCurrentMinute(defValue % 100);
        timePicker.setVisibility(scheduleMode ? View.VISIBLE : View.GONE);

        findViewById(ViewIds.okButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing focus commits any value still being typed into a picker field before it
                // is read.
                timePicker.clearFocus();
                int value = timePicker.getCurrentHour() * 100 + timePicker.getCurrentMinute();
                // The picker's time is reported even when the checkbox is unticked and the picker
                // is hidden.
                onTimeChosen(checkBox.isChecked(), value);
            }
        });

        findViewById(ViewIds.cancelButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public abstract void onTimeChosen(boolean scheduleMode, int value);
}
