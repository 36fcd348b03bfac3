/*
 * Reads and writes source catalogue rows through a Spring JdbcTemplate that is built in
 * setDataSource, so that setter must run before any other method. Searches run in stages: one
 * query finds the matching sources and their positions, keyed by ID. Follow-up queries then fetch
 * names and types using an OR list of the IDs found. A single-source read issues four separate
 * queries that all fill one captured Source. Inserts draw IDs from database sequences, and most
 * updates and deletes report success only when exactly one row changed.
 */
package alma.sourcecat.dao;

import alma.sourcecat.model.Source;
import alma.sourcecat.model.SourceBand;
import alma.sourcecat.model.SourceName;
import alma.sourcecat.model.Type;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCallbackHandler;

/**
 * <p>DAO implementation for {@link Source}s.
 */
public final class SourceDaoImpl implements SourceDao {

	private static final Log LOG = LogFactory.getLog(SourceDaoImpl.class);
	/**
	 * Stays null until setDataSource is called, so any query made before that throws
	 * NullPointerException.
	 */
	private JdbcTemplate jdbcTmpl;
	
	private static final String DELETE_SQL = "DELETE FROM source_type WHERE source_id = ? AND type_id = ?";
	
	@Override
	public Boolean removeSourceType(Integer sourceId, Integer typeId) {
		boolean success = false;
		// A null ID skips the delete and returns false, and a DataAccessException is logged and
		// also yields false.
		if (sourceId != null && typeId != null) {
			try {
				success = jdbcTmpl.update(DELETE_SQL, sourceId, typeId) == 1;
			} catch (DataAccessException e) {
				LOG.error(String.format("Could not remove type %s from source %s.", typeId, sourceId), e);
			}
		}
		return success;
	}

	
	
	
	
	private static final String ID_SQL = "SELECT source_id_seq.nextval FROM dual";
	private static final String INSERT_SQL =
			"INSERT INTO sources (source_id) VALUES (?)";
	
	@Override
	public Integer addSource() {
		// The sequence value is fetched first, so the inserted row and the returned ID are the
		// same number.
		int sourceId = jdbcTmpl.queryForObject(ID_SQL, Integer.class);
		int res = jdbcTmpl.update(INSERT_SQL, sourceId);
		// Returns 0 when the insert did not affect exactly one row.
		return res == 1 ? sourceId : 0;
	}
	
	
	

	/**
	 * Sets the data source and creates the
	 * {@link JdbcTemplate} instance used to access
	 * the database.
	 * 
	 * @param ds Data source containing connection and
	 * access info.
	 */
	public void setDataSource(DataSource ds) {
		jdbcTmpl = new JdbcTemplate(ds);
	}
	
	/**
	 * Searches sources by name and spectral index range, returning at most
	 * {@code limit - 1} rows, then fills in the names and types of the found sources.
	 */
	@Override
	public List<Source> getSources(String sourceName, Integer limit, Double spectralIndexMin, Double spectralIndexMax) {
		List<Object> parameters = new ArrayList<Object>(10);
		// "where 1 = 1" lets each optional filter below be appended uniformly as " and ...".
		String sql = "select distinct s.source_id, ra_deg, ra_deg_uncertainty, dec_deg, dec_deg_uncertainty "
				+ "from sources s "
				+ "inner join sourcename sn on sn.source_id = s.source_id "
				+ "left join source_band sb on s.source_id = sb.source_id where 1 = 1";
		// "where 1 = 0" lets formSql append " or source_id = ?" terms, and with no terms appended
		// the query matches nothing.
		String nameSql = "select source_id, id, name from sourcename where 1 = 0";
		String typeSql = "select st.source_id, t.type_id as id, t.type_name as name from source_type st "
				+ "  inner join types t on t.type_id = st.type_id where 1 = 0";
		
		if (sourceName != null) {
			sql += " and upper(name) like ?";
			// Matches names as a case-insensitive substring: " j1234 " becomes "%J1234%".
			parameters.add("%" + sourceName.toUpperCase().trim() + "%");
		}
		if (spectralIndexMin != null) {
			// The spectral index columns come from a left join, so either bound drops sources that
			// have no source_band rows, because comparisons with NULL are never true.
			sql += " and sb.spectral_index >= ?";
			parameters.add(spectralIndexMin);
		}
		if (spectralIndexMax != null) {
			sql += " and sb.spectral_index <= ?";
			parameters.add(spectralIndexMax);
		}
		// Rownum is compared strictly, so a limit of 10 yields at most 9 rows. Oracle applies it
		// before DISTINCT, so duplicate join rows count toward the limit. A null limit matches no
		// rows.
		sql += " and rownum < ?";
		parameters.add(limit);
		
		// Keyed by source ID, so the repeated join rows for one source (one per name or band)
		// collapse into a single Source.
		final Map<Integer, Source> sources = new HashMap<Integer, Source>();
		this.jdbcTmpl.query(sql, parameters.toArray(),  new RowCallbackHandler() {
			
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				Integer id = rs.getInt("source_id");
				Source source = sources.get(id);
				if (source == null) {
					source = new Source(id);
					sources.put(id, source);
				}
				populatePosition(source, rs);
			}
		});
		// Skipping this when nothing was found avoids running follow-up queries whose WHERE would
		// be just "1 = 0".
		if (!sources.isEmpty()) {
			// formSql empties the search parameters and refills them with the found IDs. Both
			// follow-up queries reuse that list in the same keySet order. For IDs 4 and 7 it
			// returns " or source_id = ? or source_id = ?" with parameters [4, 7].
			String paramSql = formSql(sources, parameters);

			jdbcTmpl.queryForList(nameSql + paramSql, parameters.toArray()) 
				.stream().forEach(e -> sources.get(getInt(e, "source_id")).addName(
					new SourceName(getInt(e, "id"), getString(e, "name"))));

			jdbcTmpl.queryForList(typeSql + paramSql, parameters.toArray())
				.stream().forEach(e -> sources.get(getInt(e, "source_id")).addType(
						new Type(getInt(e, "id"), getString(e, "name"))));
		}
		
