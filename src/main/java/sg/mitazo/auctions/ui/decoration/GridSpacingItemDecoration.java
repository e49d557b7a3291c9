/*
 * Spaces grid items from their column, which is the adapter position modulo spanCount. With
 * includeEdge the outer edges and the gaps all get the full spacing; without it, only the gaps
 * between items do.
 */
package sg.mitazo.auctions.ui.decoration;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class GridSpacingItemDecoration extends RecyclerView.ItemDecoration {

  private boolean includeEdge;
  private int spanCount;
  private int spacing;

  public GridSpacingItemDecoration(int spanCount, int spacing, boolean includeEdge) {
    this.spanCount = spanCount;
    this.spacing = spacing;
    this.includeEdge = includeEdge;
  }

  @Override
  public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State
      state) {
    int position = parent.getChildAdapterPosition(view); // item position
    int column = position % spanCount; // item column

    if (includeEdge) {
      // With spanCount 3 and spacing 30, the columns get left/right offsets of 30/10, 20/20 and
      // 10/30. Every gap and both outer edges are then 30 px.
      outRect.left = spacing - column * spacing / spanCount;
      outRect.right = (column + 1) * spacing / spanCount;

      if (position < spanCount) { // top edge
        outRect.top = spacing;
      }
      outRect.bottom = spacing; // item bottom
    } else {
      // With the same numbers, the columns get 0/20, 10/10 and 20/0. The gaps stay at 30 px and
      // the outer edges at 0; integer division can be off by one pixel.
      outRect.left = column * spacing / spanCount;
      outRect.right = spacing - (column + 1) * spacing / spanCount;
      if (position >= spanCount) {
        outRect.top = spacing; // item top
      }
    }
  }
}
