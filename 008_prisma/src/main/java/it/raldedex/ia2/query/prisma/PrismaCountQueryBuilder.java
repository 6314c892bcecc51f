/*
 * Builds a count query: SELECT COUNT over the file name column, followed by the shared query part
 * that the parent builder appends.
 */
package it.raldedex.ia2.query.prisma;

import it.raldedex.ia2.query.builder.BaseQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;

import java.util.Map;

public class PrismaCountQueryBuilder extends PrismaQueryBuilder implements QueryBuilder {

    public PrismaCountQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    public BaseQueryBuilder buildQuery() {
        append("SELECT COUNT(" + getFileNameCol() + ")");
        appendCommonQueryPart();
        return this;
    }
    
}
