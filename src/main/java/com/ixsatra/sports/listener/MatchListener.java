package com.ixsatra.sports.listener;

/**
 * Listener for the actions on the feed at a row position
 */
public interface MatchListener {

  /** Trigger when the feed's like button is clicked. */
  void onLike(int position);

  /** Trigger when one of the feed's photos is clicked. */
  void onPhotoClick(int position, int photoIndex);
  
  /** Trigger when a comment on the feed, or a reply to one of its comments, is started. */
  void onComment(int position, String userName, String commentId);
  
  /** Trigger when one of the feed's comments is to be deleted. */
  void onDeleteComment(int position, String commentId, int commentIndex);

  /** Trigger when the feed's delete button is clicked. */
  void onDeleteFeed(int position);

  /** Trigger when the feed's pin button is clicked. */
  void onPin(int position);

  /** Trigger when the feed's edit button is clicked. */
  void onEdit(int position);
}
