/*
 * Lets the user pick hours and minutes on two wheels. On confirm, the choice becomes a millisecond
 * delay that is both added to and set as the app's timer delay through AppConfig. The selections
 * live in mHours and mMin, which only the wheel callbacks write, so a wheel the user never turns
 * adds zero.
 */
package com.qualavan.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qualavan.sleep.utils.AppConfig;
import com.qualavan.sleep.widget.BaseDialog;
import com.qualavan.sleep.widget.WheelPicker;

import java.util.ArrayList;
import java.util.List;

public class AddTimerDialog extends BaseDialog {
    private long mHours;
    private long mMin;

    public AddTimerDialog() {
        super(R.layout.dialog_set_timer);
    }

    @Override
    protected void adjustLayoutParams(WindowManager.LayoutParams lp) {
        // The dialog is 80% of the screen width, for example 864 px on a 1080 px screen.
        lp.width = (int)(getScreenWidth() * 0.8f);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);

        rootView.findViewById(R.id.confirm).setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);

        WheelPicker pickerHours = rootView.findViewById(R.id.wheel_picker_hours);
        pickerHours.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<Long>() {
            @Override
            public void onWheelSelected(Long item, int position) {
                mHours = item;
            }
        });

        // Hour choices run from 0 to 24 inclusive, which is 25 entries.
        List<Long> hours = new ArrayList<>();
        for(int i=0;i <= 24;i++) {
            hours.add((long)i);
        }
        pickerHours.setDataList(hours);

        WheelPicker pickerMin = rootView.findViewById(R.id.wheel_picker_min);
        pickerMin.setOnWheelChangeListener(new WheelPicker.OnWheelChangeListener<Long>() {
            @Override
            public void onWheelSelected(Long item, int position) {
                mMin = item;
            }
        });

        // Minute choices run from 0 to 60 inclusive, which is 61 entries.
        List<Long> min = new ArrayList<>();
        for(int i=0;i <= 60;i++) {
            min.add((long)i);
        }
        pickerMin.setDataList(min);

        return rootView;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        if (v.getId() == R.id.confirm) {
            // For example, 1 hour and 30 minutes gives 3,600,000 + 1,800,000 = 5,400,000 ms.
            long delay = mHours * 60 * 60 * 1000 + mMin * 60 * 1000;
            // If both wheels are at zero nothing is stored, but the dialog still closes.
            if (delay != 0) {
                AppConfig.addTimerDelay(delay);
                AppConfig.setTimerDelay(delay);
            }

            close();
        } else if (v.getId() == R.id.cancel) {
            close();
        }
    }
}
