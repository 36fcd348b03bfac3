/*
 * Source holds one catalog source: its id, names, measurements, types, position with
 * uncertainties, last-update details and bands. It is built either empty or by id and then filled
 * through the add and set methods, or from an XML-RPC struct through convertResponse.
 * convertResponse checks that the struct is a Map and passes it to the private constructor, which
 * reads only the id, names, measurements and types. Each array element is converted by the element
 * class's own convertResponse, while position, update fields and bands keep their defaults.
 */
package alma.sourcecat.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Java representation of the Source type returned by the Source Catalog web service
 * 
 */
public class Source {

	/**
	 * Keys looked up in the XML-RPC struct; each one is also the message of the exception thrown
	 * when that entry is missing or of the wrong type.
	 */
	public static final String XMLRPC_ID = "source_id";
	public static final String XMLRPC_NAMES = "names";
	public static final String XMLRPC_MEASUREMENTS = "measurements";
	public static final String XMLRPC_TYPES = "types";
	
	private final LinkedList<Measurement> measurements = new LinkedList<Measurement>();
	/**
	 * The TreeSet orders names by NamesComparator, and adding a name that compares equal to one
	 * already present leaves the set unchanged.
	 */
	private final Set<SourceName> names = new TreeSet<SourceName>(new NamesComparator());
	private final LinkedList<Type> types = new LinkedList<Type>();
	private int id;
	private Double raDeg;
	private Double raDegUncertainty;
	private Double decDeg;
	private Double decDegUncertainty;
	private Date updateDate;
	private String updateUser;
	private String updateComment;
	private List<SourceBand> sourceBands = new ArrayList<SourceBand>(10);

	
	/**
	 * Fails fast: a source_id that is absent or not an Integer, for instance a Long 5, throws
	 * before any list is filled.
	 */
	private Source(Map<?, ?> map) {
		Object id = map.get(XMLRPC_ID);
		
		if (id == null) {
			throw new IllegalArgumentException(XMLRPC_ID);
		}
		if (! (id instanceof Integer)) {
			throw new IllegalArgumentException(XMLRPC_ID);
		}
		this.id = (Integer) id;
		
		// An absent key gives null from the map, and convertToObjectArray also turns a value that
		// is not an array into null, so this single check rejects both cases.
		Object [] names = convertToObjectArray(map.get(XMLRPC_NAMES));
		if (names == null) {
			throw new IllegalArgumentException(XMLRPC_NAMES);
		}
		for (SourceName n : SourceName.convertResponse(names)) {
			this.names.add(n);
		}
		
		Object [] measurements = convertToObjectArray(map.get(XMLRPC_MEASUREMENTS)) ;
		if (measurements == null) {
			throw new IllegalArgumentException(XMLRPC_MEASUREMENTS);
		}
		for (Measurement m : Measurement.convertResponse(measurements)) {
			this.measurements.add(m);
		}

		Object [] types = convertToObjectArray(map.get(XMLRPC_TYPES)) ;
		if (types == null) {
			throw new IllegalArgumentException(XMLRPC_TYPES);
		}
		for (Type t : Type.convertResponse(types)) {
			this.types.add(t);
		}
		
	}
	
	public Source() {
	}

	public Source(int id) {
		this.id = id;
	}
	
	public int getId() {
		return id;
	}

	public void addMeasurement(Measurement measurement) {
		measurements.add(measurement);
	}

	/**
	 * Returns the field itself, so a caller that changes this list changes the source.
	 */
	public List<Measurement> getMeasurements() {
		return measurements;
	}

	public void addName(SourceName name) {
		names.add(name);
	}

	/**
	 * Returns a new list in comparator order, so adding to it does not add a name to the source.
	 */
	public List<SourceName> getNames() {
		return new ArrayList<SourceName>(names);
	}

	public void addType(Type type) {
		this.types.add(type);
	}

	public List<Type> getTypes() {
		return types;
	}

	public void setId(int id) {
		this.id = id;
	}

	public Double getRaDeg() {
		return raDeg;
	}

	public void setRaDeg(Double raDeg) {
		this.raDeg = raDeg;
	}

	public Double getRaDegUncertainty() {
		return raDegUncertainty;
	}

	public void setRaDegUncertainty(Double raDegUncertainty) {
		this.raDegUncertainty = raDegUncertainty;
	}

	public Double getDecDeg() {
		return decDeg;
	}

	public void setDecDeg(Double decDeg) {
		this.decDeg = decDeg;
	}

	public Double getDecDegUncertainty() {
		return decDegUncertainty;
	}

	public void setDecDegUncertainty(Double decDegUncertainty) {
		this.decDegUncertainty = decDegUncertainty;
	}

	public Date getUpdateDate() {
		return updateDate;
	}

	public void setUpdateDate(Date updateDate) {
		this.updateDate = updateDate;
	}

	public String getUpdateUser() {
		return updateUser;
	}

	public void setUpdateUser(String updateUser) {
		this.updateUser = updateUser;
	}

	public String getUpdateComment() {
		return updateComment;
	}

	public void setUpdateComment(String updateComment) {
		this.updateComment = updateComment;
	}

	@Override
	public String toString() {
		return "Source [measurements=" + measurements + ", names=" + names
				+ ", types=" + types + ", id=" + id + ", raDeg=" + raDeg
				+ ", raDegUncertainty=" + raDegUncertainty + ", decDeg="
				+ decDeg + ", decDegUncertainty=" + decDegUncertainty
				+ ", updateDate=" + updateDate + ", updateUser=" + updateUser
				+ ", updateComment=" + updateComment + ", sourceBands="
				+ sourceBands + "]";
	}

	public void addSourceBand(SourceBand sourceBand) {
		sourceBands.add(sourceBand);
	}
	
	public List<SourceBand> getSourceBands() {
		return sourceBands;
	}

	/**
	 * Anything that is not a Map, including null, throws IllegalArgumentException with no message;
	 * a Map with bad entries throws from the constructor instead.
	 */
	public static Source convertResponse(Object xmlrpcResponse) throws IllegalArgumentException {
		
		if (!(xmlrpcResponse instanceof Map<?,?>)) {
			throw new IllegalArgumentException();
		}
		return new Source((Map<?,?>) xmlrpcResponse);

	}
	
	/**
	 * Returns the same array object, not a copy, when params is an Object array; for any other
	 * value, such as a List, it returns null.
	 */
	private Object [] convertToObjectArray(Object params) {
		Object [] arrayOfParams = null;
		if (params instanceof Object []) {
			arrayOfParams = (Object []) params;
		}
		return arrayOfParams;
	}

	/**
	 * Gives the elements of an XML-RPC array as structs; an element that is not a Map throws
	 * IllegalArgumentException with no message.
	 */
	static List<Map<?, ?>> convertToMaps(Object [] elements) throws IllegalArgumentException {
		// The list is sized to the element count, and an empty array gives an empty list.
		List<Map<?, ?>> maps = new ArrayList<Map<?, ?>>(elements.length);
		for (Object element : elements) {
			if (!(element instanceof Map<?, ?>)) {
				throw new IllegalArgumentException();
			}
			maps.add((Map<?, ?>) element);
		}
		return maps;
	}

}
