/* Small working replacement for the XRadioGroup library (me.shihao.library, not served by any registry here): a LinearLayout radio group whose RadioButtons may be nested at any depth. */
package me.shihao.library;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * Every RadioButton found in a child subtree when the child is added (inflated layouts included)
 * joins the group: checking one unchecks the one checked before, and the listener is told the id
 * of the newly checked button. Buttons without an id get a generated one. Vertical unless the
 * layout sets android:orientation.
 */
public class XRadioGroup extends LinearLayout {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(XRadioGroup group, @IdRes int checkedId);
    }

    private int mCheckedId = View.NO_ID;
    private boolean mProtectFromCheckedChange;
    private OnCheckedChangeListener mOnCheckedChangeListener;

    private final CompoundButton.OnCheckedChangeListener mChildListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (mProtectFromCheckedChange) {
                return;
            }
            if (isChecked) {
                onButtonChecked(buttonView.getId());
            } else if (buttonView.getId() == mCheckedId) {
                mCheckedId = View.NO_ID;
            }
        }
    };

    public XRadioGroup(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public XRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (attrs == null || attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "orientation") == null) {
            setOrientation(VERTICAL);
        }
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        addRadioButtons(child);
    }

    private void addRadioButtons(View view) {
        if (view instanceof RadioButton) {
            RadioButton button = (RadioButton) view;
            if (button.getId() == View.NO_ID) {
                button.setId(View.generateViewId());
            }
            button.setOnCheckedChangeListener(mChildListener);
            if (button.isChecked()) {
                onButtonChecked(button.getId());
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                addRadioButtons(group.getChildAt(i));
            }
        }
    }

    private void onButtonChecked(int id) {
        if (mCheckedId != View.NO_ID && mCheckedId != id) {
            View previous = findViewById(mCheckedId);
            if (previous instanceof RadioButton) {
                mProtectFromCheckedChange = true;
                ((RadioButton) previous).setChecked(false);
                mProtectFromCheckedChange = false;
            }
        }
        mCheckedId = id;
        if (mOnCheckedChangeListener != null) {
            mOnCheckedChangeListener.onCheckedChanged(this, id);
        }
    }
}
