/*
 * Lets a ViewPager's swipe gesture be switched off at run time by rejecting touches while a flag
 * is false.
 */
package sg.mitazo.auctions.ui.others;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A ViewPager whose swiping can be switched off; pages can still be set in code.
 */
public class SwipeableViewPager extends ViewPager {

    /**
     * Starts true, so the pager swipes as usual until setPagingEnabled(false) is called.
     */
    private boolean pagingEnabled = true;

    public SwipeableViewPager(Context context) {
        super(context);
    }

    public SwipeableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When paging is off, the short-circuit never passes the event to ViewPager and reports it
        // as unhandled.
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false here leaves touches to the page's children, so controls inside a page
        // still work while swiping is off.
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
