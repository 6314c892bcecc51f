/*
 * Builds the main list query in a fixed order: SELECT, top and offset, the column list, the shared
 * query part, then the sort. The PRISMA_ADMIN flag chooses between full and preview file names and
 * URLs. Per-column flags add optional columns before the parent appends its own.
 */
package it.raldedex.ia2.query.prisma;

import it.raldedex.ia2.query.builder.BaseQueryBuilder;
import it.raldedex.ia2.query.builder.ListQueryBuilder;

import java.util.Map;

public class PrismaListQueryBuilder extends PrismaQueryBuilder implements ListQueryBuilder {
    
    public PrismaListQueryBuilder(Map<String, Object> params) {
        super(params);
    }  
    
    @Override
    public BaseQueryBuilder buildQuery() {
        
        append("SELECT");
        appendTopAndOffset();
        appendSelectList();
        appendCommonQueryPart();
        appendSort();
        
        return this;
    }
    
    @Override
    protected void appendSelectList() {
        
        boolean isAdmin = isAdmin();
        
        // The ternary also supplies the closing quote, so admins get the literal 'PRIV' and others
        // 'FREE'.
        addToSelect("'" + (isAdmin ? "PRIV'" : "FREE'"), "policy");
        
        // Only admins get the program column, fixed to the literal 'PRISMA'.
        if (isAdmin()) {
            addToSelect(getFileNameCol(), "file_name");
            addToSelect("'PRISMA'", "program");
        } else {
            addToSelect(getPreviewFileNameCol(), "file_name");
        }
        
        addToSelect(isAdmin ? "URL" : "URL_PRE", "file_url");
        addToSelect("URL_PRE", "preview_url");
        
        // event_name_sel is checked with has() before getBool. The flags below go straight to
        // getBool.
        if (has("event_name_sel") && getBool("event_name_sel")) {
            addToSelect("w1.event_name", "event_name");
        }
        
        if (getBool("station_sel")) {
            addToSelect(getStationCol(), "station");
        }
        
        if (getBool("obs_mode_sel")) {
            addToSelect(getObsModeCol(), "obs_mode");
        }
        
        if (getBool("date_obs_sel")) {
            addToSelect(getDateObsCol(), "date_obs");
        }
        
        if (getBool("sitelong_sel")) {
            addToSelect(getSiteLongCol(), "sitelong");
        }
        
        if (getBool("sitelat_sel")) {
            addToSelect(getSiteLatCol(), "sitelat");
        }
        
        if (getBool("siteelev_sel")) {
            addToSelect(getSiteElevCol(), "siteelev");
        }
        
        // Parent columns come last, after every Prisma-specific column.
        super.appendSelectList();
    }
    
    private boolean isAdmin() {
        if (has("PRISMA_ADMIN")) {
            return getBool("PRISMA_ADMIN");
        }
        return false;
    }
}
