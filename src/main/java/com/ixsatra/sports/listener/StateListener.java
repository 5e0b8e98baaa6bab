package com.ixsatra.sports.listener;

/**
 * Listener for the like and collect buttons of the row at a position.
 */
public interface StateListener {

  void onLike(int position);

  void onCollect(int position);
}
