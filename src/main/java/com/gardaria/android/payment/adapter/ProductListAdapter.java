package com.gardaria.android.payment.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.payment.model.Product;
import com.gardaria.android.util.TranslationUtil;

import java.util.List;

/**
 * Listview adapter for listing all available products
 */
public class ProductListAdapter extends ArrayAdapter<Product> {

    /**
     * Same list instance passed to ArrayAdapter, so getProduct and add see the adapter's own data.
     */
    private List<Product> products = null;
    private static final Integer ROW_LAYOUT_ID = R.layout.product_list_row_view;

    /**
     * Creates an adapter for listing products
     *
     * @param context  Activity context
     * @param products List of products
     */
    public ProductListAdapter(Context context, List<Product> products) {
        super(context, ROW_LAYOUT_ID, products);
        this.products = products;
    }

    /**
     * Gets a {@link Product} item at a certain position.
     *
     * @param position List position of the {@link Product} item
     * @return Returns a {@link Product}
     */
    public Product getProduct(int position) {
        return products.get(position);
    }

    /**
     * Gets the view for certain list position.
     *
     * @param position    List position for the view
     * @param convertView The old view to reuse, if possible.
     * @param parent      The parent that this view will eventually be attached to
     * @return Returns a view for products list
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder holder;
        // Rows are inflated only once; recycled rows reuse the ViewHolder stored in their tag.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflate view
            convertView = inflater.inflate(ROW_LAYOUT_ID, parent, false);

            // Prepare Holder
            holder = createViewHolder(convertView);

            // Save Holder tt view
            convertView.setTag(holder);
        } else {
            // Reuse holder
            holder = (ViewHolder) convertView.getTag();
        }


        Product product = products.get(position);
        // A null entry leaves the recycled row showing its previous contents.
        if (product != null) {

            holder.titleView.setText(orDash(product.getTitle()));
            holder.descriptionView.setText(orDash(product.getDescription()));

            // Check if product id is monthly or yearly and display product price accordingly with string format
            String purchasePrice = null;
            // Only the monthly and yearly ids get the formatted price string; any other id shows
            // the raw price.
            if ("com.gardaria.android.iap.subscription.monthly".equals(product.getProductId())) {
                purchasePrice = TranslationUtil.getString(R.string.purchase_subscriptions_price_monthly);
            } else if ("com.gardaria.android.iap.subscription.yearly".equals(product.getProductId())) {
                purchasePrice = TranslationUtil.getString(R.string.purchase_subscriptions_price_yearly);
            }

            if (purchasePrice != null) {
                // The price string is the format argument, with "-" when the product has no price.
                holder.priceView.setText(String.format(purchasePrice, orDash(product.getPrice())));
            } else {
                holder.priceView.setText(orDash(product.getPrice()));
            }

            // Only the row for this product id gets the dark selector background.
            if ("com.gardaria.android.active_abo".equals(product.getProductId())) {
                // setBackground exists from Jelly Bean on; older versions need the deprecated
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    convertView.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.selector_list_background_dark));
                } else {
                    convertView.setBackground(getContext().getResources().getDrawable(R.drawable.selector_list_background_dark));
                }

            }

        }

        return convertView;
    }

    /**
     * Null maps to "-"; an empty string is shown as is.
     */
    private String orDash(String product) {
        return product == null ? "-" : product;
    }

    private ViewHolder createViewHolder(final View view) {
        ViewHolder holder = new ViewHolder();
        holder.titleView = (TextView) view.findViewById(R.id.product_list_row__view_product_title);
        holder.descriptionView = (TextView) view.findViewById(R.id.product_list_row__view_product_description);
        holder.priceView = (TextView) view.findViewById(R.id.product_list_row__view_product_price);

        return holder;
    }

    /**
     * Adds or update {@link Product} within listview
     *
     * @param product Product object
     */
    @Override
    public void add(Product product) {
        // Duplicate check uses Product.equals; a null product skips the check and is appended as
        // is.
        if (product != null) {
            for (Product p : products) {
                if (product.equals(p)) {
                    // The loop breaks right after removing, so the iterator is not advanced over a
                    // modified list and no ConcurrentModificationException is thrown.
                    products.remove(p);
                    break;
                }
            }
        }

        // The new product always goes to the end, so an update moves the entry to the last
        // position.
        products.add(product);
    }

    private class ViewHolder {
        TextView titleView;
        TextView descriptionView;
        TextView priceView;
    }


}
