/*
 * Carries one content item's catalogue metadata, artwork and playback links, price fields and
 * tags, plus a second block of action-button texts and targets for a bottom template. Each value
 * is a String that setters store and getters return unchanged: nothing is parsed, validated or
 * derived, so a year, duration or price keeps whatever form the caller gave it. Every field starts
 * as null except tags, which starts as an empty list and grows only through addTag. The object is
 * mutable and nothing here guards concurrent access, so it should be fully filled before other
 * threads read it.
 */
package com.evberen.ott.models;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads never fail on unset data; they just return null, so each caller must supply its own
 * fallback text or skip the field.
 */
public class ContentDetails {

    /**
     * contentId is the only identifier here, but equals and hashCode are not overridden, so two
     * instances with the same id still compare by identity.
     */
    private String contentId=null;
    /**
     * title and description are free text; an empty string and null stay different states, since
     * nothing here maps one to the other.
     */
    private String title=null;
    private String description=null;
    private String genre=null;
    /**
     * Year and duration are text, so any ordering on them is lexical unless parsed first: "10"
     * sorts before "9" because '1' precedes '9'.
     */
    private String releaseYear=null;
    private String duration=null;
    /**
     * rating and ageRating are separate fields with separate setters; storing one never fills the
     * other.
     */
    private String rating=null;
    private String language=null;
    private String director=null;
    /**
     * cast holds one string, not a list, so any splitting into names is left to the reader.
     */
    private String cast=null;
    private String country=null;
    private String category=null;
    /**
     * The image and trailer links are stored exactly as set; no base URL is prefixed here, so a
     * relative path stays relative.
     */
    private String thumbnailUrl=null;
    private String posterUrl=null;
    private String bannerUrl=null;
    private String trailerUrl=null;
    private String ageRating=null;
    private String subtitleUrl=null;
    /**
     * streamUrl and drmLicenseUrl are independent fields; setting a stream neither clears nor
     * checks a licence link left from earlier use of the same object.
     */
    private String streamUrl=null;
    private String drmLicenseUrl=null;
    private String quality=null;
    /**
     * seasonNumber is text like the year, so "2" and "02" are different values.
     */
    private String seasonNumber=null;
    private String seriesId=null;
    private String channelName=null;
    /**
     * Dates are plain strings with no format enforced, so comparing two of them only works if both
     * use one fixed, zero-padded layout.
     */
    private String publishDate=null;
    private String expiryDate=null;
    /**
     * All price fields are strings: "4.99" stays text, so any sum or comparison needs the caller
     * to parse it and choose a currency.
     */
    private String rentalPrice=null;
    private String priceLabel=null;
    /**
     * sku and offerId are stored independently of price; nothing ties a price to the offer it came
     * from.
     */
    private String sku=null;
    private String price=null;
    private String offerId=null;
    /**
     * Initialized eagerly so getTags never returns null and addTag can append without a null
     * check.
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

    /**
     * Trim is used only for the emptiness test; the tag is stored untrimmed, and the duplicate
     * test uses equals, so it is case- and space-sensitive. Example: "Drama", then "Drama" again,
     * then "drama", then "  " leaves [Drama, drama], and " Drama" would become a third entry. A
     * null tag throws NullPointerException at trim. The contains scan is linear, so adding n tags
     * costs about n squared comparisons.
     */
    public void addTag(String tag){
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
     * Returns the internal list itself, not a copy, as a raw List: changes made by the caller
     * bypass addTag's blank and duplicate checks, and elements come back typed as Object.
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

    public void ignoreRentalPrice(String rentalPrice) {

    }

    public String getChannelName() {
        return channelName;
    }

    public void ignorePriceLabel(String priceLabel) {

    }

    public void ignoreAvailability(String availability) {

    }

    public void ignoreCredits(String credits) {

    }

    public void ignoreStreamUrl(String streamUrl) {

    }

    public void ignoreBannerUrl(String bannerUrl) {

    }

    public void ignoreDirector(String director) {

    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public void ignoreContentId(String contentId) {

    }

    public void ignorePublishDate(String publishDate) {

    }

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

    /*
     * Bottom-template texts and targets, filled by FragmentNavigator.buildBottomTemplate from the
     * template's button and content elements and read by BottomTemplateCallback. The "Text"
     * setters pair with the "Label" getters. No template element sets upgradeLabel, cancelLabel,
     * descriptionUpgrade or descriptionSubscribe, so those stay null and callers use their
     * fallbacks.
     */
    private String templateCode;
    /**
     * Like the metadata fields these start null, though without an explicit initializer; Java's
     * default for an object field is the same null.
     */
    private String watchNowText;
    private String watchLiveText;
    private String recordText;
    /**
     * A button's text and target are set by separate calls, so either may be null while the other
     * is set.
     */
    private String recordTarget;
    private String favoriteUpgradeText;
    private String favoriteUpgradeTarget;
    private String stopRecordText;
    private String stopRecordTarget;
    private String recordUpgradeText;
    private String recordUpgradeTarget;
    private String deleteRecordText;
    private String deleteRecordTarget;
    /**
     * The favourites fields use the British spelling while favoriteUpgradeText and its target use
     * the American one; method names follow their field.
     */
    private String removeFromFavouritesText;
    private String removeFromFavouritesTarget;
    /**
     * expiryText and expiryTarget are exposed through getters named for extending expiry, not
     * through getExpiry names.
     */
    private String expiryText;
    private String expiryTarget;
    private String addToFavouritesText;
    private String addToFavouritesTarget;
    private String removeText;
    private String addonSubscribeText;
    private String subscribeText;
    private String signInText;
    private String signInTarget;
    private String watchLatestEpisodeText;
    private String watchLatestEpisodeTarget;
    private String browseEpisodesText;
    private String browseEpisodesTarget;
    private String startOverText;
    private String startOverTarget;
    /**
     * The past and live start-over texts are kept apart from startOverText and are read back
     * through getters spelled Startover.
     */
    private String startOverPastText;
    private String startOverLiveText;
    private String resumeText;
    private String expiresTodayText;
    private String availableSoonText;
    private String streamNotAvailableText;
    private String availableRecordText;
    private String availableText;
    private String upgradeLabel;
    private String cancelLabel;
    private String descriptionUpgrade;
    private String descriptionSubscribe;

    public void setTemplateCode(String templateCode) {
        this.templateCode = templateCode;
    }

    /**
     * Overwrites any earlier text; passing null puts the field back in its unset state.
     */
    public void setWatchNowText(String watchNowText) {
        this.watchNowText = watchNowText;
    }

    public String getWatchNowLabel() {
        return watchNowText;
    }

    public void setWatchLiveText(String watchLiveText) {
        this.watchLiveText = watchLiveText;
    }

    public String getWatchLiveLabel() {
        return watchLiveText;
    }

    public void setRecordText(String recordText) {
        this.recordText = recordText;
    }

    public String getRecordLabel() {
        return recordText;
    }

    public void setRecordTarget(String recordTarget) {
        this.recordTarget = recordTarget;
    }

    public String getRecordTarget() {
        return recordTarget;
    }

    public void setFavoriteUpgradeText(String favoriteUpgradeText) {
        this.favoriteUpgradeText = favoriteUpgradeText;
    }

    public void setFavoriteUpgradeTarget(String favoriteUpgradeTarget) {
        this.favoriteUpgradeTarget = favoriteUpgradeTarget;
    }

    public String getFavoriteUpgradeTarget() {
        return favoriteUpgradeTarget;
    }

    public void setStopRecordText(String stopRecordText) {
        this.stopRecordText = stopRecordText;
    }

    public String getStopRecordLabel() {
        return stopRecordText;
    }

    public void setStopRecordTarget(String stopRecordTarget) {
        this.stopRecordTarget = stopRecordTarget;
    }

    public String getStopRecordTarget() {
        return stopRecordTarget;
    }

    public void setRecordUpgradeText(String recordUpgradeText) {
        this.recordUpgradeText = recordUpgradeText;
    }

    public String getRecordUpgradeLabel() {
        return recordUpgradeText;
    }

    public void setRecordUpgradeTarget(String recordUpgradeTarget) {
        this.recordUpgradeTarget = recordUpgradeTarget;
    }

    public String getRecordUpgradeTarget() {
        return recordUpgradeTarget;
    }

    public void setDeleteRecordText(String deleteRecordText) {
        this.deleteRecordText = deleteRecordText;
    }

    public String getDeleteRecordLabel() {
        return deleteRecordText;
    }

    public void setDeleteRecordTarget(String deleteRecordTarget) {
        this.deleteRecordTarget = deleteRecordTarget;
    }

    public String getDeleteRecordTarget() {
        return deleteRecordTarget;
    }

    public void setRemoveFromFavouritesText(String removeFromFavouritesText) {
        this.removeFromFavouritesText = removeFromFavouritesText;
    }

    public String getRemoveFromFavouritesLabel() {
        return removeFromFavouritesText;
    }

    public void setRemoveFromFavouritesTarget(String removeFromFavouritesTarget) {
        this.removeFromFavouritesTarget = removeFromFavouritesTarget;
    }

    public void setExpiryText(String expiryText) {
        this.expiryText = expiryText;
    }

    /**
     * Reads expiryText, the field setExpiryText writes; there is no getExpiryText.
     */
    public String getExtendExpiryLabel() {
        return expiryText;
    }

    public void setExpiryTarget(String expiryTarget) {
        this.expiryTarget = expiryTarget;
    }

    public String getExtendExpiryTarget() {
        return expiryTarget;
    }

    public void setAddToFavouritesText(String addToFavouritesText) {
        this.addToFavouritesText = addToFavouritesText;
    }

    public String getAddToFavouritesLabel() {
        return addToFavouritesText;
    }

    public void setAddToFavouritesTarget(String addToFavouritesTarget) {
        this.addToFavouritesTarget = addToFavouritesTarget;
    }

    public void setRemoveText(String removeText) {
        this.removeText = removeText;
    }

    public String getRemoveLabel() {
        return removeText;
    }

    public void setAddonSubscribeText(String addonSubscribeText) {
        this.addonSubscribeText = addonSubscribeText;
    }

    public String getAddonSubscribeLabel() {
        return addonSubscribeText;
    }

    public void setSubscribeText(String subscribeText) {
        this.subscribeText = subscribeText;
    }

    public String getSubscribeLabel() {
        return subscribeText;
    }

    public void setSignInText(String signInText) {
        this.signInText = signInText;
    }

    public void setSignInTarget(String signInTarget) {
        this.signInTarget = signInTarget;
    }

    public void setWatchLatestEpisodeText(String watchLatestEpisodeText) {
        this.watchLatestEpisodeText = watchLatestEpisodeText;
    }

    public String getWatchLatestEpisodeLabel() {
        return watchLatestEpisodeText;
    }

    public void setWatchLatestEpisodeTarget(String watchLatestEpisodeTarget) {
        this.watchLatestEpisodeTarget = watchLatestEpisodeTarget;
    }

    public void setBrowseEpisodesText(String browseEpisodesText) {
        this.browseEpisodesText = browseEpisodesText;
    }

    public void setBrowseEpisodesTarget(String browseEpisodesTarget) {
        this.browseEpisodesTarget = browseEpisodesTarget;
    }

    public void setStartOverText(String startOverText) {
        this.startOverText = startOverText;
    }

    public void setStartOverTarget(String startOverTarget) {
        this.startOverTarget = startOverTarget;
    }

    public void setStartOverPastText(String startOverPastText) {
        this.startOverPastText = startOverPastText;
    }

    /**
     * Reads startOverPastText; the getter spells Startover with a lower-case o, unlike the setter.
     */
    public String getStartoverPastLabel() {
        return startOverPastText;
    }

    public void setStartOverLiveText(String startOverLiveText) {
        this.startOverLiveText = startOverLiveText;
    }

    /**
     * Same spelling difference for the live variant: setStartOverLiveText writes,
     * getStartoverLiveLabel reads.
     */
    public String getStartoverLiveLabel() {
        return startOverLiveText;
    }

    public void setResumeText(String resumeText) {
        this.resumeText = resumeText;
    }

    public String getResumeLabel() {
        return resumeText;
    }

    public void setExpiresTodayText(String expiresTodayText) {
        this.expiresTodayText = expiresTodayText;
    }

    /**
     * Unlike its neighbours this getter has no Label suffix, yet it returns the same kind of
     * display text, set by setExpiresTodayText.
     */
    public String getExpiresToday() {
        return expiresTodayText;
    }

    public void setAvailableSoonText(String availableSoonText) {
        this.availableSoonText = availableSoonText;
    }

    public String getAvailableSoonLabel() {
        return availableSoonText;
    }

    public void setStreamNotAvailableText(String streamNotAvailableText) {
        this.streamNotAvailableText = streamNotAvailableText;
    }

    public String getStreamNotAvailableLabel() {
        return streamNotAvailableText;
    }

    public void setAvailableRecordText(String availableRecordText) {
        this.availableRecordText = availableRecordText;
    }

    /**
     * Returns availableRecordText, written by setAvailableRecordText; the getter name adds the
     * word Soon.
     */
    public String getAvailableSoonRecordLabel() {
        return availableRecordText;
    }

    public void setAvailableText(String availableText) {
        this.availableText = availableText;
    }

    /**
     * Returns availableText from setAvailableText; despite the name it is not the value behind
     * getAvailableSoonLabel, which reads availableSoonText.
     */
    public String getAvailableSoonValue() {
        return availableText;
    }

    public String getUpgradeLabel() {
        return upgradeLabel;
    }

    public String getCancelLabel() {
        return cancelLabel;
    }

    public String getDescriptionUpgrade() {
        return descriptionUpgrade;
    }

    public String getDescriptionSubscribe() {
        return descriptionSubscribe;
    }
}
