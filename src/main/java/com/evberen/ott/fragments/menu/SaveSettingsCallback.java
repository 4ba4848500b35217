/*
 * Receives the result of the settings save request. On success it requests a fresh user profile
 * through UserRefreshCallback, passing itself so the fragment and close flag travel along. On
 * failure it hides progress and unblocks touches, leaving the screen open.
 */
package com.evberen.ott.fragments.menu;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ottsdk.network.callback.UserService;

class SaveSettingsCallback implements UserService.Callback2<String> {
     final QualitySettingsFragment fragment;
     final boolean closeAfter;
    SaveSettingsCallback(QualitySettingsFragment fragment, boolean closeAfter){
        this.fragment = fragment;
        this.closeAfter = closeAfter;
    }
    @Override
    public void onSuccess(String s) {
        // A fragment that has lost its activity skips the profile refresh entirely.
        if (fragment.getActivity() == null) return;
        com.evberen.ottsdk.OttSdk.getInstance().getServiceManager().getUserProfile(new UserRefreshCallback(this));
    }
    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        if(fragment.getActivity() == null) return;
        fragment.setProgressVisible(false);
        if(fragment.getActivity() != null && fragment.getActivity() instanceof LoadScreenActivity )
            ((LoadScreenActivity)fragment.getActivity()).setTouchBlocked(false);
    }
}
