/*
 * Factory contract that takes one parameter map and supplies builders for list, count and
 * files-list queries, plus a validator for those parameters.
 */
package it.raldedex.ia2.query.builder;

import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public interface QueryBuildersFactory {
    ListQueryBuilder getListQueryBuilder(Map<String,Object> parameters);
    /**
     * Count and files-list builders use the general QueryBuilder type; only the list builder is
     * typed as ListQueryBuilder.
     */
    QueryBuilder getCountQueryBuilder(Map<String,Object> parameters);
    QueryBuilder getFilesListQueryBuilder(Map<String,Object> parameters);
    ParametersValidator getParametersValidator(Map<String,Object> parameters);
}
