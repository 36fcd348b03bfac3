package alma.sourcecat.model;

import java.util.Comparator;

/**
 * Orders a source's names: a default name (J or j, four digits, + or -, four digits, e.g.
 * "J1234+5678") first, then the rest by name. Names that compare equal are one name.
 */
public class NamesComparator implements Comparator<SourceName> {

	private static final String DEFAULT_NAME = "^(J|j)\\d{4}(\\+|-)\\d{4}$";

	@Override
	public int compare(SourceName first, SourceName second) {
		boolean firstIsDefault = first.getName().matches(DEFAULT_NAME);
		if (firstIsDefault != second.getName().matches(DEFAULT_NAME)) {
			return firstIsDefault ? -1 : 1;
		}
		return first.getName().compareTo(second.getName());
	}

}
