package alma.sourcecat.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One name of a source. Ordered by name, then by ID.
 */
public class SourceName implements Comparable<SourceName> {

	private final int id;
	private final String name;

	public SourceName(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public int compareTo(SourceName other) {
		int byName = name.compareTo(other.name);
		return byName != 0 ? byName : Integer.compare(id, other.id);
	}

	@Override
	public String toString() {
		return "SourceName [id=" + id + ", name=" + name + "]";
	}

	/**
	 * Converts the name structs of an XML-RPC response. An element that is not a struct throws
	 * IllegalArgumentException.
	 */
	public static List<SourceName> convertResponse(Object[] xmlrpcNames) throws IllegalArgumentException {
		List<SourceName> names = new ArrayList<SourceName>();
		for (Map<?, ?> map : Source.convertToMaps(xmlrpcNames)) {
			names.add(new SourceName((Integer) map.get("name_id"), (String) map.get("name")));
		}
		return names;
	}

}
