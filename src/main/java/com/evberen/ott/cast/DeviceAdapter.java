package com.evberen.ott.cast;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.DiscoveryManager;
import com.connectsdk.discovery.DiscoveryManagerListener;
import com.connectsdk.service.command.ServiceCommandError;

/**
 * The list of the cast-device picker (CastDevicesDialog): each compatible device CastManager knows,
 * by name with its service below, kept current as discovery reports devices coming and going until
 * release().
 */
public class DeviceAdapter extends ArrayAdapter<ConnectableDevice> implements DiscoveryManagerListener {

    private final CastManager castManager;

    public DeviceAdapter(FragmentActivity activity) {
        super(activity, android.R.layout.simple_list_item_2, android.R.id.text1);
        castManager = CastManager.getInstance(activity);
        addAll(castManager.getCompatibleDevices().values());
        castManager.addDiscoveryListener(this);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ConnectableDevice device = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(device.getFriendlyName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(device.getConnectedServiceNames());
        return view;
    }

    /** Stops following discovery; called when the picker goes away. */
    public void release() {
        castManager.removeDiscoveryListener(this);
    }

    @Override
    public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
        if (getPosition(device) < 0) add(device);
    }

    @Override
    public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
        notifyDataSetChanged();
    }

    @Override
    public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
        remove(device);
    }

    @Override
    public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
        // The list keeps the devices already found.
    }
}
