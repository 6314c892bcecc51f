/*
 * Abstract query builder that adds a LIKE condition on RH before the inherited WHERE logic runs.
 */
package it.raldedex.ia2.query.exo;

import it.raldedex.ia2.query.builder.DefaultQueryBuilder;

import java.util.Map;

public abstract class ExoQueryBuilder extends DefaultQueryBuilder {
    
    public ExoQueryBuilder(Map<String, Object> params) {
        super(params);
    }

    @Override
    protected void appendWhere() {
        // Added before calling super.appendWhere, so the inherited step runs with this condition
        // already registered.
        super.addLikeCondition("RH", false, false);
        super.appendWhere();
    }
    
}
