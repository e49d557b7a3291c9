/*
 * Hosts a tabbed vehicle listing whose title, tabs and sort options come from ConfigManager
 * according to the listing type in the intent. onCreate builds one tab key per filter map of the
 * user's first role and attaches a pager that makes one fragment per key. Search, sort choices,
 * tab requests and refreshes travel as local broadcasts. The query and sort option live in static
 * fields that onDestroy resets. The sort and filter buttons work only after the options menu
 * exists.
 */
package sg.mitazo.auctions.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import carro.base.util.ScreenUtils;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.listing.ListingFragment;
import sg.mitazo.auctions.ui.others.SwipeableViewPager;
import sg.mitazo.auctions.ui.wholesale_inventory.InventoryFragment;
import sg.mitazo.auctions.utils.font.TypefaceCache;

public class ListingBaseActivity extends ToolbarActivity {

    @BindView(R.id.tab_view)
    RelativeLayout tabView;

    @BindView(R.id.filter_sort_btn)
    LinearLayout filterSortBtn;

    @BindView(R.id.sort_btn)
    LinearLayout sortBtn;

    @BindView(R.id.filter_btn)
    LinearLayout filterBtn;

    /**
     * Static, so it is shared per process rather than per screen. onDestroy puts it back to empty
     * so the next listing opens without a query.
     */
    public static String searchQuery = "";
    /**
     * Replaced by the option picked from the sort menu and reset to a fresh instance in onDestroy.
     * onCreateContextMenu checkmarks the option whose label equals this one's.
     */
    public static ConfigurationResponse.SortOption selectedSortOption = new ConfigurationResponse.SortOption();
    /**
     * Set in onCreateOptionsMenu. Both button handlers read it, so they need the options menu to
     * have been created first.
     */
    private Menu menu;
    private String tagType, listingType, mixpanelString, checkmarkText;
    public SwipeableViewPager viewPager;
    private SearchView searchView;
    private ListingPagerAdapter pagerAdapter;
    private TabLayout tabLayout;
    /**
     * One map per tab, kept index-aligned with tabKeys. Tab i's label is
     * filterMaps.get(i).get(tabKeys.get(i)).
     */
    private List<SortedMap<String, String>> filterMaps = new ArrayList<>();
    private List<String> tabKeys = new ArrayList<>();
    /**
     * Picked in onCreate by listing type. Sort context-menu item ids map back into this list by
     * position.
     */
    List<ConfigurationResponse.SortOption> sortOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listing type is in effect required, because it is dereferenced below with no null
        // check.
        if (getIntent().hasExtra("EXTRA_LISTING_TYPE")) {
            listingType = getIntent().getStringExtra("EXTRA_LISTING_TYPE");
        }
        if (getIntent().hasExtra("EXTRA_TAG_TYPE")) {
            tagType = getIntent().getStringExtra("EXTRA_TAG_TYPE");
        }
        if (getIntent().hasExtra("EXTRA_MIXPANEL_STRING")) {
            mixpanelString = getIntent().getStringExtra("EXTRA_MIXPANEL_STRING");
        }
        // Appended to the title of the current sort option and the current tab in the context
        // menus.
        checkmarkText = getResources().getString(R.string.checkmark);
        // Starts timing the per-listing session event, and is skipped when no analytics name was
        // passed.
        if (!TextUtils.isEmpty(mixpanelString))
            mixpanel.timeEvent(mixpanelString + "-Session");

        getSupportActionBar().setTitle(ConfigManager.getModuleDisplays().get(listingType).title);

