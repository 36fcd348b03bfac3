package alma.sourcecat.dao;

import alma.sourcecat.model.SourceName;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * <p>Data access object for {@link Source} names.
 */
public interface SourceNameDao {

	/**
	 * Removes by name ID; the overload at the end of this interface removes by name text.
	 */
	Boolean removeSourceName(Integer sourceId, Integer nameId);

	Integer addSourceName(Integer sourceId, String newName);

	Collection<SourceName> getNamesForSource(Integer sourceId);

	/**
	 * An extra hit on the database, so we have all names in memory.
	 * @param sourceIds IDs of the sources whose names are fetched
	 * @return mapping of Source ID to name
	 */
	public Map<Integer, List<SourceName>> getSources(Set<Integer> sourceIds);
	
	/**
	 * Retrieves all names for a source and caches them for later reference.
	 * @param sourceId ID of the source
	 * @return the cached names of the source
	 */
	Collection<SourceName> getAndCacheNames(Integer sourceId);

	/**
	 * Caches all source names.
	 */
	void refreshCachedSourceNames();

	Boolean removeSourceName(Integer id, String name);

	/**
	 * Whether any source has this name.
	 */
	boolean exists(String name);

}
