/*
 * Checks the exo-specific query parameters for twenty-two physical quantities, two keys per
 * quantity. Each key is built as main_ plus the quantity name plus _min or _max, and each one is
 * passed to the inherited validateDouble. Checks shared with other query types are left to the
 * base class, which this class extends only through the validateSpecificParameters override.
 */
package it.raldedex.ia2.query.exo;

import it.raldedex.ia2.query.validator.BaseParametersValidator;

import java.util.Map;

public class ExoParametersValidator extends BaseParametersValidator {

    public ExoParametersValidator(Map<String, Object> params) {
        super(params);
    }
    
    /**
     * A new filterable quantity needs both its _min and _max key added here, or its bounds go
     * unchecked by validateDouble. Quantity names such as FO_CONST, P_CO2 and P_CH4 keep their
     * inner underscores, so only the last segment marks the bound.
     */
    @Override
    protected void validateSpecificParameters() {
        validateDouble("main_SMA_min");
        validateDouble("main_SMA_max");
        validateDouble("main_ECC_min");
        validateDouble("main_ECC_max");
        validateDouble("main_RPLAN_min");
        validateDouble("main_RPLAN_max");
        validateDouble("main_PROT_min");
        validateDouble("main_PROT_max");
        validateDouble("main_GRAV_min");
        validateDouble("main_GRAV_max");
        validateDouble("main_OBLIQ_min");
        validateDouble("main_OBLIQ_max");
        validateDouble("main_TMGLOB_min");
        validateDouble("main_TMGLOB_max");
        validateDouble("main_ALB_min");
        validateDouble("main_ALB_max");
        validateDouble("main_CLOUDS_min");
        validateDouble("main_CLOUDS_max");
        validateDouble("main_HLW_min");
        validateDouble("main_HLW_max");
        validateDouble("main_H050_min");
        validateDouble("main_H050_max");
        validateDouble("main_CONTHAB_min");
        validateDouble("main_CONTHAB_max");
        validateDouble("main_NORBIT_min");
        validateDouble("main_NORBIT_max");
        validateDouble("main_ICE_min");
        validateDouble("main_ICE_max");
        validateDouble("main_DTEP_min");
        validateDouble("main_DTEP_max");
        validateDouble("main_MOLR_min");
        validateDouble("main_MOLR_max");
        validateDouble("main_MASR_min");
        validateDouble("main_MASR_max");
        validateDouble("main_GEO_min");
        validateDouble("main_GEO_max");
        validateDouble("main_FO_CONST_min");
        validateDouble("main_FO_CONST_max");
        validateDouble("main_PRESS_min");
        validateDouble("main_PRESS_max");
        validateDouble("main_P_CO2_min");
        validateDouble("main_P_CO2_max");
        validateDouble("main_P_CH4_min");
        validateDouble("main_P_CH4_max");
    }
    
}
