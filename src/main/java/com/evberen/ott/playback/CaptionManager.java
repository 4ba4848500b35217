package com.evberen.ott.playback;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import java.util.ArrayList;
import java.util.List;

/**
 * Track choices of one player, made through its DefaultTrackSelector: captions (the side-loaded
 * caption tracks PlayerFragment merges into the source), the audio-description track and the
 * video quality picker. One is made per player, with that player's track selector.
 */
public class CaptionManager {

    private final DefaultTrackSelector trackSelector;

    public CaptionManager(DefaultTrackSelector trackSelector) {
        this.trackSelector = trackSelector;
    }

    /**
     * Turns captions on: the text renderer is enabled and its default-flagged track plays. Returns
     * false, changing nothing, when the stream has no caption track.
     */
    public boolean enableCaptions(DefaultTrackSelector selector) {
        return enableSubtitles(selector);
    }

    public void disableCaptions() {
        disableSubtitles();
    }

    /**
     * Same as enableCaptions: returns whether a caption track could be turned on.
     */
    public boolean enableSubtitles(DefaultTrackSelector selector) {
        MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        if (info == null) {
            return false;
        }
        DefaultTrackSelector.ParametersBuilder builder = selector.buildUponParameters();
        boolean found = false;
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) == C.TRACK_TYPE_TEXT && info.getTrackGroups(renderer).length > 0) {
                builder.setRendererDisabled(renderer, false).clearSelectionOverrides(renderer);
                found = true;
            }
        }
        if (found) {
            selector.setParameters(builder);
        }
        return found;
    }

    /**
     * Disables every text renderer, so no caption track plays.
     */
    public void disableSubtitles() {
        MappingTrackSelector.MappedTrackInfo info = trackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            return;
        }
        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) == C.TRACK_TYPE_TEXT) {
                builder.setRendererDisabled(renderer, true);
            }
        }
        trackSelector.setParameters(builder);
    }

    /**
     * Selects the first audio track marked as describing the video. Returns false, changing
     * nothing, when the stream has none.
     */
    public boolean enableAudioDescription(DefaultTrackSelector selector) {
        MappingTrackSelector.MappedTrackInfo info = selector.getCurrentMappedTrackInfo();
        if (info == null) {
            return false;
        }
        for (int renderer = 0; renderer < info.getRendererCount(); renderer++) {
            if (info.getRendererType(renderer) != C.TRACK_TYPE_AUDIO) {
                continue;
            }
            TrackGroupArray groups = info.getTrackGroups(renderer);
            for (int group = 0; group < groups.length; group++) {
                TrackGroup trackGroup = groups.get(group);
                for (int track = 0; track < trackGroup.length; track++) {
                    if ((trackGroup.getFormat(track).roleFlags & C.ROLE_FLAG_DESCRIBES_VIDEO) != 0) {
                        selector.setParameters(selector.buildUponParameters()
                                .setSelectionOverride(renderer, groups, new DefaultTrackSelector.SelectionOverride(group, track)));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Lists the playable tracks of one renderer and plays the one picked. With allowAdaptive the
     * list starts with "Auto", which lets the player adapt again. A positive maxBitRateLevel (the
     * server's cap, in units of 1024 bit/s) leaves out tracks above it.
     */
    public void showTrackSelectionDialog(FragmentActivity activity, String title,
                                         final MappingTrackSelector.MappedTrackInfo info, final int rendererIndex,
                                         boolean allowAdaptive, int maxBitRateLevel) {
        final TrackGroupArray groups = info.getTrackGroups(rendererIndex);
        final List<int[]> choices = new ArrayList<>();
        List<String> labels = new ArrayList<>();
        if (allowAdaptive) {
            choices.add(null);
            labels.add("Auto");
        }
        DefaultTrackSelector.SelectionOverride current = trackSelector.getParameters().getSelectionOverride(rendererIndex, groups);
        int checked = allowAdaptive && current == null ? 0 : -1;
        for (int group = 0; group < groups.length; group++) {
            TrackGroup trackGroup = groups.get(group);
            for (int track = 0; track < trackGroup.length; track++) {
                Format format = trackGroup.getFormat(track);
                if (info.getTrackSupport(rendererIndex, group, track) != C.FORMAT_HANDLED
                        || (maxBitRateLevel > 0 && format.bitrate != Format.NO_VALUE && format.bitrate > maxBitRateLevel * 1024)) {
                    continue;
                }
                if (current != null && current.groupIndex == group && current.length == 1 && current.containsTrack(track)) {
                    checked = choices.size();
                }
                choices.add(new int[]{group, track});
                labels.add(format.height != Format.NO_VALUE ? format.height + "p"
                        : format.bitrate != Format.NO_VALUE ? (format.bitrate / 1024) + " kbps" : String.valueOf(labels.size() + 1));
            }
        }
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setSingleChoiceItems(labels.toArray(new CharSequence[0]), checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        int[] choice = choices.get(which);
                        DefaultTrackSelector.ParametersBuilder builder = trackSelector.buildUponParameters();
                        if (choice == null) {
                            builder.clearSelectionOverrides(rendererIndex);
                        } else {
                            builder.setSelectionOverride(rendererIndex, groups, new DefaultTrackSelector.SelectionOverride(choice[0], choice[1]));
                        }
                        trackSelector.setParameters(builder);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
