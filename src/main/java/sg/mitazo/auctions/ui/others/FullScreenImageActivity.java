/*
 * Shows a list of photo addresses from the intent as full-screen pages the user swipes through.
 * onCreate reads the string list, then sets an inline pager adapter that creates one ImageView per
 * page on demand and has Glide load it. getPhotoUrl resolves each page's address when the page is
 * created. Without the extra, the list stays empty and the pager has no pages.
 */
package sg.mitazo.auctions.ui.others;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;

/**
 * Shows the photos of the "ExtraPhotoList" extra full screen, one per page. A photo given as a
 * path relative to the CDN (receiving receipts) gets the configured CDN address in front; an
 * absolute address (inventory photos) is loaded as it is.
 */
public class FullScreenImageActivity extends AppCompatActivity {

    ViewPager pager;
    /**
     * Starts empty so getCount works when the intent carries no photo list.
     */
    ArrayList<String> photoUrls = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_image);
        if (getIntent().hasExtra("ExtraPhotoList")) {
            photoUrls = getIntent().getStringArrayListExtra("ExtraPhotoList");
        }
        pager = findViewById(R.id.photo_pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return photoUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key is its own ImageView, because instantiateItem returns the view
                // it added, so a view and its key match by identity.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // A fresh ImageView fills the container for each page. The pager creates pages as
                // they come near the screen and drops them through destroyItem, so views are not
                // reused.
                ImageView image = new ImageView(container.getContext());
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Glide.with(FullScreenImageActivity.this)
                        .load(getPhotoUrl(position))
                        .apply(new RequestOptions().fitCenter().placeholder(R.mipmap.picture_placeholder))
                        .into(image);
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the same ImageView that instantiateItem returned for this page.
                container.removeView((View) object);
            }
        });
    }

    String getPhotoUrl(int position) {
        String path = photoUrls.get(position);
        return path.startsWith("http://") || path.startsWith("https://") ? path : ConfigManager.getCdnUrl() + path;
    }
}
