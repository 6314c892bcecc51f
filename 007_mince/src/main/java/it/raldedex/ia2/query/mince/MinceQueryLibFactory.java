/*
 * Supplies the mince implementations of the QueryLibFactory roles: the list, count and file-list
 * query builders and the parameter validator. Each method returns a new object built over the
 * parameter map it is given.
 */
package it.raldedex.ia2.query.mince;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public class MinceQueryLibFactory implements QueryLibFactory {

    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new MinceListQueryBuilder(params);
    }

    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new MinceCountQueryBuilder(params);
    }

    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {  
        return new MinceFilesListQueryBuilder(params);
    }
    
    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new MinceParametersValidator(params);
    }

}
