/*
 * Builds the home screen once the user's info loads: the first role picks the banners and which
 * configured modules appear in the grid, while the drawer is filled from the sidebar and
 * app-switcher config at creation. Taps on a grid cell or a drawer entry go through openModule,
 * which maps a module key to a screen, or else to app switching, a browser link or logout. The
 * unread-message count is fetched on every resume and on each local push broadcast, and the grid
 * is rebound so the inbox cell shows it as a badge. Logout and app switching both restart the
 * splash screen and finish this activity.
 */
package sg.mitazo.auctions.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import bolts.Continuation;
import bolts.Task;

import butterknife.BindView;
import butterknife.ButterKnife;

import carro.base.control.viewpager.AutoScrollViewPager;
import carro.base.prefs.PrefsHelper;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.accountkit.AccountKit;
import com.google.gson.internal.LinkedTreeMap;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import sg.mitazo.auctions.AuctionApplication;
import sg.mitazo.auctions.R;
import sg.mitazo.auctions.api.AccountManager;
import sg.mitazo.auctions.api.AuctionApi;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.ConfigurationResponse;
import sg.mitazo.auctions.models.ModuleDisplayEntry;
import sg.mitazo.auctions.models.MyInfo;
import sg.mitazo.auctions.ui.base.ListingBaseActivity;
import sg.mitazo.auctions.ui.inbox.InboxActivity;
import sg.mitazo.auctions.ui.listing.AuctionDetailActivity;
import sg.mitazo.auctions.ui.splash.SplashActivity;
import sg.mitazo.auctions.ui.upload.QuoteActivity;
import sg.mitazo.auctions.ui.upload.UploadDetailsActivity;
import sg.mitazo.auctions.ui.wholesale_order.OrderListActivity;
import sg.mitazo.auctions.utils.AppDialogs;

