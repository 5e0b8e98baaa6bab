package com.ixsatra.sports.listener;

import com.ixsatra.sports.bean.RecommendUser;

/**
 * Listener for channel data change
 */
public interface DataListener {

  /** Trigger when channel count is changed */
  void onValueChanged(String tag, int count);
  
  /** Trigger when a recommend item is added */
  void onItemAdded(RecommendUser recommendUser);

  /** Trigger when a recommend item is removed */
  void onItemRemoved(RecommendUser recommendUser);
}
