/*
 * Shows the cast picker or the disconnect prompt, depending on whether CastManager already has a
 * session. A caller opens it through showDeviceDialog, and onCreateDialog then picks one of three
 * dialogs. When not connected, it lists the DeviceAdapter's devices, and tapping one asks
 * CastManager to connect. When connected to a known device, it offers a Disconnect button that
 * stops casting and then disconnects. The adapter created for the list is released when the
 * fragment is destroyed.
 */
package com.evberen.ott.cast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.connectsdk.device.ConnectableDevice;
import com.frndlytv.R;
import com.evberen.ott.utils.CustomDialog;
import com.evberen.ott.utils.LocaleUtils;

public class CastDevicesDialog extends DialogFragment {


    private DeviceAdapter deviceAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // A null dialog here means no dialog was built. The code then finishes the hosting
        // activity if it can find one and returns early; otherwise it turns dialog mode off before
        // super runs.
        if (getDialog() == null) {
            // Unwrap context wrappers to reach the hosting activity
            Context context = getContext();
            // Stops at the first FragmentActivity, or at the first context that is not a
            // LocaleUtils wrapper.
            while (context instanceof LocaleUtils && !(context instanceof FragmentActivity)) {
                context = ((LocaleUtils) context).getBaseContext();
            }
            if (context instanceof FragmentActivity) {
                ((FragmentActivity) context).finish();
                return;
            }
            setShowsDialog(false);
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The connection state decides the branch: a device list, a disconnect prompt, or the
        // default dialog.
        final CastManager castManager = CastManager.getInstance(getActivity());
        if (!castManager.isConnected()) {
            // Kept in a field so onDestroy can release it; only this branch sets it, so the field
            // stays null otherwise.
            deviceAdapter = new DeviceAdapter(getActivity());
            Dialog dialog = new CustomDialog(getActivity(), R.style.castdevicesDialog);

            dialog.setContentView(R.layout.deviceactivity);
            dialog.setTitle(R.string.select_cast);

            ListView listView = dialog.findViewById(R.id.deviceListView);
            listView.setAdapter(deviceAdapter);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // List positions map one-to-one onto adapter items, so the tapped row is the
                    // device to connect.
                    ConnectableDevice selectedDevice = deviceAdapter.getItem(position);
                    CastManager.getInstance(getActivity()).connectDevice(selectedDevice);
                    dismiss();

                }
            });
            // Looks up the platform title divider id by name at runtime and tints it with the
            // app's primary colour.
            dialog.findViewById(dialog.getContext().getResources().getIdentifier("android:id/titleDivider", null, null))
                    .setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            return dialog;
        } else if (castManager.getConnectedDevice() != null) {
            CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(getActivity());
            builder.setTitle(getString(R.string.connectedto) + " " + castManager.getConnectedDevice().getFriendlyName());
            builder.setNegativeButton("Disconnect", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Casting is stopped before the device is disconnected.
                    castManager.stopCasting();
                    castManager.disconnectDevice();
                    dismiss();
                }
            });
            return builder.create(false);


        }

        // Reached when connected but with no connected device, which falls back to
        // DialogFragment's own dialog.
        return super.onCreateDialog(savedInstanceState);

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null when the disconnect-prompt branch or the fallback dialog was used.
        if (deviceAdapter != null)
            deviceAdapter.release();

    }

    public static void showDeviceDialog(FragmentManager fm) {
        DialogFragment newFragment = new CastDevicesDialog();
        // The fixed tag identifies this fragment in the given FragmentManager.
        newFragment.show(fm, "overlay_fragment");

    }

}
