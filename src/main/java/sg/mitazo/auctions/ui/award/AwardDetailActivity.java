package sg.mitazo.auctions.ui.award;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * Placeholder until this screen is written in full: the fields and handlers that its binding sets
 * and calls.
 */
public class AwardDetailActivity extends AppCompatActivity {

    ImageView image;
    TextView title;
    TextView carPlate;
    TextView mileage;
    TextView regDate;
    TextView opc;
    TextView boughtPrice;
    TextView boughtTime;
    TextView boughtLocation;
    TextView bidHistoryTitle;
    RecyclerView historyRecyclerView;
    LinearLayout bidHistoryView;
    LinearLayout awardedView;
    RelativeLayout clickView;
    RelativeLayout awardView;
    RelativeLayout noBidView;
    TextView redDot;
    LinearLayout instruction;
    TextView empty;
    TextView emptyHead;
    TextView bidder;
    TextView time;
    TextView bidAmount;
    TextView company;
    SwipeRefreshLayout swipeRefreshLayout;
    TextView btnAward;
    ProgressBar loading;

    void onAwardClicked() {
    }
}
