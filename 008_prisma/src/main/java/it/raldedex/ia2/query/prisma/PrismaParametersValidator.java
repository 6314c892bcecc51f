/*
 * Checks Prisma-specific filter bounds for both the events and calib prefixes. The date-obs
 * minimum and maximum must be valid date-times. The site longitude, latitude and elevation bounds
 * must be valid doubles.
 */
package it.raldedex.ia2.query.prisma;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class PrismaParametersValidator extends BaseParametersValidator {

    public PrismaParametersValidator(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void validateSpecificParameters() {
        // All events bounds are checked first, then the same eight keys with the calib prefix.
        validateDateTime("events_date_obs_min");
        validateDateTime("events_date_obs_max");
        validateDouble("events_sitelong_min");
        validateDouble("events_sitelong_max");
        validateDouble("events_sitelat_min");
        validateDouble("events_sitelat_max");
        validateDouble("events_siteelev_min");
        validateDouble("events_siteelev_max");
        validateDateTime("calib_date_obs_min");
        validateDateTime("calib_date_obs_max");
        validateDouble("calib_sitelong_min");
        validateDouble("calib_sitelong_max");
        validateDouble("calib_sitelat_min");
        validateDouble("calib_sitelat_max");
        validateDouble("calib_siteelev_min");
        validateDouble("calib_siteelev_max");
    }

}
