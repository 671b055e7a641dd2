// Stand-in for the Estimote requirements wizard: checks that Bluetooth is on and the location
// permission is granted, then reports fulfilled or the missing requirements.
package com.estimote.mustard.rx_goodness.rx_requirements_wizard;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class RequirementsWizardFactory {
    public static RequirementsWizardFactory createEstimoteRequirementsWizard() {
        return new RequirementsWizardFactory();
    }

    /**
     * This stub only checks and never calls onError, while the Estimote wizard asks the user to
     * grant whatever is missing.
     */
    public void fulfillRequirements(Activity activity, Function0<Unit> onFulfilled,
            Function1<List<? extends Requirement>, Unit> onMissing, Function1<Throwable, Unit> onError) {
        List<Requirement> missing = new ArrayList<>();
        BluetoothManager bluetoothManager = (BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager.getAdapter() == null || !bluetoothManager.getAdapter().isEnabled()) {
            missing.add(Requirement.BLUETOOTH_DISABLED);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Requirement.LOCATION_PERMISSION_DENIED);
        }
        if (missing.isEmpty()) {
            onFulfilled.invoke();
        } else {
            onMissing.invoke(missing);
        }
    }
}
