/*
 * Gives activities a shared setup in which subclasses supply only a layout id. onCreate inflates
 * that layout, binds views with ButterKnife and gets a Mixpanel instance. When the layout has a
 * view with id toolbar, it becomes the action bar with a back indicator, a tinted overflow icon
 * and a styled title. Both the toolbar's home button and the system back button end in
 * onBackPressed, which on Lollipop and later finishes after the exit transition. applyTabFont is a
 * helper that subclasses call once their tabs exist.
 */
package sg.mitazo.auctions.ui.base;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import butterknife.ButterKnife;

import carro.base.util.ErrorLogger;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.lang.reflect.Field;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.utils.FontUtils;
import sg.mitazo.auctions.utils.font.TypefaceCache;

public abstract class ToolbarActivity extends AppCompatActivity {

    /**
     * Set in onCreate before subclass code continues, so subclasses can use it right after calling
     * super.onCreate.
     */
    public MixpanelAPI mixpanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is why this block comes
        // first.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            requestWindowFeature(Window.FEATURE_CONTENT_TRANSITIONS);
            requestWindowFeature(Window.FEATURE_ACTIVITY_TRANSITIONS);
        }

        // Binding happens right after inflation, so subclass view fields are already set when
        // super.onCreate returns.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        mixpanel = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Layouts without a toolbar skip all of the toolbar styling below. getSupportActionBar is
        // only used after setSupportActionBar, so it is not null here.
        if (null != toolbar) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.mipmap.ic_back);

            //recolor the toolbar overflow icon with the toolbar text color
            Drawable overflowDrawable = toolbar.getOverflowIcon();
            if (overflowDrawable != null) {
                // Wrapping and then mutating gives this toolbar its own drawable state, so the
                // tint does not spread to other users of the same icon.
                overflowDrawable = DrawableCompat.wrap(overflowDrawable);
                DrawableCompat.setTint(overflowDrawable.mutate(), getResources().getColor(R.color.textColorToolbar));
                toolbar.setOverflowIcon(overflowDrawable);
            }

            // the toolbar's title view is private, so it is reached by reflection
            try {
                // getDeclaredField looks only at the runtime class itself. Any exception in this
                // block is logged and leaves the default title styling in place.
                Field titleTextViewField = toolbar.getClass().getDeclaredField("mTitleTextView");
                titleTextViewField.setAccessible(true);

                TextView titleTextView = (TextView) titleTextViewField.get(toolbar);
                titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getResources().getInteger(R.integer.toolbar_text_size));
                titleTextView.setTypeface(TypefaceCache.loadTypeface(getResources().getString(R.string.custom_font_bold), this));
                titleTextView.setTextColor(getResources().getColor(R.color.textColorToolbar));
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
        }

        // Runs for every subclass, whether or not its layout has a toolbar.
        FontUtils.overrideTypeface(this, "MONOSPACE", getResources().getString(R.string.custom_font_regular));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the up arrow is handled here. Other ids go to the superclass, so subclasses handle
        // their own menu items.
        if (id == android.R.id.home ) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // finishAfterTransition plays the reverse of the activity transition enabled in onCreate.
        // Older versions simply finish.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAfterTransition();
        } else {
            finish();
        }
    }

    protected abstract int getLayoutId();

    protected void applyTabFont(TabLayout tabLayout) {
        // Assumes the TabLayout's first child is a strip holding one ViewGroup per tab. Each
        // TextView found directly inside a tab gets the light font, 16sp text and no all-caps.
        // Only tabs that exist at call time are changed.
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface typeface = TypefaceCache.loadTypeface("HelveticaNeueLTStd-Lt.otf", this);
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTextSize(16);
                    ((TextView) tabViewChild).setAllCaps(false);
                }
            }
        }
    }

}
