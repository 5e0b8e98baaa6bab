/*
 * Presents members as checkboxes labelled with name and gender, and keeps a running count of
 * checked members capped at maxCount. Checking or unchecking a box writes member.joined back into
 * the shared Member objects and adjusts currentCount, so the selection lives in the list passed to
 * setData. The caller must set currentCount to the number of members already joined before the
 * list shows, because the adapter never recounts.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.bean.Member;

import java.util.List;

public class ListRegistMemberAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private List<Member> members;
    
    /**
     * Public and set by the caller. Within this adapter, only the checkbox listener below changes
     * it.
     */
    public int currentCount;
    public int maxCount;
    
    public void setData(List<Member> data) {
        this.members = data;
    }
    
    public ListRegistMemberAdapter(Context context, int resource) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.layoutResource = resource;
    }
    
    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder listItemView;
        if (convertView == null) {
            convertView = inflater.inflate(layoutResource, null);
            
            listItemView = new ViewHolder();
            listItemView.checkBox = (CheckBox) convertView.findViewById(R.id.cb_member);
            
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }
        
        final Member member = members.get(position);
        
        // Gender 1 shows 男 (male); any other value, including 0, shows 女 (female).
        String gender = "女";
        if (member.gender == 1) {
            gender = "男";
        }
        listItemView.checkBox.setText("  " + member.memberName + " (" + gender + ") ");
        // a recycled view still carries the previous row's listener
        listItemView.checkBox.setOnCheckedChangeListener(null);
        // The checked state comes from member.joined rather than from the view, so a recycled
        // checkbox shows this member's choice. This runs while no listener is attached, so it does
        // not change currentCount.
        if (member.joined == 1) {
            listItemView.checkBox.setChecked(true);
        } else {
            listItemView.checkBox.setChecked(false);
        }
        
        listItemView.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // With maxCount 3 and currentCount 3, a fourth check gives 4 > 3. A toast then
                    // says at most 3 may be picked, and the box is unchecked again.
                    if ((currentCount + 1) > maxCount) {
                        Toast.makeText(context, "最多选择" + maxCount + "个人, 请先去掉一个", Toast.LENGTH_SHORT).show();
                        // This re-fires the listener with isChecked false. At that point
                        // member.joined is still 0, so the else-if below leaves currentCount
                        // alone.
                        buttonView.setChecked(false);
                    } else {
                        currentCount ++;
                        member.joined = 1;
                    }
                } else if (member.joined == 1) {
                    currentCount --;
                    member.joined = 0;
                }
            }
            
        });
        
        return convertView;
    }
    
    static class ViewHolder {
        public CheckBox checkBox;
    }
}
