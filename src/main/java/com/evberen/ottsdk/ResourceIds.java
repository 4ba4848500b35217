/*
 * Holds int constants that name string resources: toolbar, menu and search labels, the app name,
 * error messages, and two initialization vector entries, each given an ascending but
 * non-contiguous int.
 */
package com.evberen.ottsdk;

/**
 * Final and holding only static fields, the class is used through its constants alone; each is a
 * compile-time constant, so Java copies its value into every class that reads it, and a changed
 * value here reaches callers only after they are recompiled.
 */
public final class ResourceIds {
    /**
     * The abc_ entries label action bar, menu shortcut, search view and share controls; their
     * values rise in steps of one from here to the toolbar collapse entry.
     */
    public static final int abc_action_bar_home_description = 2131886082;
    public static final int abc_action_bar_up_description = 2131886083;
    public static final int abc_action_menu_overflow_description = 2131886084;
    public static final int abc_action_mode_done = 2131886085;
    public static final int abc_activity_chooser_view_see_all = 2131886086;
    public static final int abc_activitychooserview_choose_application = 2131886087;
    public static final int abc_capital_off = 2131886088;
    public static final int abc_capital_on = 2131886089;
    public static final int abc_menu_alt_shortcut_label = 2131886090;
    public static final int abc_menu_ctrl_shortcut_label = 2131886091;
    public static final int abc_menu_delete_shortcut_label = 2131886092;
    public static final int abc_menu_enter_shortcut_label = 2131886093;
    public static final int abc_menu_function_shortcut_label = 2131886094;
    public static final int abc_menu_meta_shortcut_label = 2131886095;
    public static final int abc_menu_shift_shortcut_label = 2131886096;
    public static final int abc_menu_space_shortcut_label = 2131886097;
    public static final int abc_menu_sym_shortcut_label = 2131886098;
    public static final int abc_prepend_shortcut_label = 2131886099;
    public static final int abc_search_hint = 2131886100;
    public static final int abc_searchview_description_clear = 2131886101;
    public static final int abc_searchview_description_query = 2131886102;
    public static final int abc_searchview_description_search = 2131886103;
    public static final int abc_searchview_description_submit = 2131886104;
    public static final int abc_searchview_description_voice = 2131886105;
    public static final int abc_shareactionprovider_share_with = 2131886106;
    public static final int abc_shareactionprovider_share_with_application = 2131886107;
    public static final int abc_toolbar_collapse_description = 2131886108;
    /**
     * Values jump after the abc_ block, so a new entry cannot be assumed to follow the previous
     * one by one.
     */
    public static final int app_name = 2131886123;
    /**
     * The error_ entries name message texts for failures such as missing connectivity, a failed
     * config fetch, session generation, invalid tokens or passwords, and timeouts.
     */
    public static final int error_checkinternet = 2131886354;
    public static final int error_config_fetch_failed = 2131886355;
    public static final int error_context = 2131886357;
    public static final int error_emailormobilerequired = 2131886362;
    public static final int error_fields_missing = 2131886367;
    public static final int error_generate_session_failed = 2131886368;
    public static final int error_initial_data_failed = 2131886370;
    public static final int error_invalidpasscode = 2131886374;
    public static final int error_invalidtoken = 2131886375;
    public static final int error_keymissing = 2131886376;
    public static final int error_no_init_url = 2131886379;
    public static final int error_nocoupon = 2131886382;
    public static final int error_nodeviceid = 2131886383;
    public static final int error_nogateway = 2131886384;
    public static final int error_nopackids = 2131886385;
    public static final int error_notsupported = 2131886387;
    public static final int error_timeout = 2131886390;
    public static final int error_unknown = 2131886391;
    public static final int error_userwatchlist = 2131886394;
    public static final int error_validpassword = 2131886397;
    public static final int error_validpath = 2131886398;
    /**
     * The frndly_ pair sits apart from the error_ block but likewise names error messages, one of
     * them for a country restriction.
     */
    public static final int frndly_country_restriction_error = 2131886476;
    public static final int frndly_error_initial_data_failed = 2131886477;
    /**
     * Live and test variants of the initialization vector are kept as two separate resources with
     * adjacent values.
     */
    public static final int initialization_vector_live = 2131886513;
    public static final int initialization_vector_test = 2131886514;
    /**
     * search_menu_title and the notification overflow entry close the list with its highest
     * values.
     */
    public static final int search_menu_title = 2131886760;
    public static final int status_bar_notification_info_overflow = 2131886811;
}
