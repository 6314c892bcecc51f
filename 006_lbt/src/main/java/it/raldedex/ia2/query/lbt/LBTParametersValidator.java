/*
 * Checks the format of the LBT search parameters as the subclass step of the shared validator.
 * Observation date bounds are checked as date-times, one observation date as a date, and every
 * numeric range bound as a double. Keys start with a tab prefix, so the lbc_, mods_, pis_ and
 * lbti_ filters match names in Tab, while main_ keys apply to every tab.
 */
package it.raldedex.ia2.query.lbt;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class LBTParametersValidator extends BaseParametersValidator {

    public LBTParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {
        // The min and max date bounds carry a time part, while main_date_obs is checked as a date
        // with no time.
        validateDateTime("main_date_obs_min");
        validateDateTime("main_date_obs_max");
        validateDate("main_date_obs");
        // Each numeric filter is a pair of _min and _max keys, and each key is checked on its own.
        validateDouble("main_exptime_min");
        validateDouble("main_exptime_max");
        validateDouble("lbc_fwhm_min");
        validateDouble("lbc_fwhm_max");
        validateDouble("lbc_ellip_min");
        validateDouble("lbc_ellip_max");
        validateDouble("mods_airmass_min");
        validateDouble("mods_airmass_max");
        validateDouble("mods_darktime_min");
        validateDouble("mods_darktime_max");
        validateDouble("mods_posangle_min");
        validateDouble("mods_posangle_max");
        validateDouble("mods_slitmask_min");
        validateDouble("mods_slitmask_max");
        validateDouble("mods_grattilt_min");
        validateDouble("mods_grattilt_max");
        validateDouble("mods_grorder_min");
        validateDouble("mods_grorder_max");
        validateDouble("mods_filter_min");
        validateDouble("mods_filter_max");
        validateDouble("mods_pixscale_min");
        validateDouble("mods_pixscale_max");
        validateDouble("mods_pixsize_min");
        validateDouble("mods_pixsize_max");
        validateDouble("pis_pixscale_min");
        validateDouble("pis_pixscale_max");
        // LBTI telescope keys put lbt_ after the tab prefix, giving names such as
        // lbti_lbt_airm_min.
        validateDouble("lbti_lbt_airm_min");
        validateDouble("lbti_lbt_airm_max");
        validateDouble("lbti_lbt_alt_min");
        validateDouble("lbti_lbt_alt_max");
        validateDouble("lbti_lbt_az_min");
        validateDouble("lbti_lbt_az_max");
        validateDouble("lbti_lbt_para_min");
        validateDouble("lbti_lbt_para_max");
        validateDouble("lbti_lbt_utc_min");
        validateDouble("lbti_lbt_utc_max");
        validateDouble("lbti_exptime_min");
        validateDouble("lbti_exptime_max");
    }

}
