/*
 * Holds the fields Gson fills from one product entry, with a nested type for each of its images;
 * both types are Serializable so a product's image list can travel as an Intent extra, as
 * GalleryActivity reads it.
 */
package com.zalvaren.modal;

import java.io.Serializable;
import java.util.List;

/**
 * One product of the seller's catalogue, mapped by Gson from the product listing reply.
 */
public class ProductList implements Serializable {

    /**
     * Each field name is the JSON key Gson fills it from, so renaming a field loses that value; a
     * key the reply lacks leaves its field null.
     */
    private String pid;
    private String seller_name;
    private String desc;
    private String seller_mobile;
    private String seller_country_code;
    private List<Product_image> product_image;

    public String getPid() {
        return pid;
    }

    public String getSeller_name() {
        return seller_name;
    }

    public String getDesc() {
        return desc;
    }

    public String getSeller_mobile() {
        return seller_mobile;
    }

    public String getSeller_country_code() {
        return seller_country_code;
    }

    public List<Product_image> getProduct_image() {
        return product_image;
    }

    /**
     * imagepath is the image's URL; outpath is the file name it is saved under in the app folder.
     */
    public static class Product_image implements Serializable {

        /**
         * Must stay Serializable along with ProductList, or putting the image list into an Intent
         * fails at runtime.
         */
        private String imagepath;
        private String outpath;

        public String getImagepath() {
            return imagepath;
        }

        public String getOutpath() {
            return outpath;
        }
    }
}
