/*
 * Row view that fills itself from the user_center_item layout and binds its child views, including
 * the container, divider and top and bottom lines inherited from CommonListItemView, so setMode
 * can toggle them. Both constructors run initView after the superclass constructor.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixsatra.sports.R;

public class BaseCommonListItemView  extends CommonListItemView{

	private ImageView leftImage;
	private TextView text;
	private ImageView redPoint;
	private ImageView rightImage;
	
	
	public BaseCommonListItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	public BaseCommonListItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}
	
	private void initView(Context context){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with this as root attaches the layout's views to this row, so the findViewById
		// calls below search them.
		inflater.inflate(R.layout.user_center_item, this);
		// setMode returns early while mContainer or mDividerView is null, so these must be
		// assigned here.
		mContainer = (RelativeLayout)findViewById(R.id.rl_container);
		leftImage = (ImageView)findViewById(R.id.iv_listitem_singleline_left_image);
		text = (TextView)findViewById(R.id.tv_listitem_singleline_text);
		mDividerView = (ImageView) findViewById(R.id.iv_item_divider);
		redPoint = (ImageView)findViewById(R.id.iv_listitem_singleline_redpoint);
		rightImage = (ImageView)findViewById(R.id.iv_listitem_singleline_right_image);
		mTopLine = (ImageView) findViewById(R.id.iv_item_top_line);
		mBottonLine = (ImageView) findViewById(R.id.iv_item_bottom_line);
	}
	
	
	
}
