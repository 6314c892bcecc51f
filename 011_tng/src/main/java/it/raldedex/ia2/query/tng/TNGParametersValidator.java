/*
 * Validates the TNG search parameters by overriding the validateSpecificParameters hook of the
 * base validator. Observation and night dates are checked as dates, while exposure time, airmass
 * and the instrument header values are checked as doubles. Keys follow a table prefix, then a
 * column name, then _min or _max, so each range filter becomes two separate checks.
 */
package it.raldedex.ia2.query.tng;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class TNGParametersValidator extends BaseParametersValidator {

    public TNGParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {
        // Each bound of a range is validated on its own, and nothing here compares a min with its
        // max, so a reversed range still passes this method.
        validateDate("main_DATE_OBS_min");
        validateDate("main_DATE_OBS_max");
        validateDouble("main_EXPTIME_min");
        validateDouble("main_EXPTIME_max");
        validateDate("main_NIGHT_DATE_min");
        validateDate("main_NIGHT_DATE_max");
        validateDouble("main_AIRMASS_min");
        validateDouble("main_AIRMASS_max");
        // validations for harpn table
        validateDouble("harpn_X_SEE_min");
        validateDouble("harpn_X_SEE_max");
        validateDouble("harpn_Y_SEE_min");
        validateDouble("harpn_Y_SEE_max");
        // validations for sarg table
        validateDouble("sarg_ROT_POS_min");
        validateDouble("sarg_ROT_POS_max");
        validateDouble("sarg_CRVAL1_min");
        validateDouble("sarg_CRVAL1_max");
        validateDouble("sarg_ROT_OFF_min");
        validateDouble("sarg_ROT_OFF_max");
        validateDouble("sarg_CRVAL2_min");
        validateDouble("sarg_CRVAL2_max");
        validateDouble("sarg_OW1POS_min");
        validateDouble("sarg_OW1POS_max");
        validateDouble("sarg_CRPIX1_min");
        validateDouble("sarg_CRPIX1_max");
        validateDouble("sarg_CRPIX2_min");
        validateDouble("sarg_CRPIX2_max");
        // validations for giano table
        validateDouble("giano_JD_min");
        validateDouble("giano_JD_max");
        // validations for gianob table
        validateDouble("gianob_MJD_min");
        validateDouble("gianob_MJD_max");
        // validations for oig table
        validateDouble("oig_ROT_POS_min");
        validateDouble("oig_ROT_POS_max");
        validateDouble("oig_ROT_OFF_min");
        validateDouble("oig_ROT_OFF_max");
        validateDouble("oig_SRGDROT_min");
        validateDouble("oig_SRGDROT_max");
        validateDouble("oig_OW1POS_min");
        validateDouble("oig_OW1POS_max");
        validateDouble("oig_CRVAL1_min");
        validateDouble("oig_CRVAL1_max");
        validateDouble("oig_CRVAL2_min");
        validateDouble("oig_CRVAL2_max");
        validateDouble("oig_CRPIX1_min");
        validateDouble("oig_CRPIX1_max");
        validateDouble("oig_CRPIX2_min");
        validateDouble("oig_CRPIX2_max");
        // Only the oig and nics groups have CRDELT bounds, and nics lists CRDELT1 but not CRDELT2.
        validateDouble("oig_CRDELT1_min");
        validateDouble("oig_CRDELT1_max");
        validateDouble("oig_CRDELT2_min");
        validateDouble("oig_CRDELT2_max");
        // validations for lrs table
        validateDouble("lrs_ROT_OFF_min");
        validateDouble("lrs_ROT_OFF_max");
        validateDouble("lrs_CRPIX1_min");
        validateDouble("lrs_CRPIX1_max");
        validateDouble("lrs_ROT_POS_min");
        validateDouble("lrs_ROT_POS_max");
        validateDouble("lrs_CRPIX2_min");
        validateDouble("lrs_CRPIX2_max");
        // POSANG bounds appear only in the lrs and nics groups.
        validateDouble("lrs_POSANG_min");
        validateDouble("lrs_POSANG_max");
        validateDouble("lrs_CRVAL1_min");
        validateDouble("lrs_CRVAL1_max");
        validateDouble("lrs_CRVAL2_min");
        validateDouble("lrs_CRVAL2_max");
        // validations for nics table
        validateDouble("nics_POSANG_min");
        validateDouble("nics_POSANG_max");
        validateDouble("nics_CRPIX1_min");
        validateDouble("nics_CRPIX1_max");
        validateDouble("nics_ROT_POS_min");
        validateDouble("nics_ROT_POS_max");
        validateDouble("nics_CRPIX2_min");
        validateDouble("nics_CRPIX2_max");
        validateDouble("nics_ROT_OFF_min");
        validateDouble("nics_ROT_OFF_max");
        validateDouble("nics_CRDELT1_min");
        validateDouble("nics_CRDELT1_max");
    }
    
}
