package com.ixsatra.sports.listener;

/**
 * Listener for the action buttons of a demand row
 */
public interface PageListener {

  /**
   * Trigger when the delete button of the demand with the given id is clicked.
   */
  void onDelete(int demandId);
  
  /** Trigger when the edit button of the row at the given position is clicked */
  void onEdit(int position);
  
  /** Trigger when the republish button of the demand is clicked */
  void onRepublish(int demandId);

  /**
   * Trigger when the pause button of the demand with the given id is clicked.
   */
  void onPause(int demandId);
}
