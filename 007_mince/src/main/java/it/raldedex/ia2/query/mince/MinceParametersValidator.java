/*
 * Adds mince checks to the base validator: the lower and upper bounds for Teff, Logg, Fe_H and the
 * abundance range must each pass validateDouble under their main_-prefixed keys.
 */
package it.raldedex.ia2.query.mince;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class MinceParametersValidator extends BaseParametersValidator {

    public MinceParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {
        validateDouble("main_Teff_min");
        validateDouble("main_Teff_max");
        validateDouble("main_Logg_min");
        validateDouble("main_Logg_max");
        validateDouble("main_Fe_H_min");
        validateDouble("main_Fe_H_max");
        validateDouble("main_abundances_min");
        validateDouble("main_abundances_max");
    }

}
