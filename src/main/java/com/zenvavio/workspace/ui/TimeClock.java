/*
 * Shows the current time, an AM/PM label and a date inside an inflated layout, and keeps them
 * current. onFinishInflate finds the child views, applies the saved font and colour and creates
 * the calendar. onAttachedToWindow then registers a time broadcast receiver and a system-settings
 * observer, both of which lead to updateClock, and onDetachedFromWindow unregisters them. The
 * calendar, format string and AmPmLabel are created in onFinishInflate, so the update methods
 * expect inflation to have finished. The saved 12/24-hour preference picks the time pattern and
 * whether the AM/PM label is shown.
 */
package com.zenvavio.workspace.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.provider.Settings;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class TimeClock extends RelativeLayout {

    private Context context;
    /**
     * Pattern passed to DateFormat.format; updateFormat rewrites it before every render, so it
     * follows the current preference.
     */
    private String format;
    private Calendar calendar;
    /**
     * Bound to the thread that constructs the view, so posted ticks run on that thread.
     */
    private final Handler handler = new Handler();
    private TextView timeView;
    private AmPmLabel amPm;
    private TextView dateView;
    private ContentObserver settingsObserver;
    /**
     * Refreshes both time and date, so a date rollover appears at the next broadcast.
     */
    private Runnable tickRunnable = new Runnable() {
        public final void run() {
            updateClock();
            updateDate();
        }
    };


    /**
     * Time receiver that listens for timezone, time, and locale changes
     */
    private final BroadcastReceiver timeReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // Calendar.getInstance picks up the new default time zone; the old instance would keep
            // showing the previous zone's hour.
            if (intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")) {
                // Update the calendar info
                (TimeClock.this.calendar) = Calendar.getInstance();
            } else if (intent.getAction().equals("android.intent.action.LOCALE_CHANGED")) {
                // Nothing to do here; the posted tick reloads the AM/PM strings
            }

            // Every action in the filter, including the per-minute TIME_TICK, ends here, so the
            // clock refreshes about once a minute without a timer of its own.
            handler.post(tickRunnable);
        }
    };

    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Register broadcast receiver
        final IntentFilter filter = new IntentFilter();
        filter.addAction("android.intent.action.TIME_TICK");
        filter.addAction("android.intent.action.TIME_SET");
        filter.addAction("android.intent.action.TIMEZONE_CHANGED");
        filter.addAction("android.intent.action.LOCALE_CHANGED");
        context.registerReceiver(timeReceiver, filter);

        // Register settings content observer
        settingsObserver = new SettingsObserver();
        // Passing true also reports changes to any URI under the system settings table.
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, settingsObserver);

        // Make sure the clock is up to date
        updateClock();
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        try {
            // unregisterReceiver throws if the receiver is not registered; the catch keeps
            // detaching from crashing in that case.
            context.unregisterReceiver(timeReceiver);
            context.getContentResolver().unregisterContentObserver(settingsObserver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates the clock time
     */
    public final void updateClock() {

        // Reuses the single calendar and only resets its time, so its time zone stays whatever was
        // last set.
        calendar.setTimeInMillis(System.currentTimeMillis());
        updateFormat();

        // Reload the AM/PM strings for the current locale
        amPm.loadAmPmStrings();

        // Set new time
        final CharSequence timeStr = DateFormat.format(format, calendar);
        timeView.setText(timeStr);
        // Calendar.AM is 0, so 14:05 gives AM_PM 1 and the label shows the PM string; in 24-hour
        // mode the label is hidden anyway.
        amPm.setAmPmText(calendar.get(Calendar.AM_PM) == 0);
    }

    /**
     * Content observer that refreshes the clock when system settings change
     */
    final class SettingsObserver extends ContentObserver {
        private TimeClock clock = TimeClock.this;

        public SettingsObserver() {
            // Delivers onChange on the thread that created the observer, which is the one running
            // onAttachedToWindow.
            super(new Handler());
        }

        // If the setting changes, update the format
        public final void onChange(boolean change) {

            clock.updateFormat();
            clock.updateClock();
        }
    }

    public TimeClock(Context context) {
        this(context, null);
        this.context=context;

    }

    public TimeClock(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        this.context = context;

    }

    protected void onFinishInflate() {
        super.onFinishInflate();
        timeView = (TextView) findViewById(R.id.digit_time);
        dateView = (TextView) findViewById(R.id.time_date);

        Typeface font = ClockHelper.getTypeface(context);
        timeView.setTypeface(font);
        dateView.setTypeface(font);

        // amPm must exist before updateFormat runs, because updateFormat sets its visibility.
        amPm = new AmPmLabel(this, font);
        // Falls back to white when no colour is saved; the same colour goes to all three text
        // views.
        int defColor = Prefs.get(context,"key_text_color",Color.WHITE);
        amPm.getAmView().setTextColor(defColor);
        timeView.setTextColor(defColor);
        dateView.setTextColor(defColor);

        // Must come before updateDate, which formats this calendar as it stands at inflation time.
        calendar = Calendar.getInstance();
        updateFormat();
        updateDate();

    }

    private void updateDate(){
        String date = ClockHelper.formatDate(calendar,context);
        dateView.setText(date);
    }

    private void updateFormat() {
        // Defaults to 24-hour when unset. In 12-hour mode "h:mm" turns 14:05 into 2:05, and the
        // AM/PM label supplies the suffix.
        boolean _24hr = Prefs.get(context, "key_24_hours_format", true);
        String format = _24hr ?
                ClockHelper.FORMAT_24_HOURS:
                "h:mm";

        amPm.setVisible(!_24hr);
        this.format = format;
    }


    /**
     * Class which updates the AM/PM label
     */
    static final class AmPmLabel {
        private TextView amView;
        private String amString;
        private  String pmString;

        AmPmLabel(View rootView, Typeface font) {
            amView = ((TextView) rootView.findViewById(R.id.time_am));
            if(font != null)
                amView.setTypeface(font);
            // With no argument DateFormatSymbols uses the default locale; index 0 is the AM string
            // and index 1 the PM string.
            String[] strings = new DateFormatSymbols().getAmPmStrings();
            amString = strings[0];
            pmString = strings[1];
        }

        final void setVisible(boolean visible) {
            amView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        final void setAmPmText(boolean am) {
            this.amView.setText(am ? amString : pmString);
        }

        /**
         * Called from every updateClock, so a locale change shows up without rebuilding the label.
         */
        final void loadAmPmStrings() {
            String[] strings = new DateFormatSymbols().getAmPmStrings();
            amString = strings[0];
            pmString = strings[1];
        }

        public final TextView getAmView() {
            return amView;
        }
    }
}
