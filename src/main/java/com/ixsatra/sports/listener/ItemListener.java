package com.ixsatra.sports.listener;

/**
 * User clicks a tab item
 */
public interface ItemListener {

  /** Trigger when the tab at the given index is selected. */
  void onSelected(int index);
}
