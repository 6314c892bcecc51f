/*
 * Supplies the exo versions of the query builders and the validator through the QueryLibFactory
 * interface. Each getter wraps the given params map in a new object, so every call returns a fresh
 * instance tied to that map.
 */
package it.raldedex.ia2.query.exo;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public class ExoQueryLibFactory implements QueryLibFactory {
    
    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        // Only this builder is returned through ListQueryBuilder, because ExoListQueryBuilder is
        // the one exo builder that implements that interface.
        return new ExoListQueryBuilder(params);
    }

    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new ExoCountQueryBuilder(params);
    }

    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new ExoFilesListQueryBuilder(params);
    }

    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new ExoParametersValidator(params);
    }
    
}
