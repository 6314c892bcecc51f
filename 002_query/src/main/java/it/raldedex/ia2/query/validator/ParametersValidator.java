package it.raldedex.ia2.query.validator;

import java.util.Map;
import java.util.Optional;

public interface ParametersValidator {

    /**
     * @return parameter wrongly specified and their errors. Empty if validation
     *  ends successfully.
     */
    Optional<Map<String, String>> validateParameters();
    
}
