package alma.sourcecat.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A type that a source is linked to.
 */
public class Type {

	private final int id;
	private final String name;

	public Type(int id, String name) {
		this.id = id;
		this.name = name;
	}

	@Override
	public String toString() {
		return "Type [id=" + id + ", name=" + name + "]";
	}

	/**
	 * Converts the type structs of an XML-RPC response. An element that is not a struct throws
	 * IllegalArgumentException.
	 */
	public static List<Type> convertResponse(Object[] xmlrpcTypes) throws IllegalArgumentException {
		List<Type> types = new ArrayList<Type>();
		for (Map<?, ?> map : Source.convertToMaps(xmlrpcTypes)) {
			types.add(new Type((Integer) map.get("type_id"), (String) map.get("type_name")));
		}
		return types;
	}

}
