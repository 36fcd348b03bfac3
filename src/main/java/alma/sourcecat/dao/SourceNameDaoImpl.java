package alma.sourcecat.dao;

import alma.sourcecat.model.SourceName;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * <p>Data access object for {@link Source} names, using the Spring
 * {@link JdbcTemplate} class.
 */
public final class SourceNameDaoImpl implements SourceNameDao {

	private static final Log LOG = LogFactory.getLog(SourceNameDaoImpl.class);
	private JdbcTemplate jdbcTmpl;
	/**
	 * Rows fetched per round trip, so loading the whole name table takes fewer trips.
	 */
	private static final int FETCH_SIZE = 10000;

	/**
	 * Adds each row to the shared idNames cache instead of returning a result; used by both the
	 * full and the per-source load.
	 */
	class SourceNameRowCallbackHandler implements RowCallbackHandler {

		@Override
		public void processRow(ResultSet rs) throws SQLException {
			getOrCreateCachedName(rs.getInt("source_id")).add(new SourceName(rs.getInt("id"), rs.getString("name")));
		}
	}
	
	/**
	 * Must be called before any cache write: until refreshCachedSourceNames runs, idNames is an
	 * immutable empty map and put throws.
	 */
	public void setDataSource(DataSource ds) {
		jdbcTmpl = new JdbcTemplate(ds);
		jdbcTmpl.setFetchSize(FETCH_SIZE);
		
		// Load source names once, upon instantiation.
		refreshCachedSourceNames();
	}
	
	/**
	 * Delivers the name "standardised" into upper case.
	 * @param sourceId ID of source to associate with name.
	 * @param newName New source name to add.
	 * @return ID of the new name, or 0 if adding failed.
	 */
	@Override
	public Integer addSourceName(Integer sourceId, String newName) {
		final String newNameIdSql = "SELECT name_id_seq.nextval FROM dual";
		final String addSourceNameSql =
				"INSERT INTO sourcename (id, is_alma_default, source_id, name) "
						+ "VALUES (?, ?, ?, upper(?))";

		int nameId = 0;
		
		try {
			nameId = jdbcTmpl.queryForObject(newNameIdSql, Integer.class);
			// Accepts J or j, four digits, + or -, four digits, e.g. "J1234+5678" stores "Y".
			boolean isAlmaStandard = newName.matches("^(J|j)\\d{4}(\\+|-)\\d{4}$");
			jdbcTmpl.update(addSourceNameSql, nameId, isAlmaStandard ? "Y" : "N", sourceId, newName);
			// Upper-cased to match the upper(?) used in the insert. This line is reached only if
			// the insert did not throw.
			getOrCreateCachedName(sourceId).add(new SourceName(nameId, newName.toUpperCase()));
		} catch (DataAccessException e) {
			LOG.error(String.format("Add source name failed: %s %s.",
					sourceId, newName), e);
			// The sequence may have succeeded before the insert failed, so 0 is restored to signal
			// failure.
			nameId = 0;
		}
		return nameId;
	}

	/**
	 * <p>Cached mapping from source ID to a collection of names.
	 */
	private Map<Integer, Collection<SourceName>> idNames = Collections.emptyMap();

	/**
	 * TreeSet requires SourceName to be comparable and drops names that compare as equal.
	 */
	private Collection<SourceName> getOrCreateCachedName(Integer sourceId) {
		Collection<SourceName> names = idNames.get(sourceId);
		if (names == null) {
			names = new TreeSet<SourceName>();
			idNames.put(sourceId, names);
		}
		return names;
	}
	
	/**
	 * Attempts to remove a name from a source, and its row from the sourcename table, if possible
	 * @param sourceId ID of source we are removing from
	 * @param nameId ID of name to remove
	 * @return <code>true</code> if the source name is successfully removed from sources
	 */
	@Override
	public Boolean removeSourceName(Integer sourceId, Integer nameId) {
		final String deleteSourceNameSql = "DELETE FROM sourcename WHERE source_id = ? AND id = ?";
		final String deleteNameSql = "DELETE FROM sourcename WHERE id = ?";
		
		boolean success = false;
		if (sourceId != null && nameId != null) {
			try {
				success =
						jdbcTmpl.update(deleteSourceNameSql, sourceId, nameId) == 1;
				// Once the name row is gone, the result is true. A DataIntegrityViolationException
				// on the second delete is only logged at debug, and the cached name is then left
				// in place.
				if (success) {
					try {
						jdbcTmpl.update(deleteNameSql, nameId);
						
						// If row was removed, we clean up our cache.
						this.removeCachedSourceName(sourceId, nameId, null);
						
					} catch (DataIntegrityViolationException e) {
						// May well be the case if this name is in use.
						LOG.debug(String.format("Name %d not deleted.", nameId), e);
					}
				}
			} catch (DataAccessException e) {
				LOG.error(String.format("Could not remove name %s from source %s.", nameId, sourceId), e);
			}
		}
		return success;
	}
	
