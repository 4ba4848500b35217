/*
 * Finishes a settings save once the user profile reload returns. On success it stores the new user
 * on the fragment, hides progress, closes the screen through back handling when the save asked to
 * close, and unblocks touches. On failure it only hides progress and unblocks touches, keeping the
 * earlier user object.
 */
package com.evberen.ott.fragments.menu;

import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.network.callback.UserService;

class UserRefreshCallback implements UserService.Callback2<User> {
    final SaveSettingsCallback callback;

    UserRefreshCallback(SaveSettingsCallback callback){
        this.callback = callback;
    }
    @Override
    public void onSuccess(User user) {
        callback.fragment.setProgressVisible(false);
        callback.fragment.user = user;
        // Closing needs the fragment to still have an activity; otherwise only the progress and
        // user are updated.
        if (callback.fragment.getActivity() != null && callback.closeAfter)
            callback.fragment.getActivity().onBackPressed();
        if(callback.fragment.getActivity() != null && callback.fragment.getActivity() instanceof LoadScreenActivity )
            ((LoadScreenActivity)callback.fragment.getActivity()).setTouchBlocked(false);
    }
    @Override
    public void onError(com.evberen.ottsdk.model.Error error) {
        callback.fragment.setProgressVisible(false);
        if(callback.fragment.getActivity() != null && callback.fragment.getActivity() instanceof LoadScreenActivity )
            ((LoadScreenActivity)callback.fragment.getActivity()).setTouchBlocked(false);
    }
}
