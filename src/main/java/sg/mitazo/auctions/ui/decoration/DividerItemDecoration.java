/*
 * Gives every RecyclerView item equal padding of the card_insets dimension on all sides. It then
 * draws the theme's listDivider drawable over the list: a strip under each item, plus a strip to
 * its right unless dividers are turned off. Each strip is placed from the child's bounds plus its
 * margins plus the insets, so it starts at the outer edge of the space getItemOffsets reserves.
 */
package sg.mitazo.auctions.ui.decoration;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import sg.mitazo.auctions.R;

public class DividerItemDecoration extends RecyclerView.ItemDecoration {

  /**
   * A single theme attribute; the constructors read its drawable at index 0.
   */
  private static final int[] ATTRS = new int[]{
      android.R.attr.listDivider
  };

  private Drawable divider;

  private boolean showDividers = true;

  private int insets;

  public DividerItemDecoration(Context context) {
    // The TypedArray is recycled right after the drawable is taken, because it must not be reused
    // after recycle().
    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    divider = styledAttributes.getDrawable(0);
    styledAttributes.recycle();

    insets = context.getResources().getDimensionPixelSize(R.dimen.card_insets);
  }

  /**
   * Same setup as the other constructor, except that passing false turns off the vertical strips.
   */
  public DividerItemDecoration(Context context, boolean showDividers) {
    this.showDividers = showDividers;

    final TypedArray styledAttributes = context.obtainStyledAttributes(ATTRS);
    divider = styledAttributes.getDrawable(0);
    styledAttributes.recycle();

    insets = context.getResources().getDimensionPixelSize(R.dimen.card_insets);
  }

  /**
   * The horizontal strips are always drawn; the vertical ones only when showDividers is true.
   */
  @Override
  public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
    drawHorizontal(c, parent);
    if (showDividers) {
      drawVertical(c, parent);
    }
  }

  // Draws a divider below each child, spanning the child's width plus the insets
  public void drawHorizontal(Canvas c, RecyclerView parent) {

    if (parent.getChildCount() == 0) {
      return;
    }
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);
      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // For example, a child with left 100, right 400, bottom 200, zero margins, insets 8 and a
      // divider 2 px high draws from (92, 208) to (408, 210).
      final int left = child.getLeft() - params.leftMargin - insets;
      final int right = child.getRight() + params.rightMargin + insets;
      final int top = child.getBottom() + params.bottomMargin + insets;
      final int bottom = top + divider.getIntrinsicHeight();

      divider.setBounds(left, top, right, bottom);
      divider.draw(c);

    }

  }

  // Draws a divider to the right of each child, spanning the child's height plus the insets
  public void drawVertical(Canvas c, RecyclerView parent) {
    final int childCount = parent.getChildCount();
    for (int i = 0; i < childCount; i++) {
      final View child = parent.getChildAt(i);

      final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
      // The strip begins at the right edge of the reserved space and is as wide as the drawable's
      // intrinsic width.
      final int left = child.getRight() + params.rightMargin + insets;
      final int right = left + divider.getIntrinsicWidth();
      final int top = child.getTop() - params.topMargin - insets;
      final int bottom = child.getBottom() + params.bottomMargin + insets;
      divider.setBounds(left, top, right, bottom);
      divider.draw(c);
    }
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
      state) {
    // Each side gets the full inset, so two neighbouring items sit twice the inset apart, for
    // example 16 px when insets is 8.
    outRect.set(insets, insets, insets, insets);
  }
}
