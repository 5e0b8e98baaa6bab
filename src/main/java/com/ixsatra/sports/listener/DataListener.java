package com.ixsatra.sports.listener;

import com.ixsatra.sports.bean.RecommendUser;

/**
 * Listener for the buttons of a recommended user row
 */
public interface DataListener {

  /** Trigger when the user is to be forbidden or allowed to share */
  void onForbid(String userId, int forbidden);
  
  /** Trigger when the user is to be recommended */
  void onAddRecommend(RecommendUser recommendUser);

  /** Trigger when the recommend of the user is to be deleted */
  void onDeleteRecommend(RecommendUser recommendUser);
}
