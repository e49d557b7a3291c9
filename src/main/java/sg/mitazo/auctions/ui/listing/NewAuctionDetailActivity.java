package sg.mitazo.auctions.ui.listing;

import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Placeholder until this screen is written in full: the fields and handlers that its binding sets
 * and calls.
 */
public class NewAuctionDetailActivity extends AppCompatActivity {

    ImageView image;
    TextView title;
    TextView regDate;
    TextView regDateText;
    TextView makeOfferTitle;
    TextView bidTermNCondition;
    EditText editOffer;
    TextView btnSubmit;
    ProgressBar loading;
    RelativeLayout submitView;
    NestedScrollView scrollView;
    TextView bidHistoryTitle;
    TextView timeHeader;
    RecyclerView historyRecyclerView;
    LinearLayout bidHistoryView;
    TextView depre;
    TextView additionalNote;
    ImageView viewIcon;
    TextView viewText;
    RecyclerView keyRecyclerView;
    LinearLayout bidParentView;
    LinearLayout bidView;
    RecyclerView additionalKeyRecyclerView;
    RelativeLayout viewBtn;
    SwipeRefreshLayout mSwipeRefreshLayout;

    void onSubmitClick() {
    }

    void onViewMoreClicked() {
    }
}
