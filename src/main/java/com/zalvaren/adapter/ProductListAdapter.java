/*
 * Shows product records in a RecyclerView as cards with a product code, seller name, description
 * and up to four image thumbnails loaded with Glide. onCreateViewHolder inflates product_item and
 * ViewHolder caches its views once. onBindViewHolder fills them from the list entry at the
 * position and lays out the image slots by the number of images. Each tap on a contact button or
 * image is passed to the caller's OnItemClickListener with the tapped view's id and the row
 * position, so one callback serves all controls.
 */
package com.zalvaren.adapter;

import android.app.Activity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvaren.R;
import com.zalvaren.modal.ProductList;
import com.bumptech.glide.Glide;

import java.util.List;

public class ProductListAdapter extends RecyclerView.Adapter<ProductListAdapter.ViewHolder> {
    /**
     * Backing list read by every bind and count call; it is the caller's list reference, and
     * SetSearchData replaces it whole.
     */
    List<ProductList> productLists;
    private Activity vContext;
    /**
     * Single receiver for all row clicks; the first argument it gets tells which view was tapped.
     */
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        /**
         * item is the Android view id of the tapped control, and position is the adapter position
         * the row was bound for.
         */
        void onItemClick(int item, int position);
    }

    public ProductListAdapter(Activity context, List<ProductList> productList, OnItemClickListener listener) {
        productLists = productList;
        vContext = context;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent for correct layout params but not attached (false), because
        // RecyclerView attaches the row itself.
        View view = vContext.getLayoutInflater().inflate(R.layout.product_item, viewGroup, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The product code is shown with a leading hash, so pid 42 becomes #42.
        holder.tv_productcode.setText("#" + productLists.get(position).getPid());
        holder.tv_sellername.setText(productLists.get(position).getSeller_name());
        // Turns escaped text into real characters: the two-character sequence backslash-n becomes
        // a line break and backslash-t becomes a tab.
        holder.tv_description.setText(productLists.get(position).getDesc().replace("\\n", "\n").replace("\\t", "\t"));
        // With a null image list the image slots keep whatever this holder last showed; only a
        // non-null list resets and refills them.
        if (productLists.get(position).getProduct_image() != null) {
            // A holder may have shown a product with more images, so the optional slots start
            // hidden and only those this product fills are shown again.
            holder.cv_2.setVisibility(View.GONE);
            holder.ll_2.setVisibility(View.GONE);
            holder.cv_4.setVisibility(View.GONE);
            holder.tv_moreimage.setVisibility(View.GONE);
            if (productLists.get(position).getProduct_image().size() > 0)
                holder.ll_1.setVisibility(View.VISIBLE);
            // Four or more images: all four slots and the second row are shown, and only images 0
            // to 3 are loaded, into iv_1 to iv_4.
            if (productLists.get(position).getProduct_image().size() > 3) {
                holder.cv_4.setVisibility(View.VISIBLE);
                holder.ll_2.setVisibility(View.VISIBLE);
                holder.cv_2.setVisibility(View.VISIBLE);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(3).getImagepath()).into(holder.iv_4);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(2).getImagepath()).into(holder.iv_3);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(1).getImagepath()).into(holder.iv_2);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(0).getImagepath()).into(holder.iv_1);
            } else if (productLists.get(position).getProduct_image().size() == 3) {
                holder.cv_2.setVisibility(View.VISIBLE);
                holder.ll_2.setVisibility(View.VISIBLE);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(1).getImagepath()).into(holder.iv_2);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(0).getImagepath()).into(holder.iv_1);
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1200, 1);
                holder.ll_2.setLayoutParams(param);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(2).getImagepath()).into(holder.iv_3);
            } else if (productLists.get(position).getProduct_image().size() == 2) {
                holder.cv_2.setVisibility(View.VISIBLE);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(1).getImagepath()).into(holder.iv_2);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(0).getImagepath()).into(holder.iv_1);
            } else if (productLists.get(position).getProduct_image().size() == 1) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, 1200, 1);
                holder.ll_1.setLayoutParams(param);
                Glide.with(vContext).load(productLists.get(position).getProduct_image().get(0).getImagepath()).into(holder.iv_1);
            }
            // Counts the images beyond the four slots, so 6 images gives the label " + 2".
            if (productLists.get(position).getProduct_image().size() > 4) {
                holder.tv_moreimage.setVisibility(View.VISIBLE);
                holder.tv_moreimage.setText(" + " + (productLists.get(position).getProduct_image().size() - 4));
            }
        }
        // position is captured at bind time, so a click reports the position this row was last
        // bound for.
        holder.iv_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_seller_whatsapp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_biw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_btw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_iw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_tw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        // Image taps go to the same callback, and the listener tells them apart from the contact
        // buttons by view id.
        holder.iv_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });

        holder.iv_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
        holder.iv_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(v.getId(), position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return productLists.size();
    }

    /**
     * Uses the position itself as the item id.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns a distinct view type for each position, so RecyclerView reuses a holder only for the
     * same position it showed before.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Swaps in the list that getItemCount and onBindViewHolder read; this method does not itself
     * redraw the rows.
     */
    public void SetSearchData(List<ProductList> productLists) {
        this.productLists = productLists;
    }

    /**
     * Looks up each row's views once at creation so that binding does not search the view tree
     * again.
     */
    protected class ViewHolder extends RecyclerView.ViewHolder {
        TextView tv_sellername, tv_productcode, tv_moreimage, tv_description;
        ImageView iv_1, iv_2, iv_3, iv_4, iv_call, iv_seller_whatsapp, iv_biw, iv_btw, iv_tw, iv_iw;
        CardView cv_1, cv_2, cv_3, cv_4;
        LinearLayout ll_1, ll_2;

        public ViewHolder(View view) {
            super(view);
            tv_sellername = view.findViewById(R.id.tv_sellername);
            tv_productcode = view.findViewById(R.id.tv_productcode);
            tv_moreimage = view.findViewById(R.id.tv_moreimage);
            tv_description = view.findViewById(R.id.tv_description);
            iv_1 = view.findViewById(R.id.iv_1);
            iv_2 = view.findViewById(R.id.iv_2);
            iv_3 = view.findViewById(R.id.iv_3);
            iv_4 = view.findViewById(R.id.iv_4);
            iv_call = view.findViewById(R.id.iv_call);
            iv_seller_whatsapp = view.findViewById(R.id.iv_seller_whatsapp);
            iv_biw = view.findViewById(R.id.iv_biw);
            iv_btw = view.findViewById(R.id.iv_btw);
            iv_tw = view.findViewById(R.id.iv_tw);
            iv_iw = view.findViewById(R.id.iv_iw);
            cv_1 = view.findViewById(R.id.cv_1);
            cv_2 = view.findViewById(R.id.cv_2);
            cv_3 = view.findViewById(R.id.cv_3);
            cv_4 = view.findViewById(R.id.cv_4);
            ll_1 = view.findViewById(R.id.ll_1);
            ll_2 = view.findViewById(R.id.ll_2);

        }
    }
}
