package com.ixsatra.sports.listener;

/**
 * Listener for the action buttons of a share row.
 */
public interface ProgressListener {

  void onDelete(int shareId);
  
  void onEdit(int position);

  void onRepublish(int shareId);
  
  void onPause(int shareId);
}
