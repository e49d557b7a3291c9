/*
 * Screen that searches listings by car plate, with a toolbar search field over a single-page tab
 * layout. The plate text lives in a static field that outlives the activity. It is seeded from the
 * launch intent and updated as the user types, submits or closes the search. The listing is not
 * called directly; each change sends a local broadcast, and the action chosen depends on whether
 * the plate is empty.
 */
package sg.mitazo.auctions.ui.vehicle_deliverer;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import carro.base.util.ScreenUtils;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.listing.ListingFragment;
import sg.mitazo.auctions.utils.font.TypefaceCache;

public class CarPlateCheckerActivity extends ToolbarActivity {

    @BindView(R.id.view)
    View view;

    private SectionsPagerAdapter pagerAdapter;
    public ViewPager viewPager;


    private SearchView searchView;
    /**
     * Static, so the last plate survives across activity instances; a launch without the extra
     * reuses whatever the previous screen left here.
     */
    public static String carPlate = "";
    private TabLayout tabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Only overwritten when the extra is present; an absent extra keeps the old value rather
        // than resetting to empty.
        if (getIntent().hasExtra("extra_car_plate")) {
            carPlate = getIntent().getStringExtra("extra_car_plate");
        }

        pagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(1);


        tabLayout = findViewById(R.id.tabs);

        tabLayout.setupWithViewPager(viewPager);
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_search, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Both calls keep the search field expanded, so it never shows as a collapsed icon.
        searchView.setIconified(false);
        searchView.setIconifiedByDefault(false);
        TextView textView = searchView.findViewById(R.id.search_src_text);
        Typeface myCustomFont = TypefaceCache.loadTypeface("HelveticaNeueLTStd-Roman.otf",this);
        textView.setTypeface(myCustomFont);

        // Prefills the field with the plate from the intent or from the previous session, without
        // submitting it.
        if (!TextUtils.isEmpty(carPlate)) {
            searchView.setQuery(carPlate, false);
        }
        searchView.setQueryHint(getString(R.string.choose_car_plate));

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                ScreenUtils.hideKeyboard(CarPlateCheckerActivity.this);
                carPlate = query;
                refreshListing();
                return true;
            }

            // Every keystroke updates carPlate, but a refresh is broadcast only above two
            // characters: "SG" sends nothing, "SGA" refreshes. Shortening the text to two or fewer
            // characters also sends nothing, so the listing keeps its last result until submit or
            // close.
            @Override
            public boolean onQueryTextChange(String newText) {
                carPlate = newText;
                if (newText.length() > 2) {
                    refreshListing();
                }
                return false;
            }
        });

        // Close empties the field and the static plate, then refreshListing sends the plain
        // refresh action because the plate is now empty. Returning true stops the default close
        // handling.
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                searchView.setQuery("", false);
                searchView.clearFocus();

                carPlate = "";
                refreshListing();

                return true;
            }
        });

        return true;
    }

    /**
     * An empty plate sends "intent_refresh" and any other value sends "intent_refresh_search";
     * only receivers registered with LocalBroadcastManager in this process get them.
     */
    private void refreshListing() {
        if (!TextUtils.isEmpty(carPlate)) {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_refresh_search"));
        } else {
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("intent_refresh"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_car_plate_checker;
    }


    /**
     * Adapter with exactly one page. Each getItem call builds a new ListingFragment from fixed
     * arguments, so the plate reaches the fragment through no argument here.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return ListingFragment.createForCarPlate("extra_car_plate", true);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return "Car Plate Checker";

        }

    }

}
