package com.ixsatra.sports.listener;

/**
 * Listener for match changes
 */
public interface MatchListener {

  /** Trigger when one match is selected. */
  void onSelected(int id);

  /** Trigger when match range is changed. */
  void onRangeChanged(int start, int end);
  
  /** Trigger when match event is updated. */
  void onEventUpdated(int matchId, String eventName, String eventValue);
  
  /** Trigger when match event is appended. */
  void onEventAdded(int matchId, String eventText, int stadiumId);

  /** Trigger when match is removed. */
  void onRemoved(int matchId);

  /** Trigger when match is hidden. */
  void onHidden(int matchId);

  /** Trigger when match is shown. */
  void onShown(int matchId);
}
