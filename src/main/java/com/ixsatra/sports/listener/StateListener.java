package com.ixsatra.sports.listener;

/**
 * Listener for the start and finish of work at a position.
 */
public interface StateListener {

  void onStarted(int position);

  void onFinished(int position);
}
