/*
 * Binds a list of Event records to ListView rows, each showing the sender's avatar and name, the
 * text, a relative time and agree and ignore buttons. The buttons' visibility and labels follow
 * the event status. Row views are cached in an EventItemView holder kept in the row tag. Tapping
 * the avatar or name opens UserInfoActivity for the sender. Tapping agree or ignore on a pending
 * event reports the position and the choice to the ScoreListener.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.ScoreListener;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.bean.Event;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.RemoteImageView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ListViewEventAdapter extends BaseAdapter {

	private Context context;//运行上下文   
    private List<Event> events; //信息集合   
    private LayoutInflater inflater;//视图容器   
    private int layoutResource;// 自定义项视图源   
    private ScoreListener listener;
  
    public ListViewEventAdapter(Context context,List<Event> data,
    		int resource){   
    	this.context = context;       
        this.inflater = LayoutInflater.from(context);   
        this.layoutResource = resource;
        this.events = data; 
    } 
    
    public void setEventClickListener(ScoreListener mEventClickListener){
    	 listener = mEventClickListener;
    }
  
    @Override  
    public int getCount() {   
    	// A null list counts as empty, so the adapter can be built before data arrives.
    	return this.events!=null?this.events.size():0;   
    }    
    @Override  
    public Object getItem(int arg0) {   
    	return null;//这里返回null值，因为这里只涉及到前台的显示。   
    }    
    @Override    
    public long getItemId(int arg0) {   
    	return 0;    
    }    
    @Override    
    public View getView(final int position, View convertView, ViewGroup parent) {   
        //自定义视图    
    	EventItemView listItemView = null;   
    	
        if(convertView==null){     
            //获取list_item布局文件的视图   
            convertView = inflater.inflate(layoutResource, null);
            
            //获取控件对象   
            listItemView = new EventItemView();
            listItemView.userface= (RemoteImageView)convertView.findViewById(R.id.tv_userface);
            listItemView.username = (TextView)convertView.findViewById(R.id.tv_username);
            listItemView.text = (TextView)convertView.findViewById(R.id.tv_text);
            listItemView.time = (TextView)convertView.findViewById(R.id.tv_time);
            listItemView.agreeButton= (TextView)convertView.findViewById(R.id.btn_agree);
            listItemView.ignoreButton= (TextView)convertView.findViewById(R.id.btn_ignore);
           
            //设置控件集到convertView   
            convertView.setTag(listItemView);
            
        }else{   
        	listItemView = (EventItemView)convertView.getTag();  
        }
        
        final Event event = events.get(position);
		//设置文字图片
        //如果头像的URL不是空，就展示头像
    	String faceURL = event.headUrl;
    	// The default image also resets a recycled row that showed another sender's face.
    	if(StringUtils.isEmpty(faceURL)){
    		listItemView.userface.setImageResource(R.drawable.person_img);
    	}else{
    		listItemView.userface.setCacheEnabled(true);
    		listItemView.userface.setFadeInEnabled(true);
    		listItemView.userface.setImageUrl(faceURL);	
    	}
    	
    	// Status 0 shows both buttons and restores their pending labels, which a recycled row may
    	// have replaced. Status 2 shows only the ignore button. Any other value, 1 included, shows
    	// only the agree button with the accepted label.
    	if(event.status==0){   //0表示未处理，1表示已接受，2表示已忽略
    		listItemView.ignoreButton.setVisibility(View.VISIBLE);
    		listItemView.agreeButton.setVisibility(View.VISIBLE);
    		listItemView.ignoreButton.setText("忽略");
    		listItemView.agreeButton.setText("同意");
    	}else	if(event.status==2){   //0表示未处理，1表示已接受，2表示已忽略
    		listItemView.ignoreButton.setVisibility(View.VISIBLE);
    		listItemView.agreeButton.setVisibility(View.GONE);
    		listItemView.ignoreButton.setText("已忽略");
    	}else{
    		listItemView.ignoreButton.setVisibility(View.GONE);
    		listItemView.agreeButton.setVisibility(View.VISIBLE);
    		listItemView.agreeButton.setText("已同意");
    	}
    	
    	listItemView.username.setText(event.userName);
    	listItemView.text.setText(event.text);
    	String time = event.time;
    	//转换成时间戳
    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    	try {
			Date d = sdf.parse(time);
			long l = d.getTime();
			listItemView.time.setText(formatTimeAgo(l));
		} catch (Exception e) {
		}
         
    	View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                //跳转到用户信息界面
                Bundle param = new Bundle();
                param.putSerializable("user_id", event.userId);
                UIHelper.startActivity(UserInfoActivity.class,param,1);
			}
		};
		listItemView.userface.setOnClickListener(onClickListener);
		listItemView.username.setOnClickListener(onClickListener);
		
		//设置同意，忽略的点击事件
		listItemView.agreeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The status check stops a second agree or ignore once the event is handled; 0
				// means agree and 1 means ignore for onHandleEvent.
				if(listener!=null&&event.status==0){
					listener.onHandleEvent(position, 0);
				}
			}
		});
		
		listItemView.ignoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same rule as agree: handled events ignore taps, and 1 is reported as the ignore
				// choice.
				if(listener!=null&&event.status==0){
					listener.onHandleEvent(position, 1);
				}	
			}
		});
        return convertView;   
    }  
    static class EventItemView{
    	public RemoteImageView userface;
    	public TextView username;
    	public TextView text;
    	public TextView time;
    	public TextView agreeButton;
    	public TextView ignoreButton;
    }
    
    /**
     * The timestamp is turned into a coarse label by successive division. For example, 7,500,000
     * ms ago gives 7500 s, then 125 minutes, then 2 hours, so the result is "2小时前". A month counts
     * as 30 days and a year as 12 such months. A timestamp in the future gives a negative value
     * and falls into the first branch.
     */
    public  String formatTimeAgo(long t){
		StringBuilder sb = new StringBuilder();
		//转换成秒
		long temp = (long)Math.ceil((System.currentTimeMillis()-t)/1000);
		if(temp < 60){
			sb.append("刚刚");
		}else {
			//转换成分
			temp/=60;
			if(temp < 60){
				sb.append((int)temp).append("分钟前");
			}else {
				//转换成小时
				temp/=60;
				if(temp < 24){
					sb.append((int)temp).append("小时前");
				}else {
					//转换成天
					temp/=24;
					if(temp < 30){
						sb.append((int)temp).append("天前");
					}else {
						//转换成月
						temp/=30;
						if(temp < 12){
							sb.append((int)temp).append("月前");
						}else{
							//转换成年
							temp/=12;
							sb.append((int)temp).append("年前");
						}
					}
				}
			}
		}
		return sb.toString();
	}
    
    /**
     * Unlike the demand adapter's setter, this also notifies the ListView, so rows redraw at once.
     */
    public void setEvents(List<Event> list){
    	this.events = list;
    	this.notifyDataSetChanged();
    }
    
    
}
