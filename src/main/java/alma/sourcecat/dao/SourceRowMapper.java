package alma.sourcecat.dao;

import alma.sourcecat.model.Measurement;
import alma.sourcecat.model.Source;
import alma.sourcecat.model.SourceName;
import alma.sourcecat.model.Type;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.jdbc.core.RowMapper;

/**
 * <p>Row mapper for basic {@link Source} attributes,
 * together with the associated names, types and
 * measurements.
 */
class SourceRowMapper implements RowMapper<Source> {

	private static final Log LOG = LogFactory.getLog(SourceRowMapper.class);
	private final Source source;
	/**
	 * IDs already added, so repeated joined rows add each name, type and measurement once.
	 */
	private final HashSet<Integer> names;
	private final HashSet<Integer> types;
	private final HashSet<Integer> measurements;
	
	
	/**
	 * If {@link #mapRow(ResultSet, int)} is called
	 * across a range of rows, <strong>only the
	 * first row's source attributes will be
	 * retained</strong>, but the names, types and
	 * measurements from all rows will be added.
	 * 
	 * <p>If just the Source is needed, only one
	 * execution of {@link #mapRow(ResultSet, int)},
	 * e.g., on a ResultSet with exactly one row
	 * is required.
	 * 
	 * <p>For a valid Source, typically the row set
	 * should be sorted by the source table's
	 * primary key identifier before this mapper
	 * should be used to map the rows in a result
	 * set incrementally.
	 * 
	 * @param source Source to populate or adorn
	 * with names from subsequent rows. Can be
	 * empty, but should not be {@code null}.
	 * This argument is intended for use when we
	 * need parent source attributes,
	 * <strong>and</strong> all the associated names.
	 */
	public SourceRowMapper(Source source) {
		this.source = source;
		this.names = new HashSet<Integer>();
		this.types = new HashSet<Integer>();
		this.measurements = new HashSet<Integer>();
	}
	
	/**
	 * <p>Implementation returns null.
	 * Uses the {@link Source} object
	 * supplied by {@link #SourceRowMapper(Source)}
	 * construction and populates that with
	 * names from various rows.
	 *
	 * Will only return {@code null}.
	 */
	@Override
	public Source mapRow(ResultSet result,
			int rowNum) throws SQLException {
		if (LOG.isDebugEnabled()) {
			LOG.debug("-> mapRow(" + rowNum + ")");
		}
		if (LOG.isDebugEnabled()) {
			LOG.debug("source id: " + result.getInt("source_id"));
		}
		// Source attributes are copied only while the ID is 0, so the first row wins and a source
		// that already has an ID keeps its values.
		if (source.getId() == 0) {
			source.setId(result.getInt("source_id"));
			source.setRaDeg(result.getDouble("ra_deg"));
			source.setRaDegUncertainty(result.getDouble("ra_deg_uncertainty"));
			source.setDecDeg(result.getDouble("dec_deg"));
			source.setDecDegUncertainty(result.getDouble("dec_deg_uncertainty"));

			source.setUpdateUser(result.getString("update_user"));
			source.setUpdateDate(result.getDate("update_date"));
			source.setUpdateComment(result.getString("update_comment"));
		}
		int nameId = result.getInt("name_id");
		// getInt returns 0 for SQL NULL, so the > 0 check skips rows with no name; the same holds
		// for types and measurements below.
		if (nameId > 0 && !names.contains(nameId)) {
			source.addName(new SourceName(nameId, result.getString("name")));
			names.add(nameId);
		}
		int typeId = result.getInt("type_id");
		if (typeId > 0 && !types.contains(typeId)) {
			source.addType(new Type(typeId, result.getString("type_name")));
			types.add(typeId);
		}
		
		int measurementId = result.getInt("measurement_id");
		if (measurementId > 0 && !measurements.contains(measurementId)) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("adding measurement");
			}
			Measurement measurement = new Measurement(
					measurementId,
					result.getInt("catalogue_id"),
					source.getId(),
					result.getDouble("ra"),
					result.getString("ra_uncertainty"),
					result.getDouble("dec"),
					result.getString("dec_uncertainty"),
					result.getDouble("frequency"),
					result.getDouble("flux"),
					result.getString("flux_uncertainty"),
					result.getString("degree"),
					result.getString("degree_uncertainty"),
					result.getString("angle"),
					result.getString("angle_uncertainty"),
					result.getString("origin"),
					result.getDate("date_observed"),
					result.getInt("valid") != 0,
					result.getDouble("ra_deg"),
					result.getDouble("ra_deg_uncertainty"),
					result.getDouble("dec_deg"),
					result.getDouble("dec_deg_uncertainty"));
			// getDouble returns 0 for SQL NULL; the wasNull check leaves uvMin unset instead of 0.
			Double uvMin = result.getDouble("uvmin");
			if (!result.wasNull()) {
				LOG.debug("UVMIN was not null: " + uvMin);
				measurement.setUvMin(uvMin);
			}
			else {
				LOG.debug("JDBC said uvMin was null");
			}
			Double uvMax = result.getDouble("uvmax");
			if (!result.wasNull()) {
				measurement.setUvMax(uvMax);
			}
			
			source.addMeasurement(measurement);
			measurements.add(measurementId);
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("<- mapRow");
		}
		// row mapper results aside, we write to source
		// in this class, so we just return null.
		return null;
	}

}
