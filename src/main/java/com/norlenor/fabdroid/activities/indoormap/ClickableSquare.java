/*
 * Represents one rectangular touch zone of a floor plan. The constructor parses the zone's corner
 * coordinates from strings as fractions, scales them by the given width and height, derives the
 * zone's width and height, and builds a Rect from the scaled corners. isTouched then tests a point
 * against the scaled first corner plus that width and height.
 */
package com.norlenor.fabdroid.activities.indoormap;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import com.norlenor.monsherif.utils.ExceptionUtils;

public class ClickableSquare extends View {

    public Rect rect;
    public int id;
    public String exhibitor;
    float pt1x,pt1y,pt2x,pt2y;
    float width,height,percentByCanvas;
    int screenSizeHeight,screenSizeWidth;
    float resizeInitialImagePercent;
    int deltaBeforeImg ;

    public ClickableSquare(Context context,int height,int screenWidth,String id, String name, String pt1x, String pt1y, String pt2x, String pt2y)  {
        super(context);
        try {
            screenSizeHeight = height;
            screenSizeWidth = screenWidth;

            this.id = Integer.parseInt(id);
            this.exhibitor = name;
            // A string that does not parse throws NumberFormatException, which the catch swallows.
            // The remaining fields then keep their default values of zero or null.
            this.pt1x = Float.parseFloat(pt1x);this.pt1y = Float.parseFloat(pt1y);this.pt2x = Float.parseFloat(pt2x);this.pt2y = Float.parseFloat(pt2y);

            // Scaling has to come first, because calculWHofSquare and setClickableRect both read
            // the scaled fields. For example, screenWidth 1000 and pt1x "0.25" give this.pt1x =
            // 250.
            calculPts(this.pt1x,this.pt1y,this.pt2x,this.pt2y);

            calculWHofSquare();
            setClickableRect(this.pt1x,this.pt1y,this.pt2x,this.pt2y);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    /**
     * This constructor leaves rect null and all coordinates zero, so isTouched can never return
     * true: x > 0 and x < 0 cannot both hold.
     */
    public ClickableSquare(Context context)  {
        super(context);
    }

    public void addPin(){

    }


    public void setClickableRect(float pt1x, float pt1y, float pt2x, float pt2y) {
        try {
            // The int casts truncate toward zero, so 250.7 becomes 250.
            rect = new Rect((int)pt1x,(int)pt1y,(int)pt2x,(int)pt2y);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public Rect getClickableRect() {
        return rect;
    }

    private void calculWHofSquare() {
        try {
            // Math.abs keeps both sizes positive even if the corners are given in either order.
            // isTouched, however, adds them to pt1, so pt1 must be the smaller corner for hits to
            // match the zone.
            this.width = Math.abs(pt2x-pt1x);
            this.height = Math.abs(pt2y-pt1y);
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }


    private void calculPts(float pt1x,float pt1y, float pt2x, float pt2y) {
        try {
            this.pt1x = this.screenSizeWidth * pt1x;this.pt1y = this.screenSizeHeight * pt1y;this.pt2x = this.screenSizeWidth * pt2x;this.pt2y = this.screenSizeHeight * pt2y;
        } catch (Exception e) {
            new ExceptionUtils(e);
        }
    }

    public boolean isTouched(float x,float y){
		// The comparisons are strict, so the edges are outside the zone. With pt1x = 250 and width
		// = 100, only x from 251 up to 349.99 counts.
		if((x>this.pt1x&&x<this.pt1x+this.width)&&(y>this.pt1y&&y<this.pt1y+this.height)){
            return true;
        }else return false;
    }
}