/**
 * The main screen: banners for the user's role, a grid of the modules the role may open (the
 * first-access modules first) and a drawer with the sidebar items, the app switcher and logout.
 * An "auction_id" extra (from a push or a deep link) opens that auction's detail at once.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Modules listed in ListingBaseActivity: module key (the listing type), the ListingFragment
     * tag and the Mixpanel prefix.
     */
    static final String[][] LISTINGS = {
            {"auction_list", "extra_auction_tag", "VehicleListing"},
            {"bid_history", "extra_bid_type", "QuotationInfo"},
            {"award", "extra_award_type", "VehicleAward"},
            {"auction_history", "extra_auction_history_tag", "VehicleHistory"},
            {"approval", "extra_approval_tag", "VehicleApproval"},
            {"receiving", "extra_vehicle_receiver_tag", "VehicleReceiving"},
            {"delivery", "extra_vehicle_deliverer_tag", "VehicleDelivery"},
            {"new_cars", null, "NewCars"}
    };

    @BindView(R.id.viewpager)
    AutoScrollViewPager viewpager;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.menu_recycler_view)
    RecyclerView mainRecyclerView;

    /**
     * Grid rows in display order, rebuilt by showModules and read by ModuleAdapter; each entry
     * also records its index at insertion.
     */
    List<ModuleDisplayEntry> modules = new ArrayList<>();
    /**
     * Kept parallel to the drawer titles: the entry at a list position is the item behind the
     * title at that position, with a trailing null standing for logout.
     */
    List<ConfigurationResponse.SidebarDetail> drawerItems = new ArrayList<>();
    /**
     * Written only on the UI thread by loadUnreadCount and read on every bind; 0 hides the inbox
     * badge.
     */
    int unreadCount = 0;
    private ModuleAdapter moduleAdapter = new ModuleAdapter();

    /**
     * Any local "receive_push_message" broadcast refetches the count, so a new message updates the
     * badge without leaving the screen.
     */
    private BroadcastReceiver pushReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadUnreadCount();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.open_drawer, R.string.close_drawer);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        // The column count comes from config; the adapter starts empty and stays so until the
        // user's info arrives.
        mainRecyclerView.setLayoutManager(new GridLayoutManager(this, ConfigManager.getMainPageColumns()));
        mainRecyclerView.setAdapter(moduleAdapter);
        setupDrawer();

        // The grid and banners wait for the account info; a null result leaves the grid empty and
        // the banner pager without an adapter.
        AccountManager.loadMyInfo(new AccountManager.MyInfoCallback() {
            @Override
            public void onMyInfoLoaded(MyInfo myInfo) {
                if (myInfo != null) {
                    // Only the first role in the list decides which modules and banners show.
                    showModules(myInfo.role.get(0));
                }
            }
        });

        // Registered here and removed in onDestroy, so the receiver keeps listening while another
        // screen is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(pushReceiver, new IntentFilter("receive_push_message"));

        // All of this intent's extras are copied to the detail screen, which opens on top of this
        // one; an id of 0 or less, or no extra at all, opens nothing.
        if (getIntent().getIntExtra("auction_id", 0) > 0) {
            startActivity(new Intent(this, AuctionDetailActivity.class).putExtras(getIntent()));
        }

        AppDialogs.checkForUpdate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetched on every return to the screen, so the badge catches up with messages that
        // arrived while another screen was in front.
        loadUnreadCount();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pushReceiver);
        super.onDestroy();
    }

    /**
     * Called with the first role once the account info arrives; rebuilds the grid entries and sets
     * up the banners for that role.
     */
    void showModules(String role) {
        LinkedTreeMap<String, ConfigurationResponse.ModuleDisplay> displays = ConfigManager.getModuleDisplays();
        List<String> access = ConfigManager.getModuleAccess(role);
        List<String> firstAccess = ConfigManager.getModuleFirstAccess(role);
        // Keys run with the role's first-access modules first, then the rest in config display
        // order, and the set drops the repeat a key in both would leave. A key is kept only if the
        // role may access it and it has a display: first access [upload, inbox], displays
        // [auction_list, inbox, upload, award] and access [inbox, auction_list, upload] give
        // upload, inbox, auction_list, with award left out.
        Set<String> keys = new LinkedHashSet<>(firstAccess);
        keys.addAll(displays.keySet());
        modules.clear();
        for (String key : keys) {
            if (access.contains(key) && displays.containsKey(key)) {
                // modules.size() before the add is the entry's position in the grid: 0, 1, 2 in
                // the example above.
                modules.add(new ModuleDisplayEntry(key, displays.get(key), modules.size()));
            }
        }
        moduleAdapter.notifyDataSetChanged();

        // No banners hides the pager; otherwise a fresh adapter replaces any earlier one.
        final List<ConfigurationResponse.BannerDetail> banners = ConfigManager.getBanners(role);
        if (banners == null || banners.isEmpty()) {
            viewpager.setVisibility(View.GONE);
        } else {
            viewpager.setAdapter(new BannerAdapter(banners));
        }
    }

    /**
     * Maps a module key to the screen that opens it: three keys have their own screens, keys in
     * LISTINGS share ListingBaseActivity with that row's extras, and any other key leaves intent
     * null so the tap does nothing.
     */
    void openModule(String key) {
        Intent intent = null;
        if ("inbox".equals(key)) {
            intent = new Intent(this, InboxActivity.class);
        } else if ("new_orders".equals(key)) {
            intent = new Intent(this, OrderListActivity.class);
        } else if ("upload".equals(key)) {
            // Whether upload starts with a quote or goes straight to the details form is a config
            // switch.
            intent = new Intent(this, ConfigManager.isQuoteRequired() ? QuoteActivity.class : UploadDetailsActivity.class);
        } else {
            // The matching row's three columns become the listing extras; for new_cars the tag
            // extra is null.
            for (String[] listing : LISTINGS) {
                if (listing[0].equals(key)) {
                    intent = new Intent(this, ListingBaseActivity.class);
                    intent.putExtra("EXTRA_LISTING_TYPE", listing[0]);
                    intent.putExtra("EXTRA_TAG_TYPE", listing[1]);
                    intent.putExtra("EXTRA_MIXPANEL_STRING", listing[2]);
                }
            }
        }
        if (intent != null) {
            startActivity(intent);
        }
    }

    /**
     * The count is fetched off the main thread and applied on the UI thread, where unreadCount is
     * written and every grid row rebound, since only the inbox row's badge depends on it.
     */
    void loadUnreadCount() {
        Task.callInBackground(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return AuctionApi.getUnreadMessages(MainActivity.this);
            }
        }).continueWith(new Continuation<Integer, Void>() {
            @Override
            public Void then(Task<Integer> task) throws Exception {
                unreadCount = task.getResult();
                moduleAdapter.notifyDataSetChanged();
                return null;
            }
        }, Task.UI_THREAD_EXECUTOR);
    }

    /**
     * Visible sidebar items, then the app switcher items, then logout (a null entry).
     */
    private void setupDrawer() {
        // items is a new list, so appending the app-switcher entries does not touch the list the
        // config returned.
        List<String> titles = new ArrayList<>();
        List<ConfigurationResponse.SidebarDetail> items = new ArrayList<>(ConfigManager.getSidebarItems());
        items.addAll(ConfigManager.getAppSwitcherItems());
        for (ConfigurationResponse.SidebarDetail item : items) {
            // Only an explicit false hides an item; true or a null visibility keeps it. Each kept
            // item goes into both lists together so their positions stay aligned.
            if (!Boolean.FALSE.equals(item.visibility)) {
                drawerItems.add(item);
                titles.add(item.title);
            }
        }
        // The null marker pairs with the logout title and is always the last row.
        drawerItems.add(null);
        titles.add(getString(R.string.logout));

        ListView drawerList = findViewById(R.id.drawer_list);
        drawerList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        drawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                drawer.closeDrawers();
                // Order matters: the null logout marker is checked before item.type is read; an
                // app-switch item uses its target, an item with a URL opens the browser, and
                // anything else is treated as a module key.
                ConfigurationResponse.SidebarDetail item = drawerItems.get(position);
                if (item == null) {
                    confirmLogout();
                } else if (ConfigurationResponse.SidebarDetail.APPSWITCH_TYPE.equals(item.type)) {
                    switchApp(item.appTarget);
                } else if (!TextUtils.isEmpty(item.url)) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(item.url)));
                } else {
                    openModule(item.type);
                }
            }
        });
    }

    /**
     * The new flavour is in place before the splash starts, and this screen finishes so back does
     * not return to it.
     */
    void switchApp(String flavor) {
        AuctionApplication.setFlavor(flavor);
        startActivity(new Intent(this, SplashActivity.class).putExtra("from_app_switch", true));
        finish();
    }

    void confirmLogout() {
        ConfigurationResponse.MessageConfirmation confirmation = ConfigManager.getLogoutConfirmation();
        // options holds the two button labels joined by '|', e.g. "Logout|Cancel" gives a positive
        // "Logout" and a negative "Cancel"; the negative button has no callback of its own.
        String[] options = confirmation.options.split("\\|");
        new MaterialDialog.Builder(this)
                .title(confirmation.title)
                .content(confirmation.message)
                .positiveText(options[0])
                .negativeText(options[1])
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // The stored account is cleared whether or not the server call succeeds.
                        AccountManager.logout(new AccountManager.LogoutCallback() {
                            @Override
                            public void onSuccess() {
                                // Both outcomes post the same runnable to the UI thread, since it
                                // starts an activity and finishes this one.
                                runOnUiThread(logoutDone);
                            }

                            @Override
                            public void onFailure() {
                                runOnUiThread(logoutDone);
                            }
                        });
                    }
                })
                .show();
    }

    /**
     * Clears both stored tokens, the saved phone and the account token (saved as empty) before
     * restarting the splash with "from_logout" set; finishing keeps back navigation from reaching
     * this screen.
     */
    private Runnable logoutDone = new Runnable() {
        @Override
        public void run() {
            PrefsHelper.remove("original_carro_token");
            PrefsHelper.remove("appswitch_carro_token");
            ConfigManager.clearPhone();
            AccountKit.c();
            AccountManager.saveToken("");
            // The splash and the next login belong to the default flavour again.
            AuctionApplication.setFlavor(AuctionApplication.getDefaultFlavor());
            startActivity(new Intent(MainActivity.this, SplashActivity.class).putExtra("from_logout", true));
            finish();
        }
    };

    /**
     * Binds one grid cell per entry in modules; a tap on a cell goes to openModule with that
     * entry's key.
     */
    class ModuleAdapter extends RecyclerView.Adapter<ModuleAdapter.ModuleHolder> {

        class ModuleHolder extends RecyclerView.ViewHolder {
            TextView title, subtitle, badge;

            ModuleHolder(View view) {
                super(view);
                title = view.findViewById(R.id.module_title);
                subtitle = view.findViewById(R.id.module_subtitle);
                badge = view.findViewById(R.id.module_badge);
            }
        }

        @Override
        public ModuleHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModuleHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_module, parent, false));
        }

        @Override
        public void onBindViewHolder(ModuleHolder holder, int position) {
            final ModuleDisplayEntry entry = modules.get(position);
            holder.title.setText(entry.display.title);
            holder.subtitle.setText(entry.display.subTitle);
            // Visibility is set on every bind, so a recycled cell never keeps the subtitle state
            // of the entry it showed before.
            holder.subtitle.setVisibility(TextUtils.isEmpty(entry.display.subTitle) ? View.GONE : View.VISIBLE);
            // The badge text is always set, but only the inbox cell with a positive count shows
            // it; a count of 3 shows "3" on inbox and no badge elsewhere.
            boolean showCount = "inbox".equals(entry.key) && unreadCount > 0;
            holder.badge.setText(String.valueOf(unreadCount));
            holder.badge.setVisibility(showCount ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModule(entry.key);
                }
            });
        }

        @Override
        public int getItemCount() {
            return modules.size();
        }
    }

    /**
     * One picture per banner; a tap opens web_url in the browser, or shows the picture in a popup.
     */
    class BannerAdapter extends PagerAdapter {
        private final List<ConfigurationResponse.BannerDetail> banners;

        BannerAdapter(List<ConfigurationResponse.BannerDetail> banners) {
            this.banners = banners;
        }

        /**
         * Each page gets a new ImageView added to the container and returned as the page key;
         * isViewFromObject matches it by identity and destroyItem removes it.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final ConfigurationResponse.BannerDetail banner = banners.get(position);
            ImageView image = new ImageView(MainActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setContentDescription(banner.name);
            loadBanner(banner, image);
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup target is checked before the web URL; a banner with neither does
                    // nothing on tap.
                    if (ConfigurationResponse.BannerDetail.TARGET_POPUP.equals(banner.target)) {
                        // A view already attached to the pager cannot be added to the dialog as
                        // well, so a second view loads the same picture.
                        ImageView popupImage = new ImageView(MainActivity.this);
                        loadBanner(banner, popupImage);
                        new MaterialDialog.Builder(MainActivity.this).title(banner.name).customView(popupImage, false)
                                .positiveText(R.string.ok).show();
                    } else if (!TextUtils.isEmpty(banner.webUrl)) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(banner.webUrl)));
                    }
                }
            });
            container.addView(image);
            return image;
        }

        /**
         * The URL is the CDN base joined directly to image_url, so any separator must come from
         * one of them; the placeholder shows until the picture loads.
         */
        private void loadBanner(ConfigurationResponse.BannerDetail banner, ImageView image) {
            Glide.with(MainActivity.this)
                    .load(ConfigManager.getCdnUrl() + banner.image_url)
                    .apply(RequestOptions.placeholderOf(R.mipmap.banner_placeholder))
                    .into(image);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            return banners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
