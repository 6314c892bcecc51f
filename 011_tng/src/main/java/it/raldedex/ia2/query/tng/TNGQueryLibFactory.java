/*
 * Creates the TNG query builders and parameter validator for the query library, each one wrapping
 * the parameter map passed in by the caller.
 */
package it.raldedex.ia2.query.tng;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public class TNGQueryLibFactory implements QueryLibFactory {

    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new TNGListQueryBuilder(params);
    }

    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new TNGCountQueryBuilder(params);
    }

    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new TNGFilesListQueryBuilder(params);
    }

    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new TNGParametersValidator(params);
    }

}
