/*
 * Status strip for the lock screen showing battery percent, a level bar, a charge icon, a Wi-Fi
 * icon, signal bars and the operator name. While attached to a window it is the listener of a
 * BatteryMonitor and a SignalMonitor, and detaching stops both. Their callbacks only queue
 * messages on updateHandler, which applies the newest battery or signal reading to the views. Text
 * colour and typeface come from preferences and ClockHelper at inflation.
 */
package com.zenvavio.workspace.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.SignalStrength;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvavio.workspace.controlcenter.SystemControls;
import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.zenvavio.workspace.monitor.BatteryMonitor;
import com.zenvavio.workspace.monitor.SignalMonitor;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.lang.reflect.Method;

public class NotificationView extends RelativeLayout implements
            BatteryMonitor.BatteryListener, SignalMonitor.SignalStrengthListener {

    private BatteryView batteryView;
    private TextView batteryText;
    private ImageView chargeIcon;
    private ImageView wifiIcon;
    private ImageView signalIcon;
    private TextView operatorName;
    private SignalMonitor operatorMonitor;
    private BatteryMonitor levelMonitor;
    private Context context;
    /**
     * True from API 14; below that the signal icon always shows the top level.
     */
    private boolean cdmaSupported;
    /**
     * Set true in onFinishInflate and changed nowhere in this class, so the battery bar stays
     * visible and the charge icon follows the battery status alone.
     */
    private boolean charging;

    /**
     * Index 0 to 4 is the signal level; every lookup is clamped to this range.
     */
    private static final int[] signalIcons = {
            R.drawable.signal1, R.drawable.signal2, R.drawable.signal3, R.drawable.signal4, R.drawable.signal5,
    };

    public NotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;
        this.levelMonitor = new BatteryMonitor();
        this.operatorMonitor = new SignalMonitor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        this.batteryView = ((BatteryView) this.findViewById(R.id.bat_view));
        this.chargeIcon = ((ImageView) this.findViewById(R.id.charge_icon));
        this.charging = true;
        this.batteryView.setVisibility(this.charging ? View.VISIBLE : View.GONE);
        this.batteryText = ((TextView) this.findViewById(R.id.bat_val));
        // BatteryView reads this image's pixels when measured to find its fill area, so the image
        // must be set before layout and be a bitmap drawable.
        this.batteryView.setImageResource(R.drawable.battery);
        this.wifiIcon = (ImageView) this.findViewById(R.id.wifi);
        // Wi-Fi state is read only at inflation; the icon is not updated afterwards.
        if (this.wifiIcon != null && SystemControls.isWifiEnabled(context)) {
            this.wifiIcon.setVisibility(View.VISIBLE);
        }
        this.signalIcon = ((ImageView) this.findViewById(R.id.phone_signal));
        this.operatorName = ((TextView) this.findViewById(R.id.oper_name));
        this.cdmaSupported = Integer.valueOf(Build.VERSION.SDK) >= 14;

        // A colour of -1 is opaque white, the default.
        int color = Prefs.get(context, "key_text_color", -1);
        this.batteryText.setTextColor(color);
        this.operatorName.setTextColor(color);

        Typeface typeface = ClockHelper.getTypeface(context);
        this.batteryText.setTypeface(typeface);
        this.operatorName.setTypeface(typeface);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.operatorMonitor != null) {
            this.operatorMonitor.setListener(this);
            // Listening starts on attach and stops on detach, so updates arrive only while the
            // view is attached to a window.
            this.operatorMonitor.startListening(context);
        }

        if (this.levelMonitor != null) {
            this.levelMonitor.setListener(this);
            this.levelMonitor.register(context);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregister errors are logged so that detaching never fails.
        try{
            if(this.levelMonitor != null){
                this.levelMonitor.unregister(this.context);
            }
            if (this.operatorMonitor != null) {
                this.operatorMonitor.stopListening();
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public final void onBatteryChanged(int status, int percent) {
        // Dropping any queued battery message first means only the newest status and percent,
        // carried in arg1 and arg2, get applied.
        this.updateHandler.removeMessages(100);
        this.updateHandler.obtainMessage(100, status, percent).sendToTarget();
    }

    @Override
    public final void onSignalStrengthChanged(SignalStrength signalStrength) {
        if (signalStrength != null) {
            // Null readings are ignored; otherwise only the latest queued reading is kept.
            this.updateHandler.removeMessages(101);
            this.updateHandler.obtainMessage(101, signalStrength).sendToTarget();
        }
    }

    /**
     * Update rate handler.
     * UI need to handle different type effectively.
     * use update handler to manage modifications to views
     */
    private Handler updateHandler = new Handler() {

        // The handler is tied to the thread that built the view, so monitor callbacks from
        // elsewhere touch the views only through it.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 100: {
                    int status = msg.arg1;
                    int percent = msg.arg2;
                    // The charge icon shows only while the status is charging; any other status
                    // hides it.
                    if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
                        if (NotificationView.this.charging) {
                            NotificationView.this.chargeIcon.setVisibility(View.VISIBLE);
                        }
                    } else {
                        NotificationView.this.chargeIcon.setVisibility(View.GONE);
                    }
                    NotificationView.this.batteryText.setText(percent + "%");
                    // setLevel draws at least 5 percent, and colours the bar green when charging
                    // and red at 10 or below.
                    NotificationView.this.batteryView.setLevel(percent, status == BatteryManager.BATTERY_STATUS_CHARGING);
                    break;
                }

                case 101: {
                    // Update the signal strength which detected by the system.
                    SignalStrength signalStrength = (SignalStrength) msg.obj;
                    // The default is the highest index, 4, which is also used below API 14.
                    int level = signalIcons.length - 1;
                    if (cdmaSupported && null != signalStrength) {
                        // A non-GSM reading is treated as CDMA and read through getCdmaLevel.
                        boolean cdma = null != signalStrength && !signalStrength.isGsm();
                        level = cdma ? getSignalLevel(signalStrength, "getCdmaLevel") :
                                getSignalLevel(signalStrength, "getLevel");
                    }

                    int id = signalIcons[level];
                    signalIcon.setImageResource(id);

                    try{
                        // Update operator name.
                        String name;

                        name = operatorMonitor.getOperatorName();
                        // An empty or null operator name hides both the name and the signal icon.
                        if (name != null && !name.equals("")) {
                            operatorName.setText(name);
                            operatorName.setVisibility(VISIBLE);
                            signalIcon.setVisibility(VISIBLE);
                        } else {
                            operatorName.setVisibility(INVISIBLE);
                            signalIcon.setVisibility(INVISIBLE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Calls the named no-argument SignalStrength method by reflection; a result outside 0 to 4, or
     * any failure, gives 4. Example: 7 gives 4, and 2 shows signal3.
     */
    private static int getSignalLevel(SignalStrength signalStrength, String method) {
        int retSignalLevel = signalIcons.length - 1;
        if (null != signalStrength) {
            try {
                Method getLevel = SignalStrength.class.getDeclaredMethod(method);
                getLevel.setAccessible(true);
                retSignalLevel = (Integer) getLevel.invoke(signalStrength);
                if (retSignalLevel > signalIcons.length - 1 || retSignalLevel < 0)
                    retSignalLevel = signalIcons.length - 1;
            } catch (Exception e) {
                e.printStackTrace();
                retSignalLevel = signalIcons.length - 1;
            }
        }
        return retSignalLevel;
    }

}