		// The order of the returned list follows HashMap iteration, not the SQL.
		return sources.isEmpty() ? Collections.emptyList() : new ArrayList<Source>(sources.values());
		
	}

	private static final Integer getInt(Map<String, Object> e, String key) {
		// queryForList returns numeric columns as BigDecimal here. A null value throws
		// NullPointerException, and any other type throws ClassCastException.
		return ((BigDecimal)e.get(key)).intValue();
	}
	
	private static final String getString(Map<String, Object> e, String key) {
		return (String)e.get(key);
	}

	/**
	 * Mutates the caller's list: any earlier search parameters are discarded before the ID
	 * parameters are added.
	 */
	private String formSql(Map<Integer, Source> sources, List<Object> parameters) {
		String whereClause = "";
		parameters.clear();
		for (Integer nextSourceId : sources.keySet()) {
			whereClause += " or source_id = ?";
			parameters.add(nextSourceId);
		}
		return whereClause;
	}

	private static void populatePosition(Source source, ResultSet rs)
			throws SQLException {
		source.setRaDeg(rs.getDouble("ra_deg"));
		// getDouble returns 0 for SQL NULL, so wasNull is checked to keep a missing coordinate as
		// null rather than 0.0.
		if (rs.wasNull()) {
			source.setRaDeg(null);
		}
		source.setRaDegUncertainty(rs.getDouble("ra_deg_uncertainty"));
		if (rs.wasNull()) {
			source.setRaDegUncertainty(null);
		}
		source.setDecDeg(rs.getDouble("dec_deg"));
		if (rs.wasNull()) {
			source.setDecDeg(null);
		}
		source.setDecDegUncertainty(rs.getDouble("dec_deg_uncertainty"));
		if (rs.wasNull()) {
			source.setDecDegUncertainty(null);
		}
	}

	/**
	 * <strong>Warning</strong> This does a lot of DB fetches.
	 * Retrieves a Source from the database.
	 * This is a REST method and as such, will populate the Source
	 * with rows from <code>sourcename</code>, relevant
	 * <code>source_band</code>, and <code>types</code>.
	 * Date and user information from those child objects
	 * are included.
	 * 
	 * @param sourceId ID of the source to fetch
	 * @return the populated source
	 */
	@Override
	public Source getSource(Integer sourceId) {
		final String sourceSql = "select ra_deg, ra_deg_uncertainty, "
				+ "dec_deg, dec_deg_uncertainty, s.update_date, s.update_user, "
				+ "s.update_comment from sources s "
				+ "WHERE s.source_id = :source_id";
		final String namesSql = "select id, name, is_alma_default from sourcename "
				+ "WHERE source_id = :source_id "
				+ "order by is_alma_default desc, name asc";
		final String bandsSql = "select sb.id, r.range_id, r.frequency_min, r.range_name, "
				+ "sb.uvmin, sb.uvmax, sb.spectral_index,  sb.update_date, sb.update_user, "
				+ "sb.update_comment from source_band sb "
				+ "  inner join ranges r "
				+ "    on sb.band_id = r.range_id "
				+ "WHERE source_id = :source_id "
				+ "order by r.frequency_min asc";

		final String typesSql = "select s.type_id, s.type_name from types s "
				+ "inner join source_type st on st.type_id = s.type_id where st.source_id = ?";
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> getSourceRest(" + sourceId + ")");
		}
				
		// Starts with ID 0. If no sources row matches, the callback never runs and the Source is
		// returned with ID 0 and no position. It still collects any names, bands and types found
		// for sourceId.
		final Source source = new Source(0);

		jdbcTmpl.query(sourceSql, 
				new RowCallbackHandler() {
					
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				// The source adorned here is "captured" from the calling method scope.
				source.setId(sourceId);
				populatePosition(source, rs);
				source.setUpdateComment(rs.getString("update_comment"));
				source.setUpdateDate(rs.getTimestamp("update_date"));
				source.setUpdateUser(rs.getString("update_user"));
			}
			
		}, sourceId);
		
		jdbcTmpl.query(namesSql, new RowCallbackHandler() {
			
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				source.addName(new SourceName(rs.getInt("id"), rs.getString("name")));
			}
		}, sourceId);

		// Bands are appended in ascending frequency_min order, as the query sorts them.
		jdbcTmpl.query(bandsSql, new RowCallbackHandler() {

			@Override
			public void processRow(ResultSet rs) throws SQLException {
				SourceBand sourceBand = SourceBandDaoImpl.createSourceBand(rs);
				sourceBand.setUpdateComment(rs.getString("update_comment"));
				sourceBand.setUpdateUser(rs.getString("update_user"));
				sourceBand.setUpdateDate(rs.getDate("update_date"));
				source.addSourceBand(sourceBand);
			}
		}, sourceId);

		jdbcTmpl.query(typesSql, new RowCallbackHandler() {
			
			@Override
			public void processRow(ResultSet rs) throws SQLException {
				source.addType(new Type(rs.getInt("type_id"), rs.getString("type_name")));
			}
		}, sourceId);

		if (LOG.isDebugEnabled()) {
			LOG.debug("<- getSourceRest");
		}
		
		return source;
	}
	

	/**
	 * <p>This updates the basic fields of a source. Does not update associated names,
	 * ranges, or types.
	 * 
	 * <p>Returns whether {@link JdbcTemplate#update(String, Object...)} changed exactly one row.
	 * 
	 * @param source The source to update.
	 * @return true if the method was successful.
	 */
	@Override
	public Boolean updateSource(final Source source) {
		// Updates user and date of any sources changed.
		String updateSql = "UPDATE sources "
				+ "SET "
				+ "    ra_deg = ?, "
				+ "    ra_deg_uncertainty = ?, "
				+ "    dec_deg = ?, "
				+ "    dec_deg_uncertainty = ?, "
				+ "    update_user = ?, "
				+ "    update_date = sysdate, "
				+ "    update_comment = ? "
				+ "WHERE source_id = ?";
		
		// update_date is set to the database sysdate, so any date held on the Source is ignored.
		return jdbcTmpl.update(updateSql,
				source.getRaDeg(),
				source.getRaDegUncertainty(),
				source.getDecDeg(),
				source.getDecDegUncertainty(),
				source.getUpdateUser(),
				source.getUpdateComment(),
				source.getId()
				) == 1;
		
	}
	
	@Override
	public Integer addSource(String name,
			Double raDeg,
			Double raDegUncertainty,
			Double decDeg,
			Double decDegUncertainty,
			String createdBy) {
		
		String idSql = "select source_id_seq.nextval from dual";
		String sourceSql = "insert into sources "
				+ "(source_id, ra_deg, ra_deg_uncertainty, dec_deg, dec_deg_uncertainty, update_user, update_comment, update_date) "
				+ "values (?, ?, ?, ?, ?, ?, 'created', sysdate)";
		String bandSql = "insert into source_band (id, source_id, band_id, update_date, update_user, update_comment) "
				+ "select source_band_seq.nextval, source_id, range_id, sysdate, 'unknown', 'created' "
				+ "from sources s "
				+ "cross join ranges r "
				+ "where source_id = ?";
		
		Integer newId = jdbcTmpl.queryForObject(idSql, Integer.class);
		// The explicit SQL types let null coordinates bind as NUMERIC instead of relying on driver
		// type inference.
		jdbcTmpl.update(sourceSql, new Object[] {newId, raDeg, raDegUncertainty, decDeg,
				decDegUncertainty, createdBy},
				new int[] {Types.INTEGER, Types.NUMERIC, Types.NUMERIC, Types.NUMERIC,
				Types.NUMERIC, Types.VARCHAR});
		// The cross join inserts one source_band row per row in ranges for the new source, each
		// with its own ID from source_band_seq.
		jdbcTmpl.update(bandSql, newId);
		// Returns the new ID without checking either update count.
		return newId;
	}
	
}
