package com.ixsatra.sports.listener;

/**
 * Listener for page loading
 */
public interface PageListener {

  /**
   * Trigger when page at the given index has loaded.
   */
  void onLoaded(int pageIndex);
  
  /** Trigger when page is changed */
  void onChanged(int newIndex);
  
  /** Trigger when page is refreshed */
  void onRefreshed(int pageIndex);

  /**
   * Trigger when loading page at the given index fails.
   */
  void onFailed(int pageIndex);
}
