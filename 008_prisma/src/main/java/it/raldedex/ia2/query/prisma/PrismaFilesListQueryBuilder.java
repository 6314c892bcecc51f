/*
 * Builds a query listing distinct file URLs. The full URL column is used for admins and the
 * preview URL column otherwise, and the shared query part follows.
 */
package it.raldedex.ia2.query.prisma;

import it.raldedex.ia2.query.builder.BaseQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class PrismaFilesListQueryBuilder extends PrismaQueryBuilder implements QueryBuilder {

    public PrismaFilesListQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public BaseQueryBuilder buildQuery() {
        append("SELECT DISTINCT(");
        append(isAdmin() ? "URL" : "URL_PRE");
        append(")");
        
        appendCommonQueryPart();
        
        return this;
    }
    
    /**
     * A missing PRISMA_ADMIN key means non-admin, so getBool is only read when the key is present.
     */
    private boolean isAdmin() {
        if (has("PRISMA_ADMIN")) {
            return getBool("PRISMA_ADMIN");
        }
        return false;
    }

}
