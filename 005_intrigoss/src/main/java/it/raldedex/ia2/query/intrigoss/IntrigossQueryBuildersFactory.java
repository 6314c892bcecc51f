/*
 * Supplies the query framework with Intrigoss-specific builders for list, count and file-list
 * queries, plus a parameter validator. Each method passes the caller's parameter map to a new
 * object, so each call yields a separate instance.
 */
package it.raldedex.ia2.query.intrigoss;

import it.raldedex.ia2.query.builder.ListQueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuilder;
import it.raldedex.ia2.query.builder.QueryBuildersFactory;
import it.raldedex.ia2.query.validator.ParametersValidator;

import java.util.Map;

public class IntrigossQueryBuildersFactory implements QueryBuildersFactory
{
	@Override
	public ListQueryBuilder getListQueryBuilder(Map<String, Object> params)
	{
		return new IntrigossListQueryBuilder(params);
	}

	@Override
	public QueryBuilder getCountQueryBuilder(Map<String, Object> params)
	{
		return new IntrigossCountQueryBuilder(params);
	}

	@Override
	public QueryBuilder getFilesListQueryBuilder(Map<String, Object> params)
	{
		return new IntrigossFilesListQueryBuilder(params);
	}

	@Override
	public ParametersValidator getParametersValidator(Map<String, Object> params)
	{
		// Builds the validator from the same map the builders receive.
		return new IntrigossParametersValidator(params);
	}
}
