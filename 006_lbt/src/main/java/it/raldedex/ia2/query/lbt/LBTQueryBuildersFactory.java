/*
 * Supplies the LBT variants of the list, count and file-list query builders and the parameter
 * validator, each newly created around the caller's parameter map.
 */
package it.raldedex.ia2.query.lbt;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuildersFactory;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

/**
 * Holds no state, so one instance can serve any number of requests.
 */
public class LBTQueryBuildersFactory implements QueryBuildersFactory {

    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new LBTListQueryBuilder(params);
    }

    /**
     * Count and file-list builders come back as plain QueryBuilder, so callers see only that
     * interface.
     */
    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new LBTCountQueryBuilder(params);
    }

    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new LBTFilesListQueryBuilder(params);
    }

    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new LBTParametersValidator(params);
    }
    
}
