package com.ixsatra.sports.listener;

/**
 * User clicks channel item
 */
public interface ItemListener {

  /** Trigger when a channel is selected. */
  void onSelected(int channelId);
}
