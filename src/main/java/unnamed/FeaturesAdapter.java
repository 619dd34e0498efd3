/*
 * Binds StoreProduct items from ObjectListAdapter's getItem into card views of a RecyclerView.
 * Every position reports R.layout.featured_item as its view type, and createFeatureViewHolder
 * inflates that id directly. A click on a card or its footer resolves the product at the holder's
 * current position and forwards it to the listener. Holders are recycled, so binding sets most
 * views in both branches of each condition.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.zendesk.sdk.R;

public class FeaturesAdapter extends ObjectListAdapter
{
	/**
	 * When null, clicks are ignored.
	 */
	private OnFeatureClickListener listener = null;

	public interface OnFeatureClickListener
	{
		void onFeatureClick(StoreProduct product);
	}

	public static class FeatureViewHolder extends RecyclerView.ViewHolder
	{
		protected final TextView title;
		protected final TextView description;
		protected final TextView price;
		protected final View badge;
		protected final ImageView icon;
		protected final View footer;
	
		public FeatureViewHolder(View itemView) {
			super(itemView);

			title = (TextView) itemView.findViewById(R.id.title);
			price = (TextView) itemView.findViewById(R.id.price);
			badge = itemView.findViewById(R.id.badge);
			description = (TextView) itemView.findViewById(R.id.description);
			icon = (ImageView) itemView.findViewById(R.id.icon);
			footer = itemView.findViewById(R.id.footer);

			// set the footer background alpha
			Drawable background = footer.getBackground();
			// Alpha 200 of 255 makes the footer background translucent. It is applied only when
			// the background is a plain ColorDrawable.
			if (background instanceof ColorDrawable) {
			    ((ColorDrawable) background).setAlpha(200);
			}
		}
	}

	public FeaturesAdapter(OnFeatureClickListener listener) {
		this.listener = listener;
	}

	public FeatureViewHolder createFeatureViewHolder(ViewGroup parent, int viewType) {
		// viewType is a layout resource id from getItemViewType, so it is inflated directly.
		View v = LayoutInflater.from(parent.getContext()).inflate(viewType, parent, false);
		final FeatureViewHolder holder = new FeatureViewHolder(v);
		View.OnClickListener clickListener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // Reads the position at click time, so the product matches the current binding and
			    // not the one at creation.
			    StoreProduct product = (StoreProduct) getItem(holder.getPosition());
			    if (listener != null) {
					listener.onFeatureClick(product);
			    }
			}
		};
		v.setOnClickListener(clickListener);
		holder.footer.setOnClickListener(clickListener);
		return holder;
	}

	public void bindFeatureViewHolder(FeatureViewHolder holder, int position) {
		// Uses the application context for string lookups and Picasso, so image loads don't keep a
		// reference to the activity.
		Context context = holder.itemView.getContext().getApplicationContext();
		StoreProduct product = (StoreProduct) getItem(position);

		holder.title.setText(product.mName);

		holder.description.setText(product.mShortDescription == null ? "" : Html.fromHtml(product.mShortDescription));

		// The price label is hidden whenever mPriceReadable is empty, even for a product on sale.
		if (TextUtils.isEmpty(product.mPriceReadable)) {
			holder.price.setVisibility(View.GONE);
		} else {
			holder.price.setVisibility(View.VISIBLE);

			// setBackgroundResource can replace padding with the drawable's own padding, so the
			// four values are saved here and restored after the background is swapped.
			int paddingLeft = holder.price.getPaddingLeft();
			int paddingTop = holder.price.getPaddingTop();
			int paddingRight = holder.price.getPaddingRight();
			int paddingBottom = holder.price.getPaddingBottom();
			if (product.mOnSale) {
				// On sale, the label shows the sale string formatted with mPercentOff (for example
				// 30) instead of the price text.
				holder.price.setText(context.getString(R.string.sale, product.mPercentOff));
				holder.price.setBackgroundResource(R.drawable.price_on_sale);
			} else {
				holder.price.setBackgroundResource(R.drawable.price);
				holder.price.setText(product.mPriceReadable);
			}
			holder.price.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		}

		// The badge appears only for type 2 products that are not purchased.
		holder.badge.setVisibility(!product.mPurchased && product.mType == 2 ? View.VISIBLE : View.GONE);

		if (product.mIcon != null) {
			holder.icon.setVisibility(View.VISIBLE);
			Picasso.with(context).load(product.mIcon).into(holder.icon);
		} else {
			// Clearing the bitmap stops a recycled holder from showing the previous product's
			// icon.
			holder.icon.setImageBitmap(null);
		}

		if (product.mPurchased) {
			TextView footerTitle = (TextView) holder.footer.findViewById(R.id.footer_title);
			// Type 2 shows "purchased" and any other type shows "installed", which is the case for
			// type 1 entries that FeatureFilter marked.
			footerTitle.setText(product.mType == 2 ? R.string.purchased : R.string.installed);
			holder.footer.setVisibility(View.VISIBLE);
		} else {
			holder.footer.setVisibility(View.GONE);
		}

		// Cleared first so a recycled view loses any tint set for an earlier product.
		holder.icon.clearColorFilter();
		// For types 0 and 2 and three product ids, the icon is tinted black when isDarkColor
		// reports the card's default background color as dark.
		if (product.mType == 0 || product.mType == 2) {
			if ("chromecast".equals(product.mProductId) ||
					"loudness_normalization".equals(product.mProductId) ||
					"twistpass_monthly".equals(product.mProductId)) {

				if (holder.itemView instanceof CardView) {
					if (ColorUtils.isDarkColor(((CardView) holder.itemView).getCardBackgroundColor().getDefaultColor())) {
						holder.icon.setColorFilter(Color.BLACK);
					}
				}

			}
		}
	}

	@Override
	public int getItemViewType(int position) {
	    StoreProduct feature = (StoreProduct) getItem(position);
	    // Every position uses the same layout, and its id doubles as the viewType that
	    // onCreateViewHolder inflates.
	    return R.layout.featured_item;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The cast holds because every holder comes from createFeatureViewHolder.
		bindFeatureViewHolder((FeatureViewHolder) holder, position);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createFeatureViewHolder(viewGroup, viewType);
	}
}
