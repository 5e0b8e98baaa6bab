package com.ixsatra.sports.listener;

/**
 * User clicks tab item
 */
public interface TabListener {

  /** Trigger when a tab is clicked */
  void onTabSelected(int id);
  
  /** Trigger when same tab is clicked again */
  void onTabReset(int id);
}
