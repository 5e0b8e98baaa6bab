/*
 * LinearLayout base for grouped list rows: subclasses assign the public container, divider and
 * line views, and setMode shows or hides them by the row's position in its group.
 */
package kankan.wheel.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

@SuppressLint("NewApi")
public class CommonListItemView extends LinearLayout{
	public static final int TOP = 0;
	public static final int MIDDLE =1;
	public static final int BOTTOM = 2;
	public static final int SINGLE_LINE = 3;
	public RelativeLayout mContainer;
	public ImageView mDividerView;
	public ImageView mTopLine;
	public ImageView mBottonLine;
	
	public CommonListItemView(Context context) {
		super(context);
	}

	public CommonListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CommonListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
    /**
     * TOP shows the top line and divider, MIDDLE only the divider, BOTTOM only the bottom line,
     * SINGLE_LINE both lines; other values change nothing. Example: three rows set to TOP, MIDDLE,
     * BOTTOM get a top line on the first, dividers under the first two and a bottom line on the
     * last.
     */
    public void setMode(int pos) {
    	// Only mContainer and mDividerView are checked; mTopLine and mBottonLine must also be set
    	// before calling.
    	if(mContainer == null || mDividerView == null)
    		return;
        switch(pos) {
        case TOP:
        	mTopLine.setVisibility(View.VISIBLE);
        	mBottonLine.setVisibility(View.GONE);
			mDividerView.setVisibility(View.VISIBLE);
			break;
        case MIDDLE:
        	mTopLine.setVisibility(View.GONE);
        	mBottonLine.setVisibility(View.GONE);
			mDividerView.setVisibility(View.VISIBLE);
			break;
        case BOTTOM:
        	mTopLine.setVisibility(View.GONE);
        	mBottonLine.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.GONE);
			break;
        case SINGLE_LINE:
        	mTopLine.setVisibility(View.VISIBLE);
        	mBottonLine.setVisibility(View.VISIBLE);
			mDividerView.setVisibility(View.GONE);
			break;
        }
    }
}
