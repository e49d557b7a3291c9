/*
 * Shows one inbox message as a list row with its subject, message text, creation time and an
 * image, plus a dot that fades out for unread messages. getAuctionId and getSubject expose the
 * message's auction id and subject to callers.
 */
package sg.mitazo.auctions.item.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.mikepenz.fastadapter.items.AbstractItem;

import java.util.Calendar;
import java.util.List;

import sg.mitazo.auctions.R;
import sg.mitazo.auctions.config.ConfigManager;
import sg.mitazo.auctions.models.InboxResponse;

public class InboxItem extends AbstractItem<InboxItem, InboxItem.InboxViewHolder> {
  private InboxResponse.Inbox inbox;
  /**
   * Set by the constructor and cleared on the first bindView, so the fade plays only on the first
   * bind of this item instance, not on later rebinds.
   */
  private boolean unread = false;

  public InboxItem(InboxResponse.Inbox inbox, boolean unread) {
    this.inbox = inbox;
    this.unread = unread;
  }

  public int getAuctionId() {
    return inbox.auctionId;
  }

  public String getSubject() {
    return inbox.subject;
  }

  @Override
  public void bindView(final InboxViewHolder holder, List payloads) {
    super.bindView(holder, payloads);
    holder.title.setText(inbox.subject);
    holder.content.setText(inbox.message);

    Calendar.getInstance().setTime(inbox.sendBy());
    holder.time.setText(inbox.createdAt);

    // The image URL is the CDN base from ConfigManager with urlPath appended directly, so urlPath
    // must carry any separator the base lacks. The placeholder shows while the image loads, and it
    // is shown alone when there is no path.
    if (inbox.urlPath != null) {
      String secureUrl = ConfigManager.getCdnUrl() + inbox.urlPath;
      Glide.with(holder.image.getContext())
        .load(secureUrl)
        .apply(RequestOptions.placeholderOf(R.mipmap.picture_placeholder))
        .into(holder.image);
    } else {
      holder.image.setImageResource(R.mipmap.picture_placeholder);
    }

    if (unread) {
      unread = false;
      // The fade runs from alpha 1 to 0 over 10000 ms, which is ten seconds. The indicator is made
      // visible first and set to GONE when the animation ends, so it then takes no layout space.
      Animation fadeOut = new AlphaAnimation(1, 0);
      fadeOut.setDuration(10000);
      fadeOut.setAnimationListener(new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
          holder.dotIndicator.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
      });
      holder.dotIndicator.setVisibility(View.VISIBLE);
      holder.dotIndicator.startAnimation(fadeOut);
    }
  }

  @Override
  public InboxViewHolder getViewHolder(View view) {
    return new InboxViewHolder(view);
  }

  @Override
  public int getType() {
    return 0;
  }

  @Override
  public int getLayoutRes() {
    return R.layout.item_inbox;
  }

  public static class InboxViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.new_message_indicator)
    TextView dotIndicator;

    InboxViewHolder(View view) {
      super(view);
      ButterKnife.bind(this, view);
    }
  }
}
