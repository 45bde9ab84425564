/*
 * TextView that acts as a countdown button: startTimer disables it and shows the remaining
 * seconds, then re-enables it with a confirm caption when the count reaches zero and notifies a
 * TimeFinishListener. Caption and colors come from resources looked up by name through UtilCom.
 * destoryTimer cancels and forgets the running timer.
 */
package com.eltator.mobile.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.widget.TextView;

import com.eltator.mobile.utils.UtilCom;

public class CountDownTimerTextView extends TextView {

    /**
     * Tick spacing in milliseconds, so the label updates about once a second.
     */
    private long countDownInterval = 1000;
    private CountDownTimer countDownTimer;
    private TimeFinishListener listener;

    public interface TimeFinishListener {
        void finish();
    }

    public void setListener(TimeFinishListener listener) {
        this.listener = listener;
    }

    private Context mContext;


    public CountDownTimerTextView(Context context) {
        super(context);
        mContext = context;
    }



    public CountDownTimerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    /**
     * 开启倒计时
     **/
    public void startTimer(long countDownTime) {
        this.setEnabled(false);
        // countDownTimer is overwritten without cancelling an earlier one, so call destoryTimer
        // first to stop a previous countdown.
        countDownTimer = new CountDownTimer(countDownTime, countDownInterval) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Seconds are rounded down, e.g. 59400 ms shows 59s; a tick below 1000 ms gives 0
                // and restores the enabled confirm state before onFinish instead of showing 0s.
                int sec = (int) (millisUntilFinished / 1000);
                if (sec == 0) {
                    CountDownTimerTextView.this.setEnabled(true);
                    CountDownTimerTextView.this.setText(CountDownTimerTextView.this.getResources().getString(UtilCom.getIdByName("string", "tw_confirm_text")));
                    // Colors change only when getIdByName gives no positive id for the drawable
                    // tw_dhc_type; otherwise the existing text color is kept.
                    if(UtilCom.getIdByName("drawable","tw_dhc_type")<=0) {
                        CountDownTimerTextView.this.setTextColor(CountDownTimerTextView.this.getResources().getColor(UtilCom.getIdByName("color", "tw_black")));
                    }
                } else {
                    CountDownTimerTextView.this.setText(sec + "s");
                    if(UtilCom.getIdByName("drawable","tw_dhc_type")<=0) {
                        CountDownTimerTextView.this.setTextColor(CountDownTimerTextView.this.getResources().getColor(UtilCom.getIdByName("color", "tw_color_c999999")));
                    }
                }

            }

            @Override
            public void onFinish() {
                CountDownTimerTextView.this.setEnabled(true);
                CountDownTimerTextView.this.setText(CountDownTimerTextView.this.getResources().getString(UtilCom.getIdByName("string", "tw_confirm_text")));
                if(UtilCom.getIdByName("drawable","tw_dhc_type")<=0) {
                    CountDownTimerTextView.this.setTextColor(CountDownTimerTextView.this.getResources().getColor(UtilCom.getIdByName("color", "tw_black")));
                }
                // The listener is optional and is called only after the view has been restored.
                if (listener != null) {
                    listener.finish();
                }
            }
        };
        countDownTimer.start();


    }

    /**
     * 停止倒计时
     **/
    public void destoryTimer() {
        if (countDownTimer != null) {
            // Clearing the field makes a repeated destoryTimer call do nothing.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
