/*
 * Adds intrigoss-specific checks to the base parameter validator through the
 * validateSpecificParameters override, covering eight min and max bound parameters.
 */
package it.raldedex.ia2.query.intrigoss;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class IntrigossParametersValidator extends BaseParametersValidator {

    public IntrigossParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {

        // Each quantity has a _min key and a _max key, and each key goes to validateDouble on its
        // own, so this method never compares a min with its max.
        validateDouble("main_TEFF_min");
        validateDouble("main_TEFF_max");
        validateDouble("main_LOG_G_min");
        validateDouble("main_LOG_G_max");
        validateDouble("main_FEH_min");
        validateDouble("main_FEH_max");
        validateDouble("main_ALPHA_min");
        validateDouble("main_ALPHA_max");
    }

}
