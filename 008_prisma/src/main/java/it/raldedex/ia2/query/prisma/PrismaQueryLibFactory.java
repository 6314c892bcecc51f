/*
 * Supplies the Prisma implementations of the query library. It returns list, count and files-list
 * query builders and a parameters validator, each built from the given parameter map, plus a
 * modifier that adjusts that map.
 */
package it.raldedex.ia2.query.prisma;

import it.raldedex.ia2.query.QueryLibFactory;
import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;
import java.util.function.Consumer;

public class PrismaQueryLibFactory implements QueryLibFactory {
    
    @Override
    public ListQueryBuilder getListQueryBuilder(Map<String, Object> params) {
        return new PrismaListQueryBuilder(params);
    }
    
    @Override
    public QueryBuilder getCountQueryBuilder(Map<String, Object> params) {
        return new PrismaCountQueryBuilder(params);
    }
    
    @Override
    public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params) {
        return new PrismaFilesListQueryBuilder(params);
    }
    
    @Override
    public ParametersValidator getParametersValidator(Map<String, Object> params) {
        return new PrismaParametersValidator(params);
    }
    
    @Override
    public Consumer<Map<String, Object>> getParametersModifier() {
        // The modifier changes the given map in place. When events_station is missing or only
        // whitespace, multiple_mode is set to false; otherwise nothing changes.
        return params -> {
            // A non-String value under this key makes the cast throw ClassCastException.
            String eventsStation = (String) params.get("events_station");
            if (eventsStation == null || eventsStation.isBlank()) {
                params.put("multiple_mode", false);
            }
        };
    }
}
