/*
 * Supplies the SVAS implementations of the list, count and files-list query builders and the
 * parameters validator, handing each constructor the caller's parameter map as given. Every call
 * creates a new instance, so the factory keeps no state of its own between calls.
 */
package it.raldedex.ia2.query.svas;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuildersFactory;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public class SVASQueryBuildersFactory implements QueryBuildersFactory {
    
    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new SVASListQueryBuilder(params);
    }
    
    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new SVASCountQueryBuilder(params);
    }
    
    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new SVASFilesListQueryBuilder(params);
    }    
    
    /**
     * The validator gets the same kind of parameter map as the builders.
     */
    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new SVASParametersValidator(params);
    }
    
}
