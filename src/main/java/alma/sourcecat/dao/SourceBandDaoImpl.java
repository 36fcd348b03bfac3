package alma.sourcecat.dao;

import alma.sourcecat.model.SourceBand;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * <p>Reads {@link SourceBand}s from the rows of the bands query.
 */
public final class SourceBandDaoImpl {

	/**
	 * Builds a band from the current row's id, range_id, frequency_min, range_name, uvmin, uvmax
	 * and spectral_index. getDouble returns 0 for SQL NULL, so a NULL number stays null.
	 */
	public static SourceBand createSourceBand(ResultSet rs) throws SQLException {
		return new SourceBand(rs.getInt("id"),
				rs.getInt("range_id"),
				getDouble(rs, "frequency_min"),
				rs.getString("range_name"),
				getDouble(rs, "uvmin"),
				getDouble(rs, "uvmax"),
				getDouble(rs, "spectral_index"));
	}

	private static Double getDouble(ResultSet rs, String column) throws SQLException {
		double value = rs.getDouble(column);
		return rs.wasNull() ? null : value;
	}

}
