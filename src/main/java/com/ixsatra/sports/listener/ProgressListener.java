package com.ixsatra.sports.listener;

/**
 * Listener for progress events of the item at a position.
 */
public interface ProgressListener {

  void onStart(int position);
  
  void onUpdate(int position);

  void onPause(int position);
  
  void onComplete(int position);
}
