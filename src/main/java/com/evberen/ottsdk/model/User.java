/*
 * Holds one user record read from JSON by Gson, with five inner classes for the nested attributes,
 * clevertap, partnerDetails, profileParentalDetails and packages objects. Each field's
 * @SerializedName gives the exact JSON key Gson reads and writes, and @Expose keeps the field when
 * Gson is built to exclude unannotated fields. The class does no validation, conversion or
 * derivation: setters replace a field and getters hand it back unchanged, so data moves only from
 * the parser or callers into the fields and out again. Numbers and flags use wrapper types, so any
 * key absent from the JSON leaves null.
 */
package com.evberen.ottsdk.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * No constructor is declared, so the implicit no-argument one is the only one. Values arrive
 * through Gson's reflection on the fields or through the setters below, and nothing enforces that
 * any field is set.
 */
public class User {

    /**
     * Integer rather than int, so an absent key stays null. A caller that unboxes it, for example
     * in a switch or in a comparison with an int, throws NullPointerException when the server
     * omits the key.
     */
    @SerializedName("actionCode")
    @Expose
    private Integer actionCode;
    /**
     * Kept as one raw String, as are languages and subscribedNetworks. Any splitting into separate
     * values is left to callers, because nothing in this class parses it.
     */
    @SerializedName("allNetworks")
    @Expose
    private String allNetworks;
    @SerializedName("attributes")
    @Expose
    private Attributes attributes;
    @SerializedName("authToken")
    @Expose
    private String authToken;
    @SerializedName("clevertap")
    @Expose
    private Clevertap clevertap;
    /**
     * Long, like dishUserId, dob and externalUserId, so values past the int range fit, and a
     * missing key reads as null rather than 0.
     */
    @SerializedName("credits")
    @Expose
    private Long credits;
    @SerializedName("dishUserId")
    @Expose
    private Long dishUserId;
    /**
     * A numeric value here, while Attributes keeps its own date_of_birth as a String under a
     * different key. This class never copies one into the other, so the two can disagree.
     */
    @SerializedName("dob")
    @Expose
    private Long dob;
    @SerializedName("email")
    @Expose
    private String email;
    /**
     * Backs two accessor pairs, getEmailVerified/setEmailVerified and
     * getIsEmailVerified/setIsEmailVerified. A write through either setter is seen by both
     * getters, and whichever setter runs last wins.
     */
    @SerializedName("isEmailVerified")
    @Expose
    private Boolean isEmailVerified;
    @SerializedName("externalUserId")
    @Expose
    private Long externalUserId;
    @SerializedName("firstName")
    @Expose
    private String firstName;
    @SerializedName("isFreetrialAvailed")
    @Expose
    private Boolean isFreetrialAvailed;
    @SerializedName("gender")
    @Expose
    private String gender;
    /**
     * Shared in the same way by getPhoneNumberVerified/setPhoneNumberVerified and
     * getIsPhoneNumberVerified/setIsPhoneNumberVerified.
     */
    @SerializedName("isPhoneNumberVerified")
    @Expose
    private Boolean isPhoneNumberVerified;
    @SerializedName("languages")
    @Expose
    private String languages;
    @SerializedName("lastName")
    @Expose
    private String lastName;
    @SerializedName("loginMode")
    @Expose
    private Integer loginMode;
    @SerializedName("message")
    @Expose
    private String message;
    /**
     * Parsed from its own key, independently of firstName and lastName. Nothing here builds it
     * from them or keeps the three consistent.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("partnerDetails")
    @Expose
    private PartnerDetails partnerDetails;
    /**
     * Explicitly null, so when the JSON has no packages key getPackages returns null, not an empty
     * list. Callers must null-check before iterating.
     */
    @SerializedName("packages")
    @Expose
    private List<UserPackage> packages = null;
    @SerializedName("phoneNumber")
    @Expose
    private String phoneNumber;
    /**
     * Each ProfileParentalDetails entry carries its own profileId as well. Matching this value to
     * an entry in profileParentalDetails is left to callers, because the class holds no link
     * between them.
     */
    @SerializedName("profileId")
    @Expose
    private Integer profileId;
    /**
     * Also starts as null, so a missing profileParentalDetails key gives null from the getter
     * rather than an empty list.
     */
    @SerializedName("profileParentalDetails")
    @Expose
    private List<ProfileParentalDetails> profileParentalDetails = null;
    @SerializedName("status")
    @Expose
    private Integer status;
    @SerializedName("subscribedNetworks")
    @Expose
    private String subscribedNetworks;
    @SerializedName("swagToken")
    @Expose
    private String swagToken;
    @SerializedName("userCategory")
    @Expose
    private Integer userCategory;
    @SerializedName("userId")
    @Expose
    private Integer userId;

