/*
 * Supplies the radio-specific list, count and files-list query builders and the parameter
 * validator for the shared query library, each built from the request parameter map passed in,
 * plus a factory function for the radio result builder.
 */
package it.raldedex.ia2.query.radio;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.result.QueryResultBuilder;
import it.raldedex.ia2.query.result.QueryResultBuilderParams;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;
import java.util.function.BiFunction;

public class RadioQueryLibFactory implements QueryLibFactory {
    
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new RadioListQueryBuilder(params);
    }
    
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new RadioCountQueryBuilder(params);
    }
    
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new RadioFilesListQueryBuilder(params);
    }
    
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new RadioParametersValidator(params);
    }
    
    public BiFunction<QueryResultBuilderParams, PortalConfig, QueryResultBuilder> getQueryResultBuilderProvider() {
        // Each call reads the rowspan column set and the composite row index column from the
        // portal config given at that moment, so a changed config takes effect on the next result.
        return (params, portalConfig) -> new RadioQueryResultBuilder(params, portalConfig.getRowspanColumns(), portalConfig.getCompositeRowIndexColumn());
    }
    
}
