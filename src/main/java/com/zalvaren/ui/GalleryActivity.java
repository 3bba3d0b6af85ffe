/*
 * Reads a Serializable image list and a start index from the launching Intent and pages through
 * the images with a ViewPager. Its adapter builds one ImageView per page on demand, fills it
 * through Glide from the image's URL and removes it again when the pager drops that page. Only the
 * pages the pager keeps alive therefore hold views.
 */
package com.zalvaren.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zalvaren.R;
import com.zalvaren.modal.ProductList;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Shows a product's images full screen, one a page, starting at the "position" extra.
 */
public class GalleryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        // The extra must hold a list of Product_image; it is final because the anonymous adapter
        // below reads it.
        final List<ProductList.Product_image> imagelist = (List<ProductList.Product_image>) getIntent().getSerializableExtra("imagelist");
        ViewPager pager = findViewById(R.id.pager);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imagelist.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page's key object is the ImageView returned from instantiateItem, so an
                // identity check is enough.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(GalleryActivity.this);
                container.addView(imageView);
                // Glide loads asynchronously and ties the request to this activity's lifecycle, so
                // the page starts empty until the image arrives.
                Glide.with(GalleryActivity.this).load(imagelist.get(position).getImagepath()).into(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // Called after setAdapter because the pager can only move to a page its adapter reports;
        // with no extra it opens on the first image.
        pager.setCurrentItem(getIntent().getIntExtra("position", 0));
    }
}
