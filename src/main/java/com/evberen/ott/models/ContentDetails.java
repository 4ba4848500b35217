package com.evberen.ott.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Mutable content metadata. Every text field starts null, including numeric-looking ones such as
 * price, duration and seasonNumber, so callers must null-check and parse them.
 */
public class ContentDetails {

    private String contentId=null;
    private String title=null;
    private String description=null;
    private String genre=null;
    private String releaseYear=null;
    private String duration=null;
    private String rating=null;
    private String language=null;
    private String director=null;
    private String cast=null;
    private String country=null;
    private String category=null;
    private String thumbnailUrl=null;
    private String posterUrl=null;
    private String bannerUrl=null;
    private String trailerUrl=null;
    private String ageRating=null;
    private String subtitleUrl=null;
    private String streamUrl=null;
    private String drmLicenseUrl=null;
    private String quality=null;
    private String seasonNumber=null;
    private String seriesId=null;
    private String channelName=null;
    private String publishDate=null;
    private String expiryDate=null;
    private String rentalPrice=null;
    private String priceLabel=null;
    private String sku=null;
    private String price=null;
    private String offerId=null;
    /**
     * This starts empty and is never null. addTag keeps blank and duplicate tags out.
     */
    private List<String> tags = new ArrayList<>();

    public String getDrmLicenseUrl() {
        return drmLicenseUrl;
    }

    public String getDuration() {
        return duration;
    }

    public String getReleaseYear() {
        return releaseYear;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getGenre() {
        return genre;
    }

    public String getDescription() {
        return description;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setReleaseYear(String releaseYear) {
        this.releaseYear = releaseYear;
    }

    public void setAgeRating(String ageRating) {
        this.ageRating = ageRating;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSku() {
        return sku;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public String getQuality() {
        return quality;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setQuality(String quality) {
        this.quality = quality;
    }

    public String getTrailerUrl() {
        return trailerUrl;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getSubtitleUrl() {
        return subtitleUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getCountry() {
        return country;
    }

    public void setSubtitleUrl(String subtitleUrl) {
        this.subtitleUrl = subtitleUrl;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public String getContentId() {
        return contentId;
    }

    public String getRentalPrice() {
        return rentalPrice;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getPublishDate() {
        return publishDate;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getDirector() {
        return director;
    }

    public String getCast() {
        return cast;
    }

    public String getPosterUrl() {
        return posterUrl;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setCast(String cast) {
        this.cast = cast;
    }

    public void setPosterUrl(String posterUrl) {
        this.posterUrl = posterUrl;
    }

    public String getAgeRating() {
        return ageRating;
    }

    public void setSeasonNumber(String seasonNumber) {
        this.seasonNumber = seasonNumber;
    }

    public void setDrmLicenseUrl(String drmLicenseUrl) {
        this.drmLicenseUrl = drmLicenseUrl;
    }

    public void addTag(String tag){
        // A null tag throws in trim. The blank test uses the trimmed text, but the untrimmed tag
        // is stored and compared case-sensitively. So "a", " a" and "A" are kept as three separate
        // tags.
        if(tag.trim().length()>0 && !(tags.contains(tag))) tags.add(tag);
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public void setPriceLabel(String priceLabel) {
        this.priceLabel = priceLabel;
    }

    public String getSeriesId() {
        return seriesId;
    }

    /**
     * This returns the live list with a raw type. Callers that add to it change this object and
     * skip addTag's checks.
     */
    public List getTags() {
        return tags;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }

    public void setTrailerUrl(String trailerUrl) {
        this.trailerUrl = trailerUrl;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getPrice() {
        return price;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getLanguage() {
        return language;
    }

    public String getRating() {
        return rating;
    }

    /**
     * The argument is discarded and rentalPrice keeps its value.
     */
    public void ignoreRentalPrice(String rentalPrice) {

    }

    public String getChannelName() {
        return channelName;
    }

    /**
     * This discards the value. Use setPriceLabel to change priceLabel.
     */
    public void ignorePriceLabel(String priceLabel) {

    }

    public void ignoreAvailability(String availability) {

    }

    public void ignoreCredits(String credits) {

    }

    /**
     * Nothing is stored here; setStreamUrl is the method that updates streamUrl.
     */
    public void ignoreStreamUrl(String streamUrl) {

    }

    /**
     * The value is discarded; use setBannerUrl instead.
     */
    public void ignoreBannerUrl(String bannerUrl) {

    }

    /**
     * The value is discarded; use setDirector instead.
     */
    public void ignoreDirector(String director) {

    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    /**
     * The value is discarded, so contentId is changed only through setContentId.
     */
    public void ignoreContentId(String contentId) {

    }

    public void ignorePublishDate(String publishDate) {

    }

    /**
     * The value is discarded; use setSeriesId to change seriesId.
     */
    public void ignoreSeriesId(String seriesId) {

    }

    public void ignoreChannelName(String channelName) {

    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getSeasonNumber() {
        return seasonNumber;
    }

}
