// Stand-in for the Connect SDK's DiscoveryManager (connect-sdk-android, served by no registry): it
// searches no network but reports the TVs a run or test gives it; only the members the app calls,
// plus addDevice/removeDevice.
package com.connectsdk.discovery;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.connectsdk.device.ConnectableDevice;
import com.connectsdk.discovery.provider.DiscoveryProvider;
import com.connectsdk.service.DeviceService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TVs on the network are the ones a run names in the system property {@code connectsdk.devices}
 * ({@code name=ServiceClass[:pairingKey]}, comma-separated, e.g. {@code Living Room=RokuService}; the
 * service class is one of the registered ones, by simple name) and the ones a test adds with
 * {@link #addDevice}. Once started, the compatible ones (of a registered service type, with every
 * capability of some filter) are reported to the listeners on the main thread.
 */
public class DiscoveryManager {

    public enum PairingLevel { OFF, ON }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static DiscoveryManager instance;

    private final Map<Class<? extends DeviceService>, Class<? extends DiscoveryProvider>> services = new LinkedHashMap<>();
    private final Map<String, ConnectableDevice> devices = new ConcurrentHashMap<>();
    private final List<DiscoveryManagerListener> listeners = new CopyOnWriteArrayList<>();
    private CapabilityFilter[] filters = {};
    private PairingLevel pairingLevel = PairingLevel.OFF;
    private boolean started;

    private DiscoveryManager() {
    }

    /** The stand-in needs no context; each call starts a fresh manager. */
    public static synchronized void init(Context context) {
        instance = new DiscoveryManager();
    }

    public static synchronized DiscoveryManager getInstance() {
        if (instance == null) throw new IllegalStateException("DiscoveryManager.init(context) was not called");
        return instance;
    }

    public void registerDeviceService(Class<? extends DeviceService> service, Class<? extends DiscoveryProvider> provider) {
        services.put(service, provider);
    }

    public void setPairingLevel(PairingLevel pairingLevel) {
        this.pairingLevel = pairingLevel;
    }

    public PairingLevel getPairingLevel() {
        return pairingLevel;
    }

    public void setCapabilityFilters(CapabilityFilter... filters) {
        this.filters = filters;
    }

    public void addListener(DiscoveryManagerListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DiscoveryManagerListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (started) return;
        started = true;
        for (String entry : System.getProperty("connectsdk.devices", "").split(",")) {
            if (entry.trim().isEmpty()) continue;
            ConnectableDevice device = fromProperty(entry.trim());
            if (device != null) devices.put(device.getId(), device);
        }
        for (ConnectableDevice device : devices.values()) found(device, true);
    }

    private ConnectableDevice fromProperty(String entry) {
        String[] nameAndService = entry.split("=", 2);
        String[] serviceAndKey = nameAndService.length < 2 ? new String[]{""} : nameAndService[1].trim().split(":", 2);
        for (Class<? extends DeviceService> type : services.keySet()) {
            if (!type.getSimpleName().equals(serviceAndKey[0])) continue;
            try {
                DeviceService service = type.getDeclaredConstructor().newInstance();
                if (serviceAndKey.length > 1) service.setPairingKey(serviceAndKey[1]);
                return new ConnectableDevice(nameAndService[0].trim(), service);
            } catch (ReflectiveOperationException e) {
                break;
            }
        }
        Log.w("DiscoveryManager", "connectsdk.devices: no registered service for " + entry);
        return null;
    }

    /** Stand-in hook: a TV appears on the network. */
    public void addDevice(ConnectableDevice device) {
        devices.put(device.getId(), device);
        if (started) found(device, true);
    }

    /** Stand-in hook: a TV leaves the network. */
    public void removeDevice(ConnectableDevice device) {
        if (devices.remove(device.getId()) != null && started) found(device, false);
    }

    private void found(final ConnectableDevice device, final boolean added) {
        if (!compatible(device)) return;
        MAIN.post(() -> {
            for (DiscoveryManagerListener listener : listeners) {
                if (added) listener.onDeviceAdded(this, device);
                else listener.onDeviceRemoved(this, device);
            }
        });
    }

    private boolean compatible(ConnectableDevice device) {
        if (!services.containsKey(device.getServices().iterator().next().getClass())) return false;
        if (filters.length == 0) return true;
        for (CapabilityFilter filter : filters) {
            if (filter.matches(device)) return true;
        }
        return false;
    }

    /** A new map each call, id to device, of the compatible devices found since start. */
    public Map<String, ConnectableDevice> getCompatibleDevices() {
        Map<String, ConnectableDevice> compatible = new ConcurrentHashMap<>();
        if (!started) return compatible;
        for (ConnectableDevice device : devices.values()) {
            if (compatible(device)) compatible.put(device.getId(), device);
        }
        return compatible;
    }
}
