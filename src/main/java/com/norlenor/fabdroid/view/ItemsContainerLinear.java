package com.norlenor.fabdroid.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * <p>
 * Notes: The simple class extends LinearLayout to have a container type view
 */


public class ItemsContainerLinear extends LinearLayout {

    /**
     * This section is to declare needed variables for the scope
     */
    //Context
    private Context mContext;

    //Weight
    private int mWeight;

    //Orientation
    private int mOrientation;

    //mParams (Linear parameters)
    private LinearLayout.LayoutParams mParams;


    /**
     * This is a necessary Constructor for ItemsContainerLinear Element
     */
    public ItemsContainerLinear(Context context){
        // This path skips init, so the orientation, padding, weight sum and params stay at their
        // defaults.
        super(context);
    }

    /**
     * This constructor is for ItemsContainerLinear Element
     *
     * @param context      : current Context
     * @param orientation: The orientation of the container
     * @param weight       : the weight of child-elements
     */
    public ItemsContainerLinear(Context context, int orientation, int weight) {
        super(context);

        try{
            this.mContext = context;
            this.mOrientation = orientation;
            this.mWeight = weight;
            init();

        }catch (Exception e){new ExceptionUtils(e);}

    }



    /**
     * Applies orientation, padding, gravity, weight sum and layout params
     *
     */
    private void init(){

        try{
            // FILL_PARENT has the same value as MATCH_PARENT.
            mParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

            // 0 and 1 are LinearLayout's HORIZONTAL and VERTICAL values. Any other value leaves
            // the container unconfigured.
            switch (mOrientation){
                case 0: setOrientation(0x00000000);
                    // These values are raw pixels, not dp.
                    setPadding(15, 15, 15, 15);
                    setGravity(Gravity.CENTER);
                    // Children fill the container only when their weights add up to this sum.
                    setWeightSum(mWeight);
                    setLayoutParams(mParams);
                    break;
                case 1: setOrientation(0x00000001);
                    setPadding(15, 15, 15, 15);
                    setGravity(Gravity.CENTER);
                    setWeightSum(mWeight);
                    setLayoutParams(mParams);
                    break;
            }

        }catch (Exception e){new ExceptionUtils(e);}

    }

}
