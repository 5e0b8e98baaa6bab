/*
 * Binds a list of Feed objects to rows of a ListView as a social-feed timeline. getView inflates
 * the row layout only when no recycled view is passed in, and caches its subviews in a ViewHolder
 * stored as the view's tag. Each bind fills in the name, a relative time, audio, video, link,
 * photos, likes and comments, and the owner and admin controls. Taps are passed to the
 * MatchListener with the row position. The feed list is a static field shared by all instances,
 * and each Feed's isMeasure keeps the collapse state of its text across view recycling.
 */
package com.ixsatra.sports.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatra.sports.R;
import com.ixsatra.sports.listener.MatchListener;
import com.ixsatra.sports.activity.UserInfoActivity;
import com.ixsatra.sports.activity.WebViewActivity;
import com.ixsatra.sports.bean.Comment;
import com.ixsatra.sports.bean.Feed;
import com.ixsatra.sports.bean.Photo;
import com.ixsatra.sports.utils.SharedPrefHelper;
import com.ixsatra.sports.utils.StringUtils;
import com.ixsatra.sports.utils.UIHelper;
import com.ixsatra.sports.widget.LikesLinearLayout;
import com.ixsatra.sports.widget.LinkedTextView;
import com.ixsatra.sports.widget.MyVideoView;
import com.ixsatra.sports.widget.RemoteImageView;
import com.ixsatra.sports.widget.VoiceItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ListViewFeedAdapter extends BaseAdapter {

    /**
     * Used for inflating rows, loading resources and drawables, getting the clipboard and showing
     * toasts.
     */
    private Context context;// 运行上下文
    /**
     * Width in pixels that countLines uses to estimate wrapping: screen width minus 76dp, fixed
     * once in the constructor.
     */
    private int itemWidth;
    /**
     * Static, so setFeeds, getFeed and every adapter instance read and replace the same list; each
     * constructor call resets it to a new empty list.
     */
    private static List<Feed> feeds;// 信息集合
    /**
     * Read during each bind, so a change only shows on rows bound after it. Besides the owner, it
     * allows deleting feeds and comments and pinning feeds.
     */
    private boolean isAdmin;
    /**
     * Passed along with the row position to RemoteImageView.setListImageUrl for every image loaded
     * in a row.
     */
    private ListView listView;
    /**
     * Receives every row action; each handler checks it for null, so taps do nothing until
     * setListener is called.
     */
    private MatchListener listener;

    public void setListener(MatchListener mListener) {
        listener = mListener;
    }

    // 构造器
    public ListViewFeedAdapter(Context context, ListView listView) {
        // Starts from an empty list so getCount returns 0 before setFeeds supplies data.
        feeds = new ArrayList<Feed>();
        this.context = context;
        this.listView = listView;
        // For example, on a 1080 px screen at density 3.0, 76dp is 228 px, so itemWidth is 852.
        itemWidth = getScreenWidth(context) - dipToPx(context,76f);
    }

    /**
     * Replaces the shared list for every instance; callers must still notify the adapter so rows
     * are rebuilt.
     */
    public static void setFeeds(List<Feed> data) {
        feeds = data;
    }

    /**
     * Returns null for a null list or a position past the end, so callers can look up a feed by
     * the position a listener received.
     */
    public static Feed getFeed(int position) {
        if (feeds != null && feeds.size() > position) {
            return feeds.get(position);
        }
        return null;
    }

    public void setAdmin(boolean isAdmin) {
        this.isAdmin = isAdmin;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView shows no rows instead of failing.
        return feeds == null ? 0 : feeds.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for a null or empty list or a position past the end; the "more" button
        // handler relies on this lookup.
        return feeds != null && !feeds.isEmpty() && position < feeds.size() ? feeds
                .get(position) : null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Final copy of the position so the anonymous listeners created below can capture it and
        // report which row was tapped.
        final int position2 = position;
        ViewHolder listItemView = null;
        // A null convertView means nothing can be recycled. The layout is inflated, its subviews
        // are looked up once and kept in the ViewHolder tag, so later binds skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.friends_circle_listitem, null);
            listItemView = new ViewHolder();

            listItemView.userName = (TextView) convertView
                    .findViewById(R.id.tv_username);
            listItemView.content = (LinkedTextView) convertView
                    .findViewById(R.id.tv_content);
            listItemView.headPhoto = (RemoteImageView) convertView
                    .findViewById(R.id.iv_photo);
            listItemView.time = (TextView) convertView
                    .findViewById(R.id.tv_time);
            listItemView.photoLayout1 = (LinearLayout) convertView
                    .findViewById(R.id.ll_photo1);
            listItemView.photoLayout2 = (LinearLayout) convertView
                    .findViewById(R.id.ll_photo2);
            listItemView.photoLayout3 = (LinearLayout) convertView
                    .findViewById(R.id.ll_photo3);
            listItemView.bigImage = (RemoteImageView) convertView
                    .findViewById(R.id.iv_big_image);
            // The nine grid slots are held in order in images, so slot j shows photo j in the grid
            // loop below.
            listItemView.images[0] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image1);
            listItemView.images[1] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image2);
            listItemView.images[2] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image3);
            listItemView.images[3] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image4);
            listItemView.images[4] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image5);
            listItemView.images[5] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image6);
            listItemView.images[6] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image7);
            listItemView.images[7] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image8);
            listItemView.images[8] = (RemoteImageView) convertView
                    .findViewById(R.id.iv_image9);
            listItemView.videoView = (MyVideoView) convertView
                    .findViewById(R.id.video_view);
            listItemView.collectCount = (TextView) convertView
                    .findViewById(R.id.tv_collect_count);
            listItemView.likeCount = (TextView) convertView
                    .findViewById(R.id.tv_like_count);
            listItemView.commentCount = (TextView) convertView
                    .findViewById(R.id.tv_comment_count);
            listItemView.likesHeader = (LinearLayout) convertView
                    .findViewById(R.id.ll_likes_header);
            listItemView.likesNames = (LikesLinearLayout) convertView
                    .findViewById(R.id.likes_names);
            listItemView.commentList = (ListView) convertView
                    .findViewById(R.id.comment_list);
            listItemView.commentArrow = (ImageView) convertView
                    .findViewById(R.id.comment_arrow);
            listItemView.deleteButton = (TextView) convertView
                    .findViewById(R.id.btn_delete_feed);
            listItemView.editButton = (TextView) convertView
                    .findViewById(R.id.btn_edit_feed);
            listItemView.topButton = (TextView) convertView
                    .findViewById(R.id.btn_up_feed);

            listItemView.moreButton = (TextView) convertView
                    .findViewById(R.id.btn_more);
            listItemView.voiceItem = (VoiceItem) convertView
                    .findViewById(R.id.voice_item);
            listItemView.linkLayout = (LinearLayout) convertView
                    .findViewById(R.id.ll_link);
            listItemView.linkTitle = (TextView) convertView
                    .findViewById(R.id.tv_link);
            listItemView.linkImage = (RemoteImageView) convertView
                    .findViewById(R.id.iv_link);
            convertView.setTag(listItemView);
        } else {
            listItemView = (ViewHolder) convertView.getTag();
        }

        // Unlike getItem, this does no bounds check; position comes from the ListView, which only
        // asks for positions below getCount.
        final Feed feed = feeds.get(position2);

        if (feed != null) {
            listItemView.userName.setText(feed.userName);

            String time = feed.time;
            long millis = System.currentTimeMillis();
            // Feed times must match this exact pattern. A string that fails to parse skips
            // setText, and the time view keeps whatever text it already had.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(time);
                millis = date.getTime();
                // formatTime turns the parsed epoch millis into a relative label such as "3分钟前".
                listItemView.time.setText(formatTime(millis));
            } catch (Exception e) {

            }

            // Video is shown when present. The photo block further down hides it again when the
            // feed also has photos.
            if (feed.video != null) {
                listItemView.videoView.setVisibility(View.VISIBLE);
                listItemView.videoView.setVideo(feed.video);
            } else {
                listItemView.videoView.setVisibility(View.GONE);
            }
            //音频
            if (feed.audio != null) {
                // An audio feed shows only the voice player. Text and link preview are hidden, and
                // feed.text is cleared on the model, so the text no longer appears for this feed.
                listItemView.content.setVisibility(View.GONE);
                listItemView.voiceItem.setVisibility(View.VISIBLE);
                listItemView.voiceItem.bindAudio(feed.audio);
                listItemView.linkLayout.setVisibility(View.GONE);
                feed.text = "";
            } else {
                listItemView.voiceItem.setVisibility(View.GONE);

                String text = null;
                // A link feed shows the link's own text instead of the feed text; either one may
                // be empty, which hides the content view.
                if(feed.linkUrl != null){
                    text = feed.linkUrl.text;
                }else{
                    text = feed.text;
                }
                if (TextUtils.isEmpty(text)) {
                    listItemView.content.setVisibility(View.GONE);
                } else {
                    listItemView.content.setLinkedText(text);
                    listItemView.content.setVisibility(View.VISIBLE);
                }
                // isMeasure is a small state machine kept on the Feed: 0 means not yet measured, 1
                // means short text with no button, 2 means collapsed to 6 lines with "全文", and 3
                // means expanded with "收起". Only state 0 does the costly measuring, so each feed
                // is measured once.
                if (feed.isMeasure == 0) {
                    updateMoreButton(listItemView.moreButton, listItemView.content, feed);
                } else if (feed.isMeasure == 1) {
                    listItemView.moreButton.setVisibility(View.GONE);
                } else if (feed.isMeasure == 2) {
                    listItemView.moreButton.setVisibility(View.VISIBLE);
                    listItemView.moreButton.setText("全文");
                    listItemView.content.setMaxLines(6);
                } else if (feed.isMeasure == 3) {
                    listItemView.moreButton.setVisibility(View.VISIBLE);
                    listItemView.moreButton.setText("收起");
                    listItemView.content.setMaxLines(100);
                }
                // 设置收起按钮 触发的事件
                listItemView.moreButton.setTag(R.id.btn_more, position2);
                listItemView.moreButton.setTag(R.id.tv_content, listItemView.content);
                listItemView.moreButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The feed is looked up again by position instead of the one captured
                        // here. Tapping flips isMeasure between 2 and 3 and changes the line
                        // limit, so the choice is kept when the row is rebound.
                        int childIndex = (Integer) v.getTag(R.id.btn_more);
                        Feed feed = (Feed) getItem(childIndex);
                        TextView tv = (TextView) v;
                        TextView context = (TextView) v.getTag(R.id.tv_content);
                        if (feed.isMeasure == 2) {
                            tv.setText("收起");
                            feed.isMeasure = 3;
                            context.setMaxLines(100);
                        } else if (feed.isMeasure == 3) {
                            tv.setText("全文");
                            feed.isMeasure = 2;
                            context.setMaxLines(6);
                        }
                    }
                });
                // 显示“全文”时限制为6行
                if (listItemView.moreButton.getVisibility() == View.VISIBLE) {
                    if (listItemView.moreButton.getText().toString().equals("全文")) {
                        listItemView.content.setMaxLines(6);
                    }
                }
                // 长按复制
                final String copiedText = text;
                listItemView.content.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View view) {
                        ClipboardManager cmb = (ClipboardManager) context
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(copiedText);
                        Toast.makeText(context, "已复制", Toast.LENGTH_SHORT).show();
                        return false;
                    }
                });
            /**
             * 链接地址
             */
            if (feed.linkUrl != null) {
                listItemView.linkLayout.setVisibility(View.VISIBLE);
                listItemView.linkTitle.setText(feed.linkUrl.title);
                listItemView.linkImage.setMemoryCacheEnabled(true);
                listItemView.linkImage.setDiskCacheEnabled(true);
                listItemView.linkImage.setListImageUrl(feed.linkUrl.photoUrl, position2, listView);
                listItemView.linkLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Bundle bundle = new Bundle();
                        bundle.putString("url", feed.linkUrl.link);
                        bundle.putString("title", feed.linkUrl.title);
                        bundle.putString("photo", feed.linkUrl.photoUrl);
                        UIHelper.startActivity(WebViewActivity.class, bundle, 0);
                    }
                });
            } else {
                listItemView.linkLayout.setVisibility(View.GONE);
            }
        }
            // An empty avatar URL calls loadImage(null), so a recycled row does not keep the
            // previous user's picture.
            if (!StringUtils.isEmpty(feed.headurl)) {
                listItemView.headPhoto.setMemoryCacheEnabled(true);
                listItemView.headPhoto.setDiskCacheEnabled(true);
                listItemView.headPhoto.setListImageUrl(feed.headurl, position2, listView);
            } else {
                listItemView.headPhoto.loadImage(null);
            }
            final String userId = feed.userId;
            // The avatar and the user name share one listener that opens UserInfoActivity for the
            // feed's author id.
            View.OnClickListener userClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    Bundle bundle = new Bundle();
                    bundle.putString("user_id", userId);
                    UIHelper.startActivity(UserInfoActivity.class, bundle, 0);
                }
            };
            listItemView.headPhoto.setOnClickListener(userClickListener);
            listItemView.userName.setOnClickListener(userClickListener);

            if (feed.photos != null) {
                List<Photo> photos = feed.photos;
                if ( photos.size() > 0) {
                    // A single photo is shown as one large image instead of the grid.
                    if (photos.size() == 1) {
                        listItemView.bigImage.setMemoryCacheEnabled(true);
                        listItemView.bigImage.setDiskCacheEnabled(true);
                        String url = photos.get(0).mainUrl;
                        // Asks for a 400x400 size. A URL ending in /w/240/h/240 has that part
                        // swapped for /w/400/h/400. Any other URL not already ending in
                        // w/400/h/400 gets ?imageView2/0/w/400/h/400 appended, so "a.jpg" becomes
                        // "a.jpg?imageView2/0/w/400/h/400".
                        if (url.endsWith("/w/240/h/240")) {
                            url = url.replace("/w/240/h/240", "/w/400/h/400");
                        } else if (!url.endsWith("w/400/h/400")) {
                            url = url + "?imageView2/0/w/400/h/400";
                        }
                        // The rewritten URL is saved back into the Photo, so on the next bind it
                        // passes the endsWith check and is not appended to again.
                        photos.get(0).mainUrl = url;
                        listItemView.bigImage.setListImageUrl(url, position2, listView);
                        listItemView.bigImage.setVisibility(View.VISIBLE);
                        listItemView.photoLayout1.setVisibility(View.GONE);
                        listItemView.photoLayout2.setVisibility(View.GONE);
                        listItemView.photoLayout3.setVisibility(View.GONE);

                        listItemView.bigImage.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (listener != null) {
                                    // The photo index is always 0 for the single large image.
                                    listener.onPhotoClick(position2, 0);
                                }
                            }
                        });
                    } else {
                        listItemView.bigImage.setVisibility(View.GONE);
                        // Fills at most nine slots, since images has nine entries. Each slot's
                        // click reports the row and that photo's index.
                        for (int j = 0; j < photos.size()
                                && j < listItemView.images.length; j++) {
                            listItemView.images[j].setMemoryCacheEnabled(true);
                            listItemView.images[j].setDiskCacheEnabled(true);
                            listItemView.images[j].setListImageUrl(photos.get(j).mainUrl, position2, listView);
                            listItemView.images[j].setVisibility(View.VISIBLE);
                            final int temp = j;
                            listItemView.images[j]
                                    .setOnClickListener(new View.OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            if (listener != null) {
                                                listener.onPhotoClick(position2, temp);
                                            }
                                        }
                                    });
                        }

                        // Unused slots are made INVISIBLE and cleared, not GONE, so they keep
                        // their space in the row. With 5 photos, slots 5 to 8 are hidden this way;
                        // with more than 9 photos this loop does not run.
                        for (int i = photos.size(); i < 9; i++) {
                            listItemView.images[i].setVisibility(View.INVISIBLE);
                            listItemView.images[i].loadImage(null);
                        }

                        listItemView.photoLayout1.setVisibility(View.VISIBLE);

                        // Chooses how many grid rows to show: 1 to 3 photos use one row, 4 to 6
                        // use two, and 7 or more use three. For example, 5 photos show
                        // photoLayout1 and photoLayout2.
                        if (photos.size() <= 3) {
                            listItemView.photoLayout2.setVisibility(View.GONE);
                            listItemView.photoLayout3.setVisibility(View.GONE);
                        } else if (photos.size() <= 6) {
                            listItemView.photoLayout2.setVisibility(View.VISIBLE);
                            listItemView.photoLayout3.setVisibility(View.GONE);
                        } else {
                            listItemView.photoLayout2.setVisibility(View.VISIBLE);
                            listItemView.photoLayout3.setVisibility(View.VISIBLE);
                        }
                    }
                    // Any photos, whether single or grid, take precedence over a video on the same
                    // feed.
                    listItemView.videoView.setVisibility(View.GONE);
                } else {
                    listItemView.photoLayout1.setVisibility(View.GONE);
                    listItemView.photoLayout2.setVisibility(View.GONE);
                    listItemView.photoLayout3.setVisibility(View.GONE);
                    listItemView.bigImage.setVisibility(View.GONE);
                }
            } else {
                listItemView.photoLayout1.setVisibility(View.GONE);
                listItemView.photoLayout2.setVisibility(View.GONE);
                listItemView.photoLayout3.setVisibility(View.GONE);
                listItemView.bigImage.setVisibility(View.GONE);
            }
            listItemView.commentCount.setText(String.valueOf(feed.commentCount));
            listItemView.likeCount.setText(String.valueOf(feed.likeCount));
            // The collect counter is always hidden in this list.
            listItemView.collectCount.setVisibility(View.GONE);
            // liked == 1 shows the filled like icon; any other value shows the empty one. Both
            // branches set an icon so a recycled row does not keep the old one.
            if (feed.liked == 1) {
                listItemView.likeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.drawable.icon_liked), null, null, null);
            } else {
                listItemView.likeCount.setCompoundDrawablesWithIntrinsicBounds(context.getResources()
                        .getDrawable(R.drawable.icon_no_like), null, null, null);
            }
            listItemView.likeCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        listener.onLike(position2);
                    }
                }
            });
            listItemView.commentCount.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null){
                        // Empty reply-target name and id mean a comment on the feed itself, not a
                        // reply to another comment.
                        listener.onComment(position2,"","");
                    }
                }
            });
            if (feed.likes != null
                    && !feed.likes.isEmpty()) {
                listItemView.likesHeader
                        .setVisibility(View.VISIBLE);
                // The likes strip gets both the liker list and the total likeCount, which can
                // differ from the list size.
                listItemView.likesNames.setLikes(
                        feed.likes, feed.likeCount);
            } else {
                listItemView.likesHeader
                        .setVisibility(View.GONE);
            }

            if (feed.comments != null
                    && !feed.comments.isEmpty()) {
                listItemView.commentList.setVisibility(View.VISIBLE);
                // A new comment adapter is created on every bind, so the nested list always shows
                // this feed's comments even when the row view is recycled.
                ListViewCommentAdapter adapter = new ListViewCommentAdapter(
                        context, feed.comments,
                        R.layout.comment_item_layout);
                listItemView.commentList.setAdapter(adapter);
                final Feed tempFeed = feed;
                listItemView.commentList
                        .setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                            @Override
                            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                                final Comment comment = tempFeed.comments.get(position);

                                // A long press asks to delete a comment only if the user wrote the
                                // comment, owns the feed, or is an admin; otherwise it does
                                // nothing.
                                if (listener != null
                                        && (comment.userId.equals(SharedPrefHelper.getUserId()) ||
                                        userId.equals(SharedPrefHelper.getUserId()) || isAdmin)) {
                                    listener.onDeleteComment(position2, comment.commentId,position);
                                }
                                return false;
                            }
                        });
                listItemView.commentList
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    final int position, long id) {
                                // A tap on the user's own comment requests deletion; a tap on
                                // anyone else's starts a reply to that comment's author and id.
                                final Comment comment = tempFeed.comments.get(position);
                                if (listener != null) {
                                    if (comment.userId.equals(SharedPrefHelper.getUserId())) {
                                        listener.onDeleteComment(position2, comment.commentId,position);
                                    } else {
                                        listener.onComment(position2, comment.userName, comment.commentId);
                                    }
                                }
                            }
                        });
            } else {
                listItemView.commentList
                        .setVisibility(View.GONE);
            }

            // The arrow above the likes and comments area is shown only when at least one of the
            // two sections is visible.
            if (listItemView.commentList.getVisibility() == View.GONE
                    && listItemView.likesHeader.getVisibility() == View.GONE) {
                listItemView.commentArrow.setVisibility(View.GONE);
            } else {
                listItemView.commentArrow.setVisibility(View.VISIBLE);
            }

            listItemView.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onDeleteFeed(position2);
                    }
                }
            });
            //编辑按钮
            listItemView.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null){
                        listener.onEdit(position2);
                    }
                }
            });
            //置顶按钮
            listItemView.topButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onPin(position2);
                    }
                }
            });

            // Delete is shown to the feed's author and to admins.
            if (feed.userId.equals(SharedPrefHelper.getUserId()) || isAdmin) {
                listItemView.deleteButton.setVisibility(View.VISIBLE);
            } else {
                listItemView.deleteButton.setVisibility(View.GONE);
            }

            // Edit is only for the author. Others get INVISIBLE, so the button keeps its space and
            // the row layout stays the same.
            if (feed.userId.equals(SharedPrefHelper.getUserId())) {
                listItemView.editButton.setVisibility(View.VISIBLE);
            } else {
                listItemView.editButton.setVisibility(View.INVISIBLE);
            }

            if (isAdmin) {
                listItemView.topButton.setVisibility(View.VISIBLE);
            } else {
                listItemView.topButton.setVisibility(View.INVISIBLE);
            }
            // Sets the pin toggle label for admins: "取消置顶" for a pinned feed, "置顶" otherwise.
            if (feed.isTop == 1) {
                listItemView.topButton.setText("取消置顶");
                listItemView.topButton.setTextColor(Color.BLACK);
                listItemView.topButton.setBackgroundResource(R.drawable.btn_add_green);
            } else {
                listItemView.topButton.setText("置顶");
                listItemView.topButton.setBackgroundResource(R.drawable.btn_add_green);
                listItemView.topButton.setTextColor(Color.BLACK);
            }
            // Non-admins see a pinned feed's button as a blue, non-clickable "置顶" label that takes
            // the place of the time. The else branch restores clickability and the time, because
            // the same view may next show an unpinned feed.
            if(feed.isTop == 1 && !isAdmin){
                listItemView.topButton.setText("置顶");
                listItemView.topButton.setBackgroundDrawable(null);
                listItemView.topButton.setTextColor(Color.parseColor("#339cff"));
                listItemView.topButton.setVisibility(View.VISIBLE);
                listItemView.topButton.setClickable(false);
                listItemView.time.setVisibility(View.INVISIBLE);
            }else{
                listItemView.topButton.setClickable(true);
                listItemView.time.setVisibility(View.VISIBLE);
            }
        }

        return convertView;
    }

    /**
     * 把long值的时间转换为相对时间描述（如“刚刚”、“3分钟前”）
     */
    public String formatTime(long t) {
        long temp;
        // Elapsed seconds use integer division, so partial seconds are dropped; a time in the
        // future gives a negative value and shows "刚刚".
        temp = (long) Math.ceil((System.currentTimeMillis() - t) / 1000);
        StringBuilder sb = new StringBuilder();

        // Each branch divides temp again, moving to minutes, hours, days, 30-day months and then
        // 12-month years. For example, 7,500,000 ms is 7500 s, which is 125 minutes, which is 2
        // hours, giving "2小时前". 400 days becomes 13 months, which shows "1年前".
        if (temp < 60) {
            sb.append("刚刚");
        } else if ((temp /= 60) < 60) {
            sb.append((int) temp).append("分钟前");
        } else if ((temp /= 60) < 24) {
            sb.append((int) temp).append("小时前");
        } else if ((temp /= 24) < 30) {
            sb.append((int) temp).append("天前");
        } else if ((temp /= 30) < 12) {
            sb.append((int) temp).append("月前");
        } else {
            sb.append((int) (temp / 12)).append("年前");
        }
        return sb.toString();
    }

    /**
     * 根据Feed内容判断是否应该使用收起全文功能
     */
    private void updateMoreButton(TextView more, TextView textView, Feed content) {
        // Text shorter than 30 characters is never measured and goes straight to state 1 with no
        // button. Longer text goes to state 2 only when its estimated line count is above 6. This
        // measures feed.text even when a link's text is the one displayed.
        if (TextUtils.isEmpty(content.text) || content.text.length() < 30) {
            more.setVisibility(View.GONE);
            content.isMeasure = 1;
        } else {
            // 计算内容行数
            int lineCount = countLines(textView, content.text, itemWidth);
            if (lineCount > 6) {
                more.setVisibility(View.VISIBLE);
                content.isMeasure = 2;
                more.setText("全文");
            } else {
                more.setVisibility(View.GONE);
                content.isMeasure = 1;
            }
        }
    }

    /**
     * 计算内容行数
     */
    public static int countLines(TextView textView, String text, int width) {
        // Estimates wrapped lines from the paint's measured pixel width, ignoring word breaks.
        // Each newline-separated piece narrower than width counts as 1 line; a wider one counts
        // floor(textWidth / width) + 1. For example, a 2500 px piece at a width of 1000 gives 3.
        // String.split drops trailing empty pieces, so trailing newlines add no lines.
        TextPaint textPaint = textView.getPaint();
        int lineCount = 0;
        if (text.contains("\n")) {
            String[] strs = text.split("\n");
            for (int i = 0; i < strs.length; i++) {
                String s = strs[i];
                float textWidth = textPaint.measureText(s);
                if (textWidth < width) {
                    lineCount += 1;
                } else {
                    lineCount += (int) (textWidth / width) + 1;
                }
            }
        } else {
            float textWidth = textPaint.measureText(text);
            lineCount = (int) (textWidth / width) + 1;
        }
        return lineCount;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 将dip或dp值转换为px值
     */
    public static int dipToPx(Context ctx, float dip) {
        // Converts using the device density and truncates toward zero, so 76dp at density 2.625 is
        // 199.5 px, which becomes 199.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Caches the views of one row so recycled rows skip findViewById; a row view keeps the same
     * holder in its tag for as long as it exists.
     */
    static class ViewHolder {
        public TextView userName;
        public TextView time;
        public LinkedTextView content;
        public RemoteImageView headPhoto;
        public LinearLayout photoLayout1;
        public LinearLayout photoLayout2;
        public LinearLayout photoLayout3;
        public MyVideoView videoView;
        public RemoteImageView bigImage;
        /**
         * Nine grid slots, filled in getView in order from iv_image1 to iv_image9.
         */
        public RemoteImageView images[] = new RemoteImageView[9];
        public TextView collectCount;
        public TextView likeCount;
        public TextView commentCount;

        public LinearLayout likesHeader;
        public LikesLinearLayout likesNames;
        public ListView commentList;
        public ImageView commentArrow;

        public TextView deleteButton;
        public TextView editButton;
        public TextView topButton;

        public TextView moreButton;
        public VoiceItem voiceItem;
        public RemoteImageView linkImage;// 链接图片
        public TextView linkTitle;// 链接标题
        public LinearLayout linkLayout;// 链接模块
    }
}
