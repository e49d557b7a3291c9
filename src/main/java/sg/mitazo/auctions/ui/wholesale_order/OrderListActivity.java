/*
 * Lists orders in tabs that come from configuration, using the signed-in user's first role and the
 * "new_orders" module. Each tab is a sorted map whose first key is the tab id and whose value
 * under that key is its title. A pager with swiping turned off holds one OrderListFragment per tab
 * id. The sort and filter buttons open context menus: a sort choice is stored in the static
 * selectedSort and announced with an "intent_refresh_search" local broadcast, and a filter choice
 * switches the pager page.
 */
package sg.mitazo.auctions.ui.wholesale_order;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.base.ToolbarActivity;
import sg.mitazo.auctions.ui.others.SwipeableViewPager;

public class OrderListActivity extends ToolbarActivity {

    /**
     * Static, so the last chosen sort is shared with any code that reads it and outlives this
     * activity instance.
     */
    public static ConfigurationResponse.SortOption selectedSort = new ConfigurationResponse.SortOption();
    @BindView(R.id.tab_view)
    RelativeLayout tabView;
    @BindView(R.id.filter_sort_btn)
    LinearLayout filterSortBtn;
    @BindView(R.id.sort_btn)
    LinearLayout sortBtn;
    @BindView(R.id.filter_btn)
    LinearLayout filterBtn;
    @BindView(R.id.container)
    public SwipeableViewPager mViewPager;
    List<ConfigurationResponse.SortOption> sortOptions;
    private PageAdapter pagerAdapter;
    private Menu menu;
    private String checkmark;
    /**
     * tabIds is filled in the same order as tabs, so position i in either list is the same tab;
     * tabs may become null if configuration returns none.
     */
    private List<SortedMap<String, String>> tabs = new ArrayList<>();
    private List<String> tabIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        checkmark = getResources().getString(R.string.checkmark);

        getSupportActionBar().setTitle(ConfigManager.getModuleDisplays().get("new_orders").title);

        tabView.setVisibility(View.GONE);
        // Without account info, no tab ids are added and the pager stays empty.
        MyInfo myInfo = AccountManager.getMyInfo(null);

        if (myInfo != null) {
            tabs = ConfigManager.getTabs(myInfo.role.get(0), "new_orders");
            if (tabs != null) {
                for (SortedMap<String, String> tab : tabs) {
                    // Because the map is sorted, its first key is the smallest one. For
                    // {"pending":"Pending"}, the id is "pending" and the title is "Pending".
                    List<String> tabKeys = new ArrayList<>(tab.keySet());
                    tabIds.add(tabKeys.get(0));
                }
            }
        }

        this.sortOptions = ConfigManager.getOrderSortOptions();

        // Create the adapter that returns a fragment for each tab.
        pagerAdapter = new PageAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        mViewPager.setAdapter(pagerAdapter);

        // Paging by swipe is off, so the filter menu is the only way to change tabs.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPagingEnabled(false);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_listing_bid, menu);
        this.menu = menu;

        MenuItem actionSort = menu.findItem(R.id.action_sort);
        actionSort.setVisible(false);

        MenuItem actionSearch = menu.findItem(R.id.action_search);
        actionSearch.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {

            case android.R.id.home:
                onBackPressed();
                break;

            case R.id.action_sort:
                registerForContextMenu(sortBtn);
                openContextMenu(sortBtn);
                break;

            case R.id.action_filter:
                registerForContextMenu(filterBtn);
                openContextMenu(filterBtn);
                break;
        }

        return true;
    }

    @OnClick(R.id.sort_btn)
    void onSortButtonClicked() {
        onOptionsItemSelected(menu.findItem(R.id.action_sort));
    }

    @OnClick(R.id.filter_btn)
    void onFilterButtonClicked() {
        onOptionsItemSelected(menu.findItem(R.id.action_filter));
    }

    /**
     * Sort items go in group 101 and filter items in group 201, with item ids starting at 10 in
     * both. With three sort options, the ids are 10, 11 and 12. The entry matching the current
     * sort or pager page gets the checkmark text appended.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        if (v.getId() == sortBtn.getId()) {
            menu.setHeaderTitle("Sort Options");
            menu.setGroupCheckable(101, true, true);

            int index = 10;
            for (ConfigurationResponse.SortOption sort : sortOptions) {
                MenuItem item = menu.add(101, index++, 0, sort.label);
                if (sort.label.equals(selectedSort.label)) {
                    item.setChecked(true);
                    item.setTitle(sort.label + " " + checkmark);
                }
            }
        } else if (v.getId() == filterBtn.getId() && tabs != null) {
            menu.setHeaderTitle("Filter Options");
            menu.setGroupCheckable(201, true, true);

            int index = 10;

            // index is already incremented when the tab position (index - 11) is read
            for (SortedMap<String, String> tab : tabs) {
                MenuItem item = menu.add(201, index++, 0, tab.get(tabIds.get(index - 11)));
                if (mViewPager.getCurrentItem() == index - 11) {
                    item.setTitle(tab.get(tabIds.get(index - 11)) + " " + checkmark);
                }
            }
        }
    }

    /**
     * The item id minus 10 gives the list position, and the group id divided by 100 tells the
     * menus apart: 101 gives 1 for sort and 201 gives 2 for filter. A filter item with id 12 opens
     * page 2, and a sort item with id 11 picks sortOptions.get(1).
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int selectedItem = item.getItemId() - 10;
        if (selectedItem == -1 || item.getGroupId() / 100 != 1) {
            if (selectedItem != -1 && item.getGroupId() / 100 == 2) {
                mViewPager.setCurrentItem(selectedItem);
            }
        } else {
            ConfigurationResponse.SortOption sortOption = sortOptions.get(selectedItem);
            if (sortOption != null) {
                selectedSort = sortOption;
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(
                        "intent_refresh_search"));
            }
        }

        return true;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_listing;
    }

    /**
     * Page count and ids come from tabIds, and titles come from each tab's value under its own id.
     */
    public class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return OrderListFragment.newInstance(tabIds.get(position));
        }

        @Override
        public int getCount() {
            return tabIds.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position).get(tabIds.get(position));
        }
    }
}
