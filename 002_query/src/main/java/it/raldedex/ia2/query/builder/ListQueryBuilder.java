/*
 * Query builder that also reports its output columns and accepts a column order.
 */
package it.raldedex.ia2.query.builder;

import java.util.List;
import java.util.Map;

public interface ListQueryBuilder extends QueryBuilder {

    List<String> getOutputColumns();

    void setSelectOrder(Map<String, List<String>> selectOrder);

}