    /**
     * Getters return stored values as they are, with no defaults. For any wrapper-typed field,
     * null means the key was absent or was explicitly set to null.
     */
    public Integer getActionCode() {
        return actionCode;
    }

    public String getAllNetworks() {
        return allNetworks;
    }

    public Attributes getAttributes() {
        return attributes;
    }

    public String getAuthToken() {
        return authToken;
    }

    public Clevertap getClevertap() {
        return clevertap;
    }

    public Long getCredits() {
        return credits;
    }

    public Long getDishUserId() {
        return dishUserId;
    }

    public Long getDob() {
        return dob;
    }

    public String getEmail() {
        return email;
    }

    /**
     * Reads the same field as getIsEmailVerified. The result can be null, so assigning it to a
     * boolean needs a null check first.
     */
    public Boolean getEmailVerified() {
        return isEmailVerified;
    }

    public Long getExternalUserId() {
        return externalUserId;
    }

    public String getFirstName() {
        return firstName;
    }

    /**
     * Returns the value of the isFreetrialAvailed key. Null when the key is absent, which is
     * neither true nor false, so Boolean.TRUE.equals is the null-tolerant test.
     */
    public Boolean getFreetrialAvailed() {
        return isFreetrialAvailed;
    }

    public String getGender() {
        return gender;
    }

    public Boolean getIsEmailVerified() {
        return isEmailVerified;
    }

    public Boolean getIsPhoneNumberVerified() {
        return isPhoneNumberVerified;
    }

    public String getLanguages() {
        return languages;
    }

    public String getLastName() {
        return lastName;
    }

    public Integer getLoginMode() {
        return loginMode;
    }

