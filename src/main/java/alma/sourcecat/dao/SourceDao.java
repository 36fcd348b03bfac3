/*
 * Declares the source operations of a data access object: adding a source, bare or with a name,
 * position, uncertainties and creator; searching by name, limit and spectral index range; reading
 * one, updating it and unlinking a type.
 */
package alma.sourcecat.dao;

import alma.sourcecat.model.Source;

import java.util.List;

/**
 * <p>Data access object for {@link Source}s.
 */
public interface SourceDao {

	Boolean removeSourceType(Integer sourceId, Integer typeId);

	Integer addSource();

	List<Source> getSources(String sourceName, Integer limit, Double spectralIndexMin, Double spectralIndexMax);

	Source getSource(Integer sourceId);

	Boolean updateSource(Source source);

	Integer addSource(String name,
			Double raDeg,
			Double raDegUncertainty,
			Double decDeg,
			Double decDegUncertainty,
			String createdBy);

}
