package com.ixsatra.sports.listener;

/**
 * Listener for handling the event at a row position
 */
public interface ScoreListener {

  /** Trigger when the event is agreed to (op 0) or ignored (op 1). */
  void onHandleEvent(int position, int op);
}