        // Both registrations use the same receiver, which tells the actions apart in onReceive.
        // The single unregister in onDestroy removes it from both filters.
        LocalBroadcastManager.getInstance(this)
                .registerReceiver(refreshReceiver, new IntentFilter("intent_refresh_all"));
        // The delivery screens ask for the tab that now holds the job they changed.
        IntentFilter tabRequests = new IntentFilter("request_change_tab_need");
        tabRequests.addAction("request_change_tab_in_process");
        tabRequests.addAction("request_change_tab_delivered");
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, tabRequests);

        if ("hy".equals("uber") || "hy".equals("carroid")
                || "hy".equals("genie-th")
                || "hy".equals("geniewholesale")
                || "hy".equals("jupiter")) {
            tabView.setVisibility(View.GONE);
        } else {
            filterSortBtn.setVisibility(View.GONE);
        }

        // Tabs come from the user's first role only. With no MyInfo or no tabs, tabKeys stays
        // empty and the pager has no pages.
        MyInfo myInfo = AccountManager.getMyInfo(null);
        if (myInfo != null) {
            filterMaps = ConfigManager.getTabs(myInfo.role.get(0), listingType);
            if (filterMaps != null) {
                for (SortedMap<String, String> map : filterMaps) {
                    // The tab's key is the first key in sort order of each map, so every map must
                    // hold at least one entry. An empty map throws here.
                    List<String> keys = new ArrayList<>(map.keySet());
                    tabKeys.add(keys.get(0));
                }
            }
        }
        // Any type other than the three named falls back to the auction sort options.
        if (listingType.equals("delivery")) {
            sortOptions = ConfigManager.getDeliverySortOptions();
        } else if (listingType.equals("receiving")) {
            sortOptions = ConfigManager.getReceivingSortOptions();
        } else if (listingType.equals("new_cars")) {
            sortOptions = ConfigManager.getInventorySortOptions();
        } else {
            sortOptions = ConfigManager.getAuctionSortOptions();
        }

        pagerAdapter = new ListingPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one alive, so moving to a neighbouring tab
        // does not rebuild its fragment.
        viewPager.setOffscreenPageLimit(1);

        if("hy".equals("uber") || "hy".equals("carroid") || "hy".equals("genie-th")){
            viewPager.setPagingEnabled(false);
        } else {
            viewPager.setPagingEnabled(true);
        }


        tabLayout = findViewById(R.id.tabs);
        // Tab labels come from the adapter's getPageTitle, one tab per entry in tabKeys.
        tabLayout.setupWithViewPager(viewPager);
        applyTabFont(tabLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listing_bid, menu);
        this.menu = menu;
        MenuItem sortItem = menu.findItem(R.id.action_sort);
        if (!"hy".equals("uber") && !"hy".equals("genie-th")
                && !"hy".equals("carroid")
                && !"hy".equals("geniewholesale")
                && !"hy".equals("jupiter")) {
            sortItem.setVisible(true);
        } else {
            sortItem.setVisible(false);
        }

        searchView =
                (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        TextView searchText = searchView.findViewById(R.id.search_src_text);
        Typeface myCustomFont = TypefaceCache.loadTypeface(getResources().getString(R.string.custom_font_regular), this);
        searchText.setTypeface(myCustomFont);

        if ("hy".equals("uber") || "hy".equals("genie-th")
                || "hy".equals("carroid")
                || "hy".equals("geniewholesale")
                || "hy".equals("jupiter")) {
            searchText.setTextColor(getResources().getColor(R.color.textColorToolbar));
            searchText.setHintTextColor(getResources().getColor(R.color.textColorToolbar));
        }

        // The hint is replaced only when the config gives a non-empty placeholder. Otherwise the
        // SearchView keeps its own hint.
        ConfigurationResponse.ScreenDisplayLabel label = ConfigManager.getAuctionListLabel("label.search_bar");
        if (label != null && !TextUtils.isEmpty(label.placeholder)) {
            searchView.setQueryHint(label.placeholder);
        }
        SearchView.OnQueryTextListener queryTextListener = new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting refreshes at once without waiting for the typing delay.
                ScreenUtils.hideKeyboard(ListingBaseActivity.this);
                searchQuery = query;
                refreshListing();
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Debounce typing before refreshing the listing
                handler.removeCallbacks(searchRunnable);
                searchQuery = newText;
                // For example, typing three letters 300 ms apart cancels the first two posts, so
                // one refresh runs 800 ms after the last letter.
                handler.postDelayed(searchRunnable, 800);
                return true;
            }
        };
        SearchView.OnCloseListener onCloseListener = new SearchView.OnCloseListener() {
            @Override
            public boolean onClose() {
                // The query is cleared in both the view and the static field before refreshing, so
                // refreshListing sends the plain refresh.
                ListingBaseActivity.this.searchView.setQuery("", false);
                ListingBaseActivity.this.searchView.clearFocus();
                searchQuery = "";
                refreshListing();
                return true;
            }
        };
        searchView.setOnQueryTextListener(queryTextListener);
        searchView.setOnCloseListener(onCloseListener);

        ImageView imgClose = searchView.findViewById(R.id.search_close_btn);
        if ("hy".equals("uber") || "hy".equals("genie-th")
                || "hy".equals("carroid")
                || "hy".equals("geniewholesale")
                || "hy".equals("jupiter")) {
            imgClose.setColorFilter(getResources().getColor(R.color.textColorToolbar));
        }
        return true;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_listing;
    }

    /**
     * Created while the activity is being built, so it posts searchRunnable to that thread's
     * looper, the main thread.
     */
    private final Handler handler = new Handler();
    private final Runnable searchRunnable = new Runnable() {
        @Override
        public void run() {
            refreshListing();
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from every filter. It also resets the static search and sort
        // state, which would otherwise carry into the next listing screen.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        mixpanel.track("VehicleListing-Session");
        ListingBaseActivity.selectedSortOption = new ConfigurationResponse.SortOption();
        ListingBaseActivity.searchQuery = "";
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sort and filter open a context menu anchored on their buttons. registerForContextMenu
        // comes first so that onCreateContextMenu is called for that view.
        switch (item.getItemId()) {
            case R.id.action_sort:
                registerForContextMenu(sortBtn);
                openContextMenu(sortBtn);
                break;
            case R.id.action_filter:
                registerForContextMenu(filterBtn);
                openContextMenu(filterBtn);
                break;
            case R.id.action_search:
                mixpanel.track("VehicleListing-SearchField");
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                // Unknown items return false so that other handlers can consume them.
                return false;
        }
        return true;
    }

    @OnClick(R.id.sort_btn)
    void onSortButtonClicked() {
        // Goes through the options-menu path so the toolbar item and this button behave the same.
        // Needs the menu saved in onCreateOptionsMenu.
        onOptionsItemSelected(menu.findItem(R.id.action_sort));
    }

    @OnClick(R.id.filter_btn)
    void onFilterButtonClicked() {
        onOptionsItemSelected(menu.findItem(R.id.action_filter));
    }

    // Item ids start at 10; group 101 holds sort options, group 201 holds tab filters
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The clicked anchor decides which menu to build. Both menus number items from 10 upward,
        // and the group id tells them apart when an item is selected.
        if (v.getId() == sortBtn.getId()) {
            menu.setHeaderTitle("Sort Options");
            menu.setGroupCheckable(101, true, true);
            int i = 10;
            // For example, with three sort options the items get ids 10, 11 and 12. If the second
            // option matches the selected label, item 11 is checked and gets the checkmark.
            for (ConfigurationResponse.SortOption sort : sortOptions) {
                MenuItem menuItem = menu.add(101, i, Menu.NONE, sort.label);
                if (sort.label.equals(selectedSortOption.label)) {
                    menuItem.setChecked(true);
                    menuItem.setTitle(sort.label + " " + checkmarkText);
                }
                i++;
            }
        } else if (v.getId() == filterBtn.getId()) {
            menu.setHeaderTitle("Filter Options");
            menu.setGroupCheckable(201, true, true);
            int i = 10;
            for (SortedMap<String, String> map : filterMaps) {
                // Item id minus 10 is the tab index, so the title is that tab's label, the same
                // text getPageTitle returns.
                MenuItem filterItem = menu.add(201, i, Menu.NONE, map.get(tabKeys.get(i - 10)));
                // Only the item for the pager's current page gets the checkmark.
                if (viewPager.getCurrentItem() == i - 10) {
                    filterItem.setTitle(map.get(tabKeys.get(i-10)) + " " + checkmarkText);
                }
                i++;
            }
        }

    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // For example, item id 12 in group 101 gives index 2 and 101/100 = 1, so
        // sortOptions.get(2) is chosen. The same id in group 201 gives 201/100 = 2 and moves the
        // pager to tab 2.
        int index = item.getItemId() - 10;
        if (index != -1 && (item.getGroupId() / 100) == 1) {
            ConfigurationResponse.SortOption option = sortOptions.get(index);

            if (option != null) {
                // Stored in the static field before the broadcast is sent, so the new sort is
                // already set when the broadcast goes out.
                selectedSortOption = option;
                if (!TextUtils.isEmpty(mixpanelString))
                    mixpanel.track(mixpanelString + "-FilterBurger-" + option.label);
                LocalBroadcastManager.getInstance(this)
                        .sendBroadcast(new Intent("intent_refresh_search"));
            }
        } else if (index != -1 && (item.getGroupId() / 100) == 2) {
            // Moving the pager also moves the tab strip, since the two were linked in onCreate.
            viewPager.setCurrentItem(index);
        }
        return true;
    }

    /**
     * A non-empty query asks for a search refresh. An empty one asks for a plain refresh.
     */
    private void refreshListing() {
        if (!TextUtils.isEmpty(searchQuery)) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("intent_refresh_search"));
        } else {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent("intent_refresh"));
        }
    }

    /**
     * Pages follow tabKeys: one fragment per key, created on demand. New-car listings use
     * InventoryFragment, and every other type uses ListingFragment with the tag type.
     */
    public class ListingPagerAdapter extends FragmentPagerAdapter {
        public ListingPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            if (listingType.equals("new_cars")) {
                return InventoryFragment.newInstance(tabKeys.get(i));
            } else {
                return ListingFragment.createWithTag(tagType, tabKeys.get(i));
            }
        }

        @Override
        public int getCount() {
            return tabKeys.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            return filterMaps.get(i).get(tabKeys.get(i));
        }

    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any action other than intent_refresh_all, and any intent carrying receiving_tag,
            // goes to tab switching. A bare intent_refresh_all falls through to the relay at the
            // end.
            if (intent.hasExtra("receiving_tag") || !"intent_refresh_all".equals(intent.getAction())) {
                // On a receiving listing, a receiving_tag extra selects the tab with that key. On
                // a delivery listing, the action name picks the tab instead.
                if (intent.hasExtra("receiving_tag") && listingType.equals("receiving")) {
                    String receivingTag = intent.getStringExtra("receiving_tag");
                    int position = tabKeys.indexOf(receivingTag);
                    if (position != -1) {
                        tabLayout.getTabAt(position).select();
                    }
                } else if(listingType.equals("delivery")) {
                    String delivery_tag = "";
                    // Each of the three request actions maps to one fixed delivery tab key.
                    if(intent.getAction().equals("request_change_tab_need")) {
                        delivery_tag = "need_delivery";
                    } else if(intent.getAction().equals("request_change_tab_in_process")) {
                        delivery_tag = "in_progress";
                    } else if(intent.getAction().equals("request_change_tab_delivered")) {
                        delivery_tag = "delivered";
                    }
                    int position = -1;
                    // If a key appears more than once, the last match wins, because the loop does
                    // not stop early.
                    for (int i = 0; i < tabKeys.size(); i++) {
                        if(tabKeys.get(i).equals(delivery_tag)) {
                            position = i;
                        }
                    }
                    if (position != -1) {
                        tabLayout.getTabAt(position).select();
                    }
                }
                // The lists reload, so the changed job shows under its new tab.
                LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("intent_refresh"));
                // For an intent_refresh_all that carries receiving_tag, returning here keeps the
                // relay below from sending a second refresh.
                return;
            }
            // The receiver listens for intent_refresh_all, not intent_refresh, so relaying the
            // refresh does not loop back into it.
            if ("intent_refresh_all".equals(intent.getAction())) {
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(new Intent("intent_refresh"));
            }
        }
    };

}
