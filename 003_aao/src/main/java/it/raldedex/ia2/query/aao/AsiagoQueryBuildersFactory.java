/*
 * Hands out the Asiago builders for list, count and files-list queries and a parameters validator,
 * each newly created on every call around the params map passed in.
 */
package it.raldedex.ia2.query.aao;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuildersFactory;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public class AsiagoQueryBuildersFactory implements QueryBuildersFactory {

    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new AsiagoListQueryBuilder(params);
    }

    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new AsiagoCountQueryBuilder(params);
    }

    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new AsiagoFilesListQueryBuilder(params);
    }

    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new AsiagoParametersValidator(params);
    }
}
