// Stand-in for the Estimote requirements wizard: what beacon scanning needs and may lack.
package com.estimote.mustard.rx_goodness.rx_requirements_wizard;

public enum Requirement {
    BLUETOOTH_DISABLED,
    LOCATION_PERMISSION_DENIED
}
