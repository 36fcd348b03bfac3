/*
 * Holds one catalogue measurement of a source and builds lists of them from XML-RPC responses.
 * Every field but uvMin and uvMax is fixed by the constructor, and those two are filled afterwards
 * by setters that convertResponse calls once the object is built. convertResponse turns each
 * element into a map through Source.convertToMaps, casts each keyed value to its constructor type
 * and collects the results in order. toString is the only reader of the fields.
 */
package alma.sourcecat.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One measurement of a source from a catalogue.
 */
public class Measurement {

	private final int id;
	private final int catalogueId;
	private final int sourceId;
	private final Double ra;
	/**
	 * Uncertainties, degree and angle come as strings, while ra, dec, frequency and flux are
	 * Double; the raDeg and decDeg pair carries Double uncertainties.
	 */
	private final String raUncertainty;
	private final Double dec;
	private final String decUncertainty;
	private final Double frequency;
	private final Double flux;
	private final String fluxUncertainty;
	private final String degree;
	private final String degreeUncertainty;
	private final String angle;
	private final String angleUncertainty;
	private final String origin;
	private final Date dateObserved;
	private final Boolean valid;
	private final Double raDeg;
	private final Double raDegUncertainty;
	private final Double decDeg;
	private final Double decDegUncertainty;
	/**
	 * Not final and not taken by the constructor, so they stay null unless a setter runs.
	 */
	private Double uvMin;
	private Double uvMax;

	public Measurement(int id, int catalogueId, int sourceId,
			Double ra, String raUncertainty, Double dec, String decUncertainty,
			Double frequency, Double flux, String fluxUncertainty,
			String degree, String degreeUncertainty, String angle, String angleUncertainty,
			String origin, Date dateObserved, Boolean valid,
			Double raDeg, Double raDegUncertainty, Double decDeg, Double decDegUncertainty) {
		this.id = id;
		this.catalogueId = catalogueId;
		this.sourceId = sourceId;
		this.ra = ra;
		this.raUncertainty = raUncertainty;
		this.dec = dec;
		this.decUncertainty = decUncertainty;
		this.frequency = frequency;
		this.flux = flux;
		this.fluxUncertainty = fluxUncertainty;
		this.degree = degree;
		this.degreeUncertainty = degreeUncertainty;
		this.angle = angle;
		this.angleUncertainty = angleUncertainty;
		this.origin = origin;
		this.dateObserved = dateObserved;
		this.valid = valid;
		this.raDeg = raDeg;
		this.raDegUncertainty = raDegUncertainty;
		this.decDeg = decDeg;
		this.decDegUncertainty = decDegUncertainty;
	}

	public void setUvMin(Double uvMin) {
		this.uvMin = uvMin;
	}

	public void setUvMax(Double uvMax) {
		this.uvMax = uvMax;
	}

	@Override
	public String toString() {
		// Prints every field, nulls included, in declaration order; SourceTest matches pieces of
		// this text such as "uvMin=10.0, uvMax=null]", so renaming or reordering a label breaks
		// it.
		return "Measurement [id=" + id + ", catalogueId=" + catalogueId + ", sourceId="
				+ sourceId + ", ra=" + ra + ", raUncertainty=" + raUncertainty + ", dec="
				+ dec + ", decUncertainty=" + decUncertainty + ", frequency=" + frequency
				+ ", flux=" + flux + ", fluxUncertainty=" + fluxUncertainty + ", degree="
				+ degree + ", degreeUncertainty=" + degreeUncertainty + ", angle=" + angle
				+ ", angleUncertainty=" + angleUncertainty + ", origin=" + origin
				+ ", dateObserved=" + dateObserved + ", valid=" + valid + ", raDeg=" + raDeg
				+ ", raDegUncertainty=" + raDegUncertainty + ", decDeg=" + decDeg
				+ ", decDegUncertainty=" + decDegUncertainty + ", uvMin=" + uvMin
				+ ", uvMax=" + uvMax + "]";
	}

	/**
	 * Converts the measurement structs of an XML-RPC response, keyed by the column labels of the
	 * measurements query. uvmin and uvmax stay unset when absent. An element that is not a struct
	 * throws IllegalArgumentException.
	 */
	public static List<Measurement> convertResponse(Object[] xmlrpcMeasurements) throws IllegalArgumentException {
		List<Measurement> measurements = new ArrayList<Measurement>();
		for (Map<?, ?> map : Source.convertToMaps(xmlrpcMeasurements)) {
			// A missing key gives null, which the Double, String, Date and Boolean parameters
			// accept, but the three ids are unboxed into int and so must be present; a value of
			// another type throws ClassCastException.
			Measurement measurement = new Measurement(
					(Integer) map.get("measurement_id"),
					(Integer) map.get("catalogue_id"),
					(Integer) map.get("source_id"),
					(Double) map.get("ra"),
					(String) map.get("ra_uncertainty"),
					(Double) map.get("dec"),
					(String) map.get("dec_uncertainty"),
					(Double) map.get("frequency"),
					(Double) map.get("flux"),
					(String) map.get("flux_uncertainty"),
					(String) map.get("degree"),
					(String) map.get("degree_uncertainty"),
					(String) map.get("angle"),
					(String) map.get("angle_uncertainty"),
					(String) map.get("origin"),
					(Date) map.get("date_observed"),
					(Boolean) map.get("valid"),
					(Double) map.get("ra_deg"),
					(Double) map.get("ra_deg_uncertainty"),
					(Double) map.get("dec_deg"),
					(Double) map.get("dec_deg_uncertainty"));
			// Example: the struct in SourceTest has uvmin 10.0 and no uvmax, giving uvMin=10.0 and
			// uvMax=null.
			measurement.setUvMin((Double) map.get("uvmin"));
			measurement.setUvMax((Double) map.get("uvmax"));
			measurements.add(measurement);
		}
		return measurements;
	}

}
