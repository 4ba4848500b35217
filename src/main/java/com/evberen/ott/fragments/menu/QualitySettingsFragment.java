/*
 * Lets the user pick one option from a radio list and saves it to the user profile, in one of two
 * modes chosen by the screenType argument: video quality or TV guide sort order. onAttach reads
 * the current code from the session user. onCreateView loads the matching option list from the
 * session store and marks the row whose code matches, and row taps move the selection. OK saves
 * through createOrder, after which SaveSettingsCallback and UserRefreshCallback refresh the user,
 * hide progress, unblock touches and, when asked, close the screen.
 */
package com.evberen.ott.fragments.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.frndlytv.R;
import com.evberen.ott.activity.LoadScreenActivity;
import com.evberen.ott.enums.ScreenType;
import com.evberen.ott.fragments.SubscriptionStateFragment;
import com.evberen.ott.utils.BundleKeys;
import com.evberen.ottsdk.OttSdk;
import com.evberen.ottsdk.model.User;
import com.evberen.ottsdk.model.user.GuideDisplaySettings;
import com.evberen.ottsdk.model.user.VideoQualitySetting;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QualitySettingsFragment extends SubscriptionStateFragment {

    private RecyclerView recyclerView;
    private QualityAdapter qualityAdapter;
    /**
     * Row shown as chosen; it stays -1 when the stored code matches no option, and then no row is
     * checked.
     */
    private int selectedIndex = -1;
    /**
     * Code sent on save. It starts as the user's stored value and follows selectedIndex only when
     * the selected row is bound.
     */
    private String selectedCode = "";

    private List<VideoQualitySetting> videoQualities;
    private List<GuideDisplaySettings.GuideDisplayOptions> guideOptions;
    /**
     * Replaced with the refreshed profile by UserRefreshCallback after a successful save.
     */
    User user;
    private Button okButton;
    private Button cancelButton;
    private Bundle arguments;
    private ScreenType screenType;
    /**
     * True only for ScreenType.VIDEO_QUALITY; it decides which list, JSON key, buttons and title
     * are used.
     */
    private boolean isVideoQuality = false;
    GuideDisplaySettings guideSettings;

    /**
     * Sends only the one attribute for the current mode: videoQuality in video mode,
     * tvGuideSortOrder otherwise. Touches stay blocked until a callback unblocks them. isForClose
     * is carried into SaveSettingsCallback to decide whether the screen closes after the profile
     * refresh.
     */
    private void saveSettings(boolean isForClose) {
        JSONObject jsonObject = new JSONObject();
        try {
            if(isVideoQuality)
                jsonObject.put("videoQuality", selectedCode);
            else
                jsonObject.put("tvGuideSortOrder", selectedCode);
            setProgressVisible(true);
            if(getActivity() != null && getActivity() instanceof LoadScreenActivity )
                ((LoadScreenActivity)getActivity()).setTouchBlocked(true);
            OttSdk.getInstance().getServiceManager().createOrder(jsonObject, new SaveSettingsCallback(this, isForClose));
        } catch (JSONException e) {
            // If the JSON cannot be built, no request is sent, so touches are unblocked here.
            e.printStackTrace();
            if(getActivity() != null && getActivity() instanceof LoadScreenActivity )
                ((LoadScreenActivity)getActivity()).setTouchBlocked(false);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        arguments = getArguments();
        screenType = null;
        if(arguments.containsKey(BundleKeys.screenType))
            screenType = (ScreenType)arguments.get(BundleKeys.screenType);
        isVideoQuality = (( screenType != null ) && ( screenType == ScreenType.VIDEO_QUALITY));
        user = OttSdk.getInstance().getSessionStore().getUser();
        selectedCode = isVideoQuality? user.getAttributes().getVideoQuality() : user.getAttributes().getTvGuideSortOrder();
        // An empty stored value is replaced by the default and saved right away
        if(selectedCode != null && selectedCode.trim().isEmpty()) {
            selectedCode = isVideoQuality? "HD" : "Default";
            // Passing false keeps the screen open after this automatic save of the default.
            saveSettings(false);
        }else if(selectedCode == null) {
            selectedCode = "";
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_quality, container, false);
        bindViews(view);

        recyclerView = view.findViewById(R.id.video_quality_recyclerview);
        okButton = view.findViewById(R.id.ok_button);
        cancelButton = view.findViewById(R.id.cancel_button);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        qualityAdapter = new QualityAdapter();

        // Matching ignores case and stops at the first match; for example, a stored "hd" against
        // codes SD and HD gives selectedIndex 1.
        if(isVideoQuality) {

            videoQualities = OttSdk.getInstance().getSessionStore().getVideoQualitySettings2();
            int size = videoQualities != null ? videoQualities.size() : 0;
            if(videoQualities != null && videoQualities.size()>0) {
                for(int i = 0; i< size; i++) {
                    if(selectedCode .equalsIgnoreCase((videoQualities.get(i).getCode()))) {
                        selectedIndex = i;
                        break;
                    }
                }
            }
            // Video mode offers only the OK button.
            cancelButton.setVisibility(View.GONE);
        }else {
            guideSettings = OttSdk.getInstance().getSessionStore().getGuideDisplaySettings2();
            guideOptions =  guideSettings != null ? guideSettings.getOptions() : null;
            if(guideOptions != null) {
                int size = guideOptions.size();
                if( size > 0) {
                    for (int i = 0; i < size; i++) {
                        if (selectedCode.equalsIgnoreCase(guideOptions.get(i).getCode())) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    // Button titles come from the guide settings when non-blank, otherwise Confirm
                    // and Cancel. They, and the visible cancel button, are set only when at least
                    // one guide option exists.
                    String confirmButtonTitle = (guideSettings != null && guideSettings.getConfirmButtonTitle() != null && guideSettings.getConfirmButtonTitle().trim().length() > 0) ? guideSettings.getConfirmButtonTitle() : "Confirm";
                    String cancelButtonTitle =  (guideSettings != null && guideSettings.getCancelButtonTitle() != null && guideSettings.getCancelButtonTitle().trim().length() > 0) ? guideSettings.getCancelButtonTitle() : "Cancel";
                    okButton.setText(confirmButtonTitle);
                    cancelButton.setText(cancelButtonTitle);
                    cancelButton.setVisibility(View.VISIBLE);
                }
            }
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveSettings(true);
            }
        });
        // Cancel leaves through the activity's back handling without saving anything.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        recyclerView.setAdapter(qualityAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(isVideoQuality)
            ((LoadScreenActivity) getActivity()).setTitleWithHomeUp(getResources().getString(R.string.video_quality));
        else
            ((LoadScreenActivity) getActivity()).setTitleWithHomeUp( (guideSettings != null && guideSettings.getMainTitle() != null && guideSettings.getMainTitle().trim().length() > 0) ? guideSettings.getMainTitle() : getResources().getString(R.string.guide_display) );
    }
    /**
     * Reads whichever list the mode selects directly from the fragment's fields and holds no data
     * of its own.
     */
    private class QualityAdapter extends RecyclerView.Adapter<QualityAdapter.QualityViewHolder> {

        @NonNull
        @Override
        public QualityViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.video_quality_item, parent, false);
            // Rows take no focus, so selection changes only through the click listener set in the
            // view holder.
            view.setFocusableInTouchMode(false);
            view.setFocusable(false);
            return new QualityViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull QualityViewHolder holder, int position) {
            if(isVideoQuality) {
                holder.title.setText(videoQualities.get(position).getDisplayTitle() + " ");
                holder.subTitle.setText(videoQualities.get(position).getDisplaySubTitle());
                holder.description.setText(videoQualities.get(position).getDisplayMessage());
            }else {
                holder.title.setText(guideOptions.get(position).getDisplayTitle() + " ");
                holder.subTitle.setText(guideOptions.get(position).getDisplaySubTitle());
                holder.description.setText(guideOptions.get(position).getDisplayMessage());
            }
            holder.title.setTypeface(holder.title.getTypeface(), Typeface.BOLD_ITALIC);
            // Binding the selected row is what copies its code into selectedCode, so a tap changes
            // the value to be saved only after the resulting rebind. For example, tapping row 2
            // sets selectedIndex to 2, notifyDataSetChanged rebinds, and row 2's code becomes
            // selectedCode.
            if (selectedIndex == position) {
                selectedCode = isVideoQuality ? videoQualities.get(selectedIndex).getCode() : guideOptions.get(selectedIndex).getCode();
                holder.radioImage.setImageResource(R.drawable.ic_checked_radio);
            } else {
                holder.radioImage.setImageResource(R.drawable.ic_check_img);
            }
        }

        @Override
        public int getItemCount() {
            if( isVideoQuality && videoQualities != null)
                return videoQualities.size();
            if( guideOptions == null) {
                return 0;
            }
            return guideOptions.size();
        }

        class QualityViewHolder extends RecyclerView.ViewHolder {

            private TextView title;
            private TextView subTitle;
            private TextView description;
            private ImageView radioImage;

            public QualityViewHolder(@NonNull View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.title);
                subTitle = itemView.findViewById(R.id.subTitle);
                description = itemView.findViewById(R.id.description);
                radioImage = itemView.findViewById(R.id.radio_image);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap rebinds every row, which moves the checked icon and updates
                        // selectedCode.
                        int position = getAdapterPosition();
                        selectedIndex = position;
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }
}
