package com.norlenor.fabdroid.view;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlenor.monsherif.utils.ExceptionUtils;

/**
 * <p/>
 * Notes: This is a modal where you can insert the imageview and textview
 *        for the drawable and text
 */


public class ItemsTwoLinear extends LinearLayout {

    //Context
    private Context mContext;

    //Weight element
    private float mDrawableWeight;
    private float mTextviewWeight;

    //Orientation
    private int mOrientation;

    //mParams (Linear parameters)
    private LinearLayout.LayoutParams mParams;

    //Image and Text value
    private String mText;
    private int mDrawableId;
    private float mWeightsum;

    //CHILD Elements
    private ImageView mImageView;
    private TextView  mTextView;


    /**
     * This path skips init, so no image or text child is added.
     */
    public ItemsTwoLinear(Context context){
        super(context);
    }

    /**
     * This is Constructor for ItemsTwoLinear View No1
     * You must init the following:
     *
     * @param context           : Current Activity
     * @param orientation       : The orientation of the container
     * @param drawableWeight    : Weight of the drawable
     * @param textviewWeight    : Weight of the textview
     * @param drawableId        : Drawable Id
     * @param text              : Text to put in the TextView
     */
    public ItemsTwoLinear(Context context, int orientation, float drawableWeight, float textviewWeight, int drawableId, String text){

        // init adds the image before the text, so the image is always child 0 and the text child
        // 1.
        super(context);

        try{
                this.mContext = context;
                this.mOrientation = orientation;
                this.mDrawableWeight = drawableWeight;
                this.mTextviewWeight = textviewWeight;
                this.mDrawableId = drawableId;
                this.mText = text;
                init();
        }catch (Exception e){new ExceptionUtils(e);}

    }

    /**
     * Init Method
     */

    private void init(){
        try{
            // For example, weights of 1 and 3 give a sum of 4, so the image takes 25% and the text
            // 75%.
            mWeightsum  =   mDrawableWeight+mTextviewWeight;

            initLayoutParams(mWeightsum);
            initImageviewElement(mDrawableWeight, mDrawableId);
            initTextviewElement(mTextviewWeight, mText);
        }catch (Exception e){new ExceptionUtils(e);}

    }

    /**
     * Init mParams Method
     */
    private void initLayoutParams(float weightSum){
        try{
            // Orientation 0 is horizontal with 15 px margins, and 1 is vertical with 5 px margins.
            // Other values set no params, but both children are still added.
            switch (mOrientation){
                case 0: mParams =   new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.FILL_PARENT);
                    mParams.setMargins(15, 15, 15, 15);
                    this.setOrientation(mOrientation);
                    this.setWeightSum(weightSum);
                    this.setGravity(Gravity.CENTER);
                    this.setLayoutParams(mParams);
                    break;
                case 1: mParams =   new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
                    mParams.setMargins(5,5,5,5);
                    this.setOrientation(mOrientation);
                    this.setWeightSum(weightSum);
                    this.setGravity(Gravity.CENTER);
                    this.setLayoutParams(mParams);
                    break;
            }
        }catch (Exception e){new ExceptionUtils(e);}

    }

    /**
     * Init Method of ImageView Element
     */
    private void initImageviewElement(float weight,int drawable){
        try{
            this.mImageView = new ImageView(mContext);
            // A width of 0 lets the weight decide the child's width in a horizontal layout.
            this.mParams       = mOrientation==1 ? new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0) : new LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
            this.mParams.weight=weight;
            this.mParams.setMargins(5,5,5,5);
            this.mImageView.setLayoutParams(mParams);
            // An unknown drawable id throws before addView, so only the text child is added.
            this.mImageView.setImageDrawable(getResources().getDrawable(drawable));
            this.addView(mImageView);

        }catch (Exception e){new ExceptionUtils(e);}
    }

    /**
     * Init Method of TextView Element
     */
    private void initTextviewElement(float weight, String text){
        try{
            this.mTextView = new TextView(mContext);
            // The text is centred across the bar's main axis: vertically in a horizontal layout,
            // horizontally in a vertical one.
            if(mOrientation==0)mTextView.setGravity(Gravity.CENTER_VERTICAL);
            else mTextView.setGravity(Gravity.CENTER_HORIZONTAL);
            this.mParams         = mOrientation==1 ? new LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 0) : new LayoutParams(0, ViewGroup.LayoutParams.FILL_PARENT);
            this.mParams.weight=weight;
            this.mParams.setMargins(5,5,5,5);
            this.mTextView.setLayoutParams(mParams);
            // toUpperCase uses the default locale. Null text throws here, so the TextView is never
            // added.
            mTextView.setText(text.toUpperCase());
            this.addView(mTextView);
        }catch (Exception e){new ExceptionUtils(e);}
    }


}
