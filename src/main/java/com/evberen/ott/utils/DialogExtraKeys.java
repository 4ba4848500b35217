/*
 * Collects the string keys used to pass dialog arguments, plus marker values such as
 * notRequiredValue, which CastHelper compares against a license URL. All fields are public, static
 * and not final, so any code can reassign them for the whole process; dialogFlag is a boxed
 * Boolean starting at false.
 */
package com.evberen.ott.utils;

public class DialogExtraKeys {
    public static String notRequiredValue = "not_required";
    public static String myRecordingsValue = "my_recordings";
    public static String RECORD_EXTRA = "dialog_record_extra";
    public static String dialogTypeKey = "dialog_type";
    public static String dialogTitleKey = "dialog_title";
    public static String dialogSubtitleKey = "dialog_subtitle";
    public static String dialogSubtitle1Key = "dialog_subtitle1";
    public static String dialogExpiryTagKey = "dialog_expiryTag";
    public static String dialogAvailableUntilTagKey = "dialog_availableuntilTag";
    public static String dialogCastCrewKey = "dialog_castcrew";
    public static String dialogMessageKey = "dialog_msg";
    public static String dialogImageUrlPathKey = "dialog_image_url_path";
    public static String dialogButtonLabel1Key = "dialog_button_label1";
    public static String dialogButtonLabel2Key = "dialog_button_label2";
    public static String dialogButtonLabel3Key = "dialog_button_label3";

    public static Boolean dialogFlag = false;
}