	/**
	 * Deletes every row matching the upper-cased name but returns true only if exactly one was
	 * removed. The cache entry is removed even when no row was deleted. Database errors are not
	 * caught here.
	 */
	@Override
	public Boolean removeSourceName(Integer sourceId, String name) {
		// Delete whatever matches this name and source ID
		final String sql
			= "delete from sourcename where source_id = ? and name = upper(?)";
		int numRowsRemoved =
				jdbcTmpl.update(sql, sourceId, name);
		this.removeCachedSourceName(sourceId, null, name);
		return numRowsRemoved == 1;
	}
	/**
	 * Matches by ID when nameId is given, otherwise or additionally by case-insensitive name.
	 * Matches are collected first so the set is not changed while it is being streamed.
	 */
	private final void removeCachedSourceName(
			Integer sourceId, Integer nameId, String name) {
		final Collection<SourceName> sourceNames = this.idNames.get(sourceId);
		if (sourceNames == null) {
			return;
		}
		List<SourceName> matches = sourceNames.stream().filter(e -> {
			boolean removed = nameId != null && nameId.intValue() == e.getId();
			if (!removed && name != null) {
				removed = name.equalsIgnoreCase(e.getName());
			}
			return removed;
		}).collect(Collectors.toList());
		sourceNames.removeAll(matches);
	}

	@Override
	public Collection<SourceName> getNamesForSource(Integer sourceId) {
		// Returns null for an uncached source, and the cached collection itself rather than a
		// copy.
		return this.idNames.get(sourceId);
	}
	

	@Override
	public void refreshCachedSourceNames() {
		String sql = "select source_id, id, name from sourcename";
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> cacheAllNames");
		}

		final long startTime = System.currentTimeMillis();
		// A new map replaces the whole cache, so names deleted in the database drop out. The
		// logged size counts source IDs, not names.
		idNames = new HashMap<Integer, Collection<SourceName>>();
		this.jdbcTmpl.query(sql,  new SourceNameRowCallbackHandler());
		LOG.info("loaded " + idNames.size() + " source names in " + (System.currentTimeMillis()-startTime) + "ms");
		if (LOG.isDebugEnabled()) {
			LOG.debug("cached " + idNames.size());
		}

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- cacheAllNames");
		}
	}

	/**
	 * Gets all names for the source. Caches as well for repeated use.
	 */
	@Override
	public Collection<SourceName> getAndCacheNames(Integer sourceId) {
		String sql = "select source_id, id, name from sourcename where source_id = ?";
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> cacheAllNames");
		}

		// Rows are added to the existing cached set for this source; nothing is removed first.
		this.jdbcTmpl.query(sql,  new Object[] {sourceId}, new SourceNameRowCallbackHandler());

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- cacheAllNames");
		}
		return this.idNames.get(sourceId);
	}
	
	/**
	 * An extra hit on the database, so we have all names in memory.
	 * @param sourceIds IDs of the sources whose names are fetched
	 * @return mapping of Source ID to name
	 */
	@Override
	public Map<Integer, List<SourceName>> getSources(Set<Integer> sourceIds) {
		final Map<Integer, List<SourceName>> sourceNames = new HashMap<Integer, List<SourceName>>();
		final List<Integer> ids = new ArrayList<Integer>(sourceIds);
		
			// Chunks of 1000 because Oracle limits an IN list to 1000 expressions. An empty set
			// skips the loop and returns an empty map.
			for (int i = 0; i < ids.size(); i+=1000) {
				List<Integer> subList = ids.subList(i, Math.min(i+1000, ids.size()));
				// List.toString gives "[1, 2, 3]", turned here into "(1, 2, 3)"; Integer values
				// need no quoting.
				String sql = "select source_id, id, name from sourcename "
						+ "where source_id in " + subList.toString().replace('[', '(').replace(']', ')');
				this.jdbcTmpl.query(sql, new RowCallbackHandler() {
					
					@Override
					public void processRow(ResultSet rs) throws SQLException {
						Integer sourceId = rs.getInt("source_id");
						List<SourceName> existingSourceNames = sourceNames.get(sourceId);
						if (existingSourceNames == null) {
							existingSourceNames = new ArrayList<SourceName>();
							sourceNames.put(sourceId, existingSourceNames);
						}
						existingSourceNames.add(new SourceName(rs.getInt("id"), rs.getString("name")));
					}
				});
			}
		
		return sourceNames;
	}
	
	@Override
	public boolean exists(String name) {
		String sql = "select count(*) from sourcename where name = ?";
		// Upper-cased and trimmed to match the upper-case stored names. A null name throws.
		return 0 != this.jdbcTmpl.queryForObject(sql, new Object[] {name.toUpperCase().trim()}, Integer.class);
	}

	
}
