/*
 * Static int arrays with no behaviour; a private constructor blocks instances. A view's read index
 * is an entry's position, so inserting, removing or reordering an entry shifts every later index
 * for that view.
 */
package com.meltatec.teflylife;

import com.onemenaapp.teflylife.R;

/**
 * The attribute sets of the custom views, for obtainStyledAttributes. Each view reads its values
 * by index, so the order of each array is the order its view reads them in.
 */
public final class StyleableAttrs {
  /**
   * The indexes here run icon 0, size 1, matchWidth 2, text 3 and textRes 4, so adding an entry
   * before text moves text to 4.
   */
  public static final int[] ShareItemView = {
      R.attr.icon, R.attr.size, R.attr.matchWidth, R.attr.text, R.attr.textRes};

  public static final int[] TimeImageGridView = {R.attr.gridMode, R.attr.roundCorners};

  public static final int[] ForumCommentItemView = {R.attr.isArticle, R.attr.isReply};

  /**
   * foreground is last, at index 8, so appending after it leaves IconTextButton's existing reads
   * unchanged.
   */
  public static final int[] IconTextButton = {
      R.attr.textColor, R.attr.icon, R.attr.gravity, R.attr.iconTextPadding, R.attr.singleLine,
      R.attr.textSize, R.attr.hint, R.attr.iconAtRight, R.attr.foreground};

  public static final int[] SquareRelativeLayout = {R.attr.ratioMode};

  public static final int[] ReloadView = {
      R.attr.btnBackground, R.attr.emptyHint, R.attr.emptySubTitle, R.attr.emptyTitle,
      R.attr.refreshBtnText, R.attr.showRefreshButton};

  private StyleableAttrs() {}
}
