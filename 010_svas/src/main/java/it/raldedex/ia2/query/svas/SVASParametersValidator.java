/*
 * Extends the base parameter validation with checks for the SVAS search: both ends of the
 * observation date range go through validateDate, and both ends of the exposure time range through
 * validateDouble.
 */
package it.raldedex.ia2.query.svas;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class SVASParametersValidator extends BaseParametersValidator {

    public SVASParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {
        validateDate("main_DATE_OBS_min");
        validateDate("main_DATE_OBS_max");

        validateDouble("main_EXPTIME_min");
        validateDouble("main_EXPTIME_max");
    }

}
