/* Small working replacement for the PinLockView library (com.andrognito.pinlockview, not served by any registry here): a 0-9 keypad with a delete key that reports the typed digits. */
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Keypad built in code: 1-9 in three rows, then 0 and a delete key ("Effacer"; a long press
 * deletes everything). It collects digits up to the pin length (4 unless set) and only reports
 * them to its PinLockListener: it knows no PIN and accepts none itself.
 */
public class PinLockView extends LinearLayout {

    private static final int DEFAULT_PIN_LENGTH = 4;
    /**
     * The delete key is a plain text button labelled with this string, where the library shows an
     * icon.
     */
    private static final String DELETE_LABEL = "Effacer";

    private int mPinLength = DEFAULT_PIN_LENGTH;
    private String mPin = "";
    private PinLockListener mPinLockListener;

    public PinLockView(Context context) {
        super(context);
        init();
    }

    /**
     * This stub hands the attributes only to LinearLayout, so keypad attributes set in XML, such
     * as the pin length, have no effect, unlike the library, which reads them; set the length with
     * setPinLength in code.
     */
    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PinLockView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setPinLength(int pinLength) {
        mPinLength = pinLength;
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        mPinLockListener = pinLockListener;
    }

    private void init() {
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        String[][] rows = {
                {"1", "2", "3"},
                {"4", "5", "6"},
                {"7", "8", "9"},
                {null, "0", DELETE_LABEL}
        };
        for (String[] keys : rows) {
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(HORIZONTAL);
            for (String key : keys) {
                View keyView;
                if (key == null) {
                    keyView = new View(getContext());
                } else if (DELETE_LABEL.equals(key)) {
                    keyView = createDeleteKey();
                } else {
                    keyView = createDigitKey(key);
                }
                row.addView(keyView, new LinearLayout.LayoutParams(dp(80), dp(64)));
            }
            addView(row, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
    }

    private Button createDigitKey(final String digit) {
        Button button = new Button(getContext());
        button.setText(digit);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPin.length() >= mPinLength) {
                    return;
                }
                mPin = mPin + digit;
                if (mPinLockListener == null) {
                    return;
                }
                if (mPin.length() == mPinLength) {
                    mPinLockListener.onComplete(mPin);
                } else {
                    mPinLockListener.onPinChange(mPin.length(), mPin);
                }
            }
        });
        return button;
    }

    private Button createDeleteKey() {
        Button button = new Button(getContext());
        button.setText(DELETE_LABEL);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPin.isEmpty()) {
                    return;
                }
                mPin = mPin.substring(0, mPin.length() - 1);
                if (mPinLockListener == null) {
                    return;
                }
                if (mPin.isEmpty()) {
                    mPinLockListener.onEmpty();
                } else {
                    mPinLockListener.onPinChange(mPin.length(), mPin);
                }
            }
        });
        button.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (!mPin.isEmpty()) {
                    mPin = "";
                    if (mPinLockListener != null) {
                        mPinLockListener.onEmpty();
                    }
                }
                return true;
            }
        });
        return button;
    }

    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics()));
    }
}
