/*
 * Abstract factory for one query setup. From the request parameter map it supplies the list, count
 * and file-list query builders and the parameter validator. It also provides two overridable
 * defaults: a parameter modifier and a provider that picks the result builder from the portal
 * configuration.
 */
package it.raldedex.ia2.query;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.conf.PortalConfig;
import it.raldedex.ia2.query.result.QueryResultBuilder;
import it.raldedex.ia2.query.result.QueryResultBuilderComposite;
import it.raldedex.ia2.query.result.QueryResultBuilderParams;
import it.raldedex.ia2.query.result.QueryResultBuilderSimple;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Consumer;

public interface QueryLibFactory {

    ListQueryBuilder getListQueryBuilder(Map<String, Object> params);

    QueryBuilder getCountQueryBuilder(Map<String, Object> params);

    QueryBuilder getFilesListQueryBuilder(Map<String, Object> params);

    ParametersValidator getParametersValidator(Map<String, Object> params);

    /**
     * The default modifier does nothing, so parameters pass through unchanged unless an
     * implementation overrides this.
     */
    default Consumer<Map<String, Object>> getParametersModifier() {
        return (params) -> {
        };
    }

    default BiFunction<QueryResultBuilderParams, PortalConfig, QueryResultBuilder> getQueryResultBuilderProvider() {
        return (params, portalConfig) -> {
            // SIMPLE needs only the params, while COMPOSITE also takes the rowspan columns and the
            // row index column from the config; any other format throws when the provider is
            // applied.
            switch (portalConfig.getRowFormat()) {
                case SIMPLE:
                    return new QueryResultBuilderSimple(params);
                case COMPOSITE:
                    return new QueryResultBuilderComposite(params, portalConfig.getRowspanColumns(), portalConfig.getCompositeRowIndexColumn());
                default:
                    throw new RuntimeException("Unsupported row format " + portalConfig.getRowFormat());
            }
        };
    }
}
