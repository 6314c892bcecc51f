/*
 * Checks the Asiago-specific search parameters by calling the inherited validators, each on one
 * key by name. The observation date gets date-time bounds and a single-date check, and numeric min
 * and max bounds follow for the afo, ech and sbi groups. It overrides validateSpecificParameters
 * from BaseParametersValidator, and its only input is the parameter map passed to the constructor.
 */
package it.raldedex.ia2.query.aao;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class AsiagoParametersValidator extends BaseParametersValidator {

    /**
     * The map goes straight to the superclass constructor, and this class keeps no field of its
     * own.
     */
    public AsiagoParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {


        // The observation date can come either as a date-time range through the _min and _max keys
        // or as a single day through the bare key, so the two forms use different validators.
        validateDateTime("main_DATE_OBS_min");
        validateDateTime("main_DATE_OBS_max");
        validateDate("main_DATE_OBS");

        // Each bound of a range is its own key and is checked on its own, apart from its partner
        // bound.
        validateDouble("afo_CAMERA_min");
        validateDouble("afo_CAMERA_max");
        validateDouble("afo_EQUINOX_min");
        validateDouble("afo_EQUINOX_max");
        validateDouble("afo_CCDTEMP_min");
        validateDouble("afo_CCDTEMP_max");
        validateDouble("afo_ALTITUDE_min");
        validateDouble("afo_ALTITUDE_max");
        validateDouble("afo_AIRMASS_min");
        validateDouble("afo_AIRMASS_max");
        validateDouble("afo_AZIMUTH_min");
        validateDouble("afo_AZIMUTH_max");
        validateDouble("afo_FOCUS_OFF_min");
        validateDouble("afo_FOCUS_OFF_max");
        validateDouble("afo_EXP_TIME_min");
        validateDouble("afo_EXP_TIME_max");
        validateDouble("afo_PARANG_min");
        validateDouble("afo_PARANG_max");
        validateDouble("afo_ROTANG_min");
        validateDouble("afo_ROTANG_max");
        validateDouble("afo_M2X_min");
        validateDouble("afo_M2X_max");
        validateDouble("afo_GAIN_min");
        validateDouble("afo_GAIN_max");
        validateDouble("afo_M2Y_min");
        validateDouble("afo_M2Y_max");
        validateDouble("afo_RDNOISE_min");
        validateDouble("afo_RDNOISE_max");
        validateDouble("afo_M2Z_min");
        validateDouble("afo_M2Z_max");
        validateDouble("afo_CCDSCALE_min");
        validateDouble("afo_CCDSCALE_max");
        validateDouble("afo_M2ALPHA_min");
        validateDouble("afo_M2ALPHA_max");
        validateDouble("afo_HEIGHT_min");
        validateDouble("afo_HEIGHT_max");
        validateDouble("afo_M2BETA_min");
        validateDouble("afo_M2BETA_max");
        validateDouble("afo_HSSPEED_min");
        validateDouble("afo_HSSPEED_max");

        // The ech keys follow the same prefix_NAME_min and prefix_NAME_max pattern, so a new
        // numeric range filter needs both of its keys listed here to be validated.
        validateDouble("ech_AIRMASS_min");
        validateDouble("ech_AIRMASS_max");
        validateDouble("ech_GRAT_ANG_min");
        validateDouble("ech_GRAT_ANG_max");
        validateDouble("ech_POSANG_min");
        validateDouble("ech_POSANG_max");
        validateDouble("ech_BS1_min");
        validateDouble("ech_BS1_max");
        validateDouble("ech_BS4_min");
        validateDouble("ech_BS4_max");
        validateDouble("ech_BS6_min");
        validateDouble("ech_BS6_max");
        validateDouble("ech_CRPIX1_min");
        validateDouble("ech_CRPIX1_max");
        validateDouble("ech_CRPIX2_min");
        validateDouble("ech_CRPIX2_max");
        validateDouble("ech_CRVAL1_min");
        validateDouble("ech_CRVAL1_max");
        validateDouble("ech_CRVAL2_min");
        validateDouble("ech_CRVAL2_max");

        // The sbi group repeats several quantities from the afo group, such as CCDTEMP, GAIN and
        // AIRMASS, under its own prefix, so each prefix's keys are validated separately.
        validateDouble("sbi_CCDTEMP_min");
        validateDouble("sbi_CCDTEMP_max");
        validateDouble("sbi_EQUINOX_min");
        validateDouble("sbi_EQUINOX_max");
        validateDouble("sbi_GAIN_min");
        validateDouble("sbi_GAIN_max");
        validateDouble("sbi_ALTITUDE_min");
        validateDouble("sbi_ALTITUDE_max");
        validateDouble("sbi_RDNOISE_min");
        validateDouble("sbi_RDNOISE_max");
        validateDouble("sbi_AZIMUTH_min");
        validateDouble("sbi_AZIMUTH_max");
        validateDouble("sbi_CCDSCALE_min");
        validateDouble("sbi_CCDSCALE_max");
        validateDouble("sbi_AIRMASS_min");
        validateDouble("sbi_AIRMASS_max");
        validateDouble("sbi_HEIGHT_min");
        validateDouble("sbi_HEIGHT_max");
        validateDouble("sbi_PARANG_min");
        validateDouble("sbi_PARANG_max");
    }

}
