package sg.mitazo.auctions.ui.others;

import android.support.v7.app.AppCompatActivity;

/**
 * Placeholder until this screen is written in full.
 */
public class FullScreenImageActivity extends AppCompatActivity {
}
