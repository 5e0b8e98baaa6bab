package com.ixsatra.sports.listener;

/**
 * Listener for score change
 */
public interface ScoreListener {

  /** Trigger when score is changed. */
  void onRangeChanged(int index, int total);
}