    public String getMessage() {
        return message;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the held list reference itself, so adding to or removing from the returned list
     * changes this user's packages directly.
     */
    public List<UserPackage> getPackages() {
        return packages;
    }

    public PartnerDetails getPartnerDetails() {
        return partnerDetails;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Same field as getIsPhoneNumberVerified. Both return identical values at all times.
     */
    public Boolean getPhoneNumberVerified() {
        return isPhoneNumberVerified;
    }

    public Integer getProfileId() {
        return profileId;
    }

    /**
     * Returns the held list itself, as getPackages does. It may be null when the key was missing.
     */
    public List<ProfileParentalDetails> getProfileParentalDetails() {
        return profileParentalDetails;
    }

    public Integer getStatus() {
        return status;
    }

    public String getSubscribedNetworks() {
        return subscribedNetworks;
    }

    public String getSwagToken() {
        return swagToken;
    }

    public Integer getUserCategory() {
        return userCategory;
    }

    public Integer getUserId() {
        return userId;
    }

    /**
     * Setters store their argument without checks. Passing null is accepted and makes the matching
     * getter return null afterwards.
     */
    public void setActionCode(Integer actionCode) {
        this.actionCode = actionCode;
    }

    public void setAllNetworks(String allNetworks) {
        this.allNetworks = allNetworks;
    }

    public void setAttributes(Attributes attributes) {
        this.attributes = attributes;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setClevertap(Clevertap clevertap) {
        this.clevertap = clevertap;
    }

    public void setCredits(Long credits) {
        this.credits = credits;
    }

    public void setDishUserId(Long dishUserId) {
        this.dishUserId = dishUserId;
    }

    public void setDob(Long dob) {
        this.dob = dob;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Writes isEmailVerified, the same field setIsEmailVerified writes.
     */
    public void setEmailVerified(Boolean emailVerified) {
        isEmailVerified = emailVerified;
    }

    public void setExternalUserId(Long externalUserId) {
        this.externalUserId = externalUserId;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFreetrialAvailed(Boolean freetrialAvailed) {
        isFreetrialAvailed = freetrialAvailed;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setIsEmailVerified(Boolean isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    /**
     * Writes the field shared with setPhoneNumberVerified, so calling either one overwrites the
     * other's value.
     */
    public void setIsPhoneNumberVerified(Boolean phoneNumberVerified) {
        isPhoneNumberVerified = phoneNumberVerified;
    }

    public void setLanguages(String languages) {
        this.languages = languages;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLoginMode(Integer loginMode) {
        this.loginMode = loginMode;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the caller's list reference rather than a copy, so later edits the caller makes to
     * that list show up through getPackages.
     */
    public void setPackages(List<UserPackage> packages) {
        this.packages = packages;
    }

    public void setPartnerDetails(PartnerDetails partnerDetails) {
        this.partnerDetails = partnerDetails;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setPhoneNumberVerified(Boolean phoneNumberVerified) {
        isPhoneNumberVerified = phoneNumberVerified;
    }


    public void setProfileId(Integer profileId) {
        this.profileId = profileId;
    }

    /**
     * Stores the reference as given, so later changes to the caller's list are visible here too.
     */
    public void setProfileParentalDetails(List<ProfileParentalDetails> profileParentalDetails) {
        this.profileParentalDetails = profileParentalDetails;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public void setSubscribedNetworks(String subscribedNetworks) {
        this.subscribedNetworks = subscribedNetworks;
    }

    public void setSwagToken(String swagToken) {
        this.swagToken = swagToken;
    }

    public void setUserCategory(Integer userCategory) {
        this.userCategory = userCategory;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * Non-static inner class for the attributes object. Every value is a String, so turning grade,
     * date_of_birth or zoneId into numbers, dates or zones is left to callers.
     */
    public class Attributes {

        @SerializedName("board")
        @Expose
        private String board;
        @SerializedName("currency")
        @Expose
        private String currency;
        /**
         * The field name equals its JSON key here. selectedLangCodes and targetedExam below use
         * Java names that differ from their snake_case keys. Renaming a field is harmless to
         * parsing, but changing an annotation value breaks the mapping.
         */
        @SerializedName("date_of_birth")
        @Expose
        private String date_of_birth;
        @SerializedName("displayLanguage")
        @Expose
        private String displayLanguage;
        @SerializedName("grade")
        @Expose
        private String grade;
        @SerializedName("iit_jee_neet_application_no")
        @Expose
        private String iit_jee_neet_application_no;
        @SerializedName("lms_password")
        @Expose
        private String lms_password;
        @SerializedName("lms_user_id")
        @Expose
        private String lms_user_id;
        @SerializedName("lms_user_name")
        @Expose
        private String lms_user_name;
        /**
         * The key selected_lang_codes reaches this camel-case field only through the annotation.
         * Gson without it would look for a key named selectedLangCodes.
         */
        @SerializedName("selected_lang_codes")
        @Expose
        private String selectedLangCodes;
        /**
         * Mapped from targeted_exam, again only by the annotation value.
         */
        @SerializedName("targeted_exam")
        @Expose
        private String targetedExam;
        @SerializedName("timezone")
        @Expose
        private String timezone;
        @SerializedName("tvGuideSortOrder")
        @Expose
        private String tvGuideSortOrder;
        @SerializedName("videoQuality")
        @Expose
        private String videoQuality;
        @SerializedName("zoneId")
        @Expose
        private String zoneId;


        public String getBoard() {
            return board;
        }

        public String getCurrency() {
            return currency;
        }

        /**
         * The accessor keeps the field's underscore. Gson reads and writes fields directly, so
         * accessor names never affect the JSON.
         */
        public String getDate_of_birth() {
            return date_of_birth;
        }

        public String getDisplayLanguage() {
            return displayLanguage;
        }

        public String getGrade() {
            return grade;
        }

        public String getIit_jee_neet_application_no() {
            return iit_jee_neet_application_no;
        }

        public String getLms_password() {
            return lms_password;
        }

        public String getLms_user_id() {
            return lms_user_id;
        }

        public String getLms_user_name() {
            return lms_user_name;
        }

        public String getSelectedLangCodes() {
            return selectedLangCodes;
        }

        public String getTargetedExam() {
            return targetedExam;
        }

        public String getTimezone() {
            return timezone;
        }

        public String getTvGuideSortOrder() {
            return tvGuideSortOrder;
        }

        public String getVideoQuality() {
            return videoQuality;
        }

        public String getZoneId() {
            return zoneId;
        }

        public void setBoard(String board) {
            this.board = board;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public void setDate_of_birth(String date_of_birth) {
            this.date_of_birth = date_of_birth;
        }

        public void setDisplayLanguage(String displayLanguage) {
            this.displayLanguage = displayLanguage;
        }

        public void setGrade(String grade) {
            this.grade = grade;
        }

        public void setIit_jee_neet_application_no(String iit_jee_neet_application_no) {
            this.iit_jee_neet_application_no = iit_jee_neet_application_no;
        }

        public void setLms_password(String lms_password) {
            this.lms_password = lms_password;
        }

        public void setLms_user_id(String lms_user_id) {
            this.lms_user_id = lms_user_id;
        }

        public void setLms_user_name(String lms_user_name) {
            this.lms_user_name = lms_user_name;
        }

        public void setSelectedLangCodes(String selectedLangCodes) {
            this.selectedLangCodes = selectedLangCodes;
        }

        public void setTargetedExam(String targetedExam) {
            this.targetedExam = targetedExam;
        }

        public void setTimezone(String timezone) {
            this.timezone = timezone;
        }

        public void setTvGuideSortOrder(String tvGuideSortOrder) {
            this.tvGuideSortOrder = tvGuideSortOrder;
        }

        public void setVideoQuality(String videoQuality) {
            this.videoQuality = videoQuality;
        }

        public void setZoneId(String zoneId) {
            this.zoneId = zoneId;
        }
    }

    /**
     * Inner class of four string fields from the clevertap object. Its activeNetworks is kept
     * apart from the outer allNetworks and subscribedNetworks, and none is derived from another.
     */
    public class Clevertap {

        @SerializedName("activeNetworks")
        @Expose
        private String activeNetworks;
        @SerializedName("customerType")
        @Expose
        private String customerType;
        @SerializedName("operatorName")
        @Expose
        private String operatorName;
        @SerializedName("packageName")
        @Expose
        private String packageName;

        public String getActiveNetworks() {
            return activeNetworks;
        }

        public String getCustomerType() {
            return customerType;
        }

        public String getOperatorName() {
            return operatorName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setActiveNetworks(String activeNetworks) {
            this.activeNetworks = activeNetworks;
        }

        public void setCustomerType(String customerType) {
            this.customerType = customerType;
        }

        public void setOperatorName(String operatorName) {
            this.operatorName = operatorName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }
    }

    /**
     * Its name field maps to a JSON key called name, as User.name does. They sit in different JSON
     * objects, so they do not clash, and each holds its own value.
     */
    public class PartnerDetails {

        @SerializedName("code")
        @Expose
        private String code;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;
        @SerializedName("name")
        @Expose
        private String name;

        public String getCode() {
            return code;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * One element of the profileParentalDetails array. Each flag is a Boolean wrapper and can be
     * null when the server leaves it out, so unboxing needs a check.
     */
    public class ProfileParentalDetails {

        @SerializedName("addProfilePinEnable")
        @Expose
        private Boolean addProfilePinEnable;
        @SerializedName("imageUrl")
        @Expose
        private String imageUrl;
        /**
         * The accessors are getChildren/setChildren without the is prefix. The JSON key stays
         * isChildren because Gson follows the annotation, not the accessor name.
         */
        @SerializedName("isChildren")
        @Expose
        private Boolean isChildren;
        @SerializedName("isMasterProfile")
        @Expose
        private Boolean isMasterProfile;
        @SerializedName("isParentalControlEnabled")
        @Expose
        private Boolean isParentalControlEnabled;
        @SerializedName("isPinAvailable")
        @Expose
        private Boolean isPinAvailable;
        @SerializedName("isPinExpired")
        @Expose
        private Boolean isPinExpired;
        @SerializedName("isProfileLockActive")
        @Expose
        private Boolean isProfileLockActive;
        @SerializedName("langs")
        @Expose
        private String langs;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("profileId")
        @Expose
        private Integer profileId;
        /**
         * profileRating, profileRatingDesc, ratingDesc and ratings are four separate keys kept as
         * unparsed strings. Nothing here relates one to another.
         */
        @SerializedName("profileRating")
        @Expose
        private String profileRating;
        @SerializedName("profileRatingDesc")
        @Expose
        private String profileRatingDesc;
        @SerializedName("ratingDesc")
        @Expose
        private String ratingDesc;
        @SerializedName("ratings")
        @Expose
        private String ratings;

        public Boolean getAddProfilePinEnable() {
            return addProfilePinEnable;
        }

        public Boolean getChildren() {
            return isChildren;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getLangs() {
            return langs;
        }

        public Boolean getMasterProfile() {
            return isMasterProfile;
        }

        public String getName() {
            return name;
        }

        public Boolean getParentalControlEnabled() {
            return isParentalControlEnabled;
        }

        public Boolean getPinAvailable() {
            return isPinAvailable;
        }

        public Boolean getPinExpired() {
            return isPinExpired;
        }

        public Integer getProfileId() {
            return profileId;
        }

        public Boolean getProfileLockActive() {
            return isProfileLockActive;
        }

        public String getProfileRating() {
            return profileRating;
        }

        public String getProfileRatingDesc() {
            return profileRatingDesc;
        }

        public String getRatingDesc() {
            return ratingDesc;
        }

        public String getRatings() {
            return ratings;
        }

        public void setAddProfilePinEnable(Boolean addProfilePinEnable) {
            this.addProfilePinEnable = addProfilePinEnable;
        }

        public void setChildren(Boolean children) {
            isChildren = children;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setLangs(String langs) {
            this.langs = langs;
        }

        public void setMasterProfile(Boolean masterProfile) {
            isMasterProfile = masterProfile;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setParentalControlEnabled(Boolean parentalControlEnabled) {
            isParentalControlEnabled = parentalControlEnabled;
        }

        public void setPinAvailable(Boolean pinAvailable) {
            isPinAvailable = pinAvailable;
        }

        public void setPinExpired(Boolean pinExpired) {
            isPinExpired = pinExpired;
        }

        public void setProfileId(Integer profileId) {
            this.profileId = profileId;
        }

        public void setProfileLockActive(Boolean profileLockActive) {
            isProfileLockActive = profileLockActive;
        }

        public void setProfileRating(String profileRating) {
            this.profileRating = profileRating;
        }

        public void setProfileRatingDesc(String profileRatingDesc) {
            this.profileRatingDesc = profileRatingDesc;
        }

        public void setRatingDesc(String ratingDesc) {
            this.ratingDesc = ratingDesc;
        }

        public void setRatings(String ratings) {
            this.ratings = ratings;
        }
    }

    /**
     * One element of the packages array, with a numeric expiry, two integer ids, a name and a
     * recurrence status string.
     */
    public class UserPackage {

        /**
         * A Long, so a large numeric value fits. Its unit is not interpreted anywhere in this
         * class.
         */
        @SerializedName("expiryDate")
        @Expose
        private Long expiryDate;
        @SerializedName("id")
        @Expose
        private Integer id;
        /**
         * The JSON key mpId fills a field named masterPackId, and getMasterPackId/setMasterPackId
         * use that longer name. Only the annotation ties the two together.
         */
        @SerializedName("mpId")
        @Expose
        private Integer masterPackId;
        @SerializedName("name")
        @Expose
        private String name;
        @SerializedName("recurrenceStatus")
        @Expose
        private String recurrenceStatus;

        public Long getExpiryDate() {
            return expiryDate;
        }

        public Integer getId() {
            return id;
        }

        public Integer getMasterPackId() {
            return masterPackId;
        }

        public String getName() {
            return name;
        }

        public String getRecurrenceStatus() {
            return recurrenceStatus;
        }

        public void setExpiryDate(Long expiryDate) {
            this.expiryDate = expiryDate;
        }

        public void setId(Integer id) {
            this.id = id;
        }

        public void setMasterPackId(Integer masterPackId) {
            this.masterPackId = masterPackId;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setRecurrenceStatus(String recurrenceStatus) {
            this.recurrenceStatus = recurrenceStatus;
        }
    }
}
