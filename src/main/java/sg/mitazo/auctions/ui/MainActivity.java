package sg.mitazo.auctions.ui;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import carro.base.control.viewpager.AutoScrollViewPager;

/**
 * Placeholder until this screen is written in full: the fields and handlers that its binding sets
 * and calls.
 */
public class MainActivity extends AppCompatActivity {

    AutoScrollViewPager viewpager;
    DrawerLayout drawer;
    RecyclerView mainRecyclerView;
}
