/*
 * Supplies radio-specific query builders and a parameters validator through the
 * QueryBuildersFactory interface, so generic query code can get list, count and file-list builders
 * for radio requests. Each getter passes the params map it receives to a new object.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuildersFactory;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

/**
 * Holds no fields, so one instance can serve any number of calls, and every call returns a fresh
 * builder or validator.
 */
public class RadioQueryBuildersFactory implements QueryBuildersFactory {
    
    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new RadioListQueryBuilder(params);
    }
    
    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new RadioCountQueryBuilder(params);
    }
    
    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new RadioFilesListQueryBuilder(params);
    }
    
    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new RadioParametersValidator(params);
    }
    
}
