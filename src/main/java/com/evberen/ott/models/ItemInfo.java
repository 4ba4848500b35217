/*
 * Holds one listed item's media id, title, subtitle, image URL, link and rank, each stored and
 * returned unchanged with no validation.
 */
package com.evberen.ott.models;

public class ItemInfo {

    private String mediaId;
    private String title;
    private String subtitle;
    /**
     * rank is an int, so it reads as 0 until setRank is called, while every String field reads as
     * null.
     */
    private int rank;
    private String imageUrl;
    private String link;


    public void setRank(int rank) {
        this.rank = rank;
    }

    public String getTitle() {
        return title;
    }

    public int getRank() {
        return rank;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getMediaId() {
        return mediaId;
    }

}
