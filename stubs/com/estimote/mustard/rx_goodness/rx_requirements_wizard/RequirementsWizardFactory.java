// PLACEHOLDER (beacon work replaces it) Stand-in for the Estimote requirements wizard.
package com.estimote.mustard.rx_goodness.rx_requirements_wizard;

import android.app.Activity;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public class RequirementsWizardFactory {
    public static RequirementsWizardFactory createEstimoteRequirementsWizard() {
        return new RequirementsWizardFactory();
    }

    public void fulfillRequirements(Activity activity, Function0<Unit> onFulfilled,
            Function1<List<? extends Requirement>, Unit> onMissing, Function1<Throwable, Unit> onError) {
    }
}
