/*
 * Holds one banner image with its id, link and GIF fields. Equality and hashing use only gid, so
 * two banners with the same id are equal whatever their bitmap or link.
 */
package com.weldanor.utils.db.model;

import android.graphics.Bitmap;

@SuppressWarnings("WeakerAccess")
public class Banner {
    public String ourl;
    public boolean gif = false;
    public String gifHtml;
    /**
     * Banner id
     */
    public Integer gid;
    public Bitmap banner;

    public Banner() {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Banner banner = (Banner) o;

        return gid != null ? gid.equals(banner.gid) : banner.gid == null;

    }

    @Override
    public int hashCode() {
        return gid != null ? gid.hashCode() : 0;
    }

    /**
     * Banners made this way all share id -1 and so are all equal to each other.
     */
    public Banner(Bitmap b) {
        this.gid = -1;
        this.banner = b;
        // Convenience constructors set the link to an empty string; the no-argument one leaves
        // every reference null.
        this.ourl = "";
    }

    public Banner(Integer gid, Bitmap banner) {
        this.gid = gid;
        this.banner = banner;
        this.ourl = "";
    }

    public Banner(Integer gid, Bitmap banner, String ourl) {
        this.gid = gid;
        this.banner = banner;
        this.ourl = ourl;
    }
}
