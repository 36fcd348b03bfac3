/*
 * Tests Source.convertResponse on hand-built maps shaped like XML-RPC structs: a source with
 * names, one measurement and one type, and the two ways the input is rejected.
 */
package alma.sourcecat.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class SourceTest {

	/**
	 * Arguments alternate key then value; an odd count throws ArrayIndexOutOfBoundsException when
	 * the last key has no value.
	 */
	private static Map<String, Object> struct(Object... keysAndValues) {
		Map<String, Object> struct = new HashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			struct.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return struct;
	}

	/**
	 * Only the names vary; the measurement lacks uvmax and every uncertainty, which come back
	 * null.
	 */
	private static Map<String, Object> source(Object[] names) {
		Object measurement = struct("measurement_id", 7, "catalogue_id", 2, "source_id", 5,
				"ra", 84.7, "frequency", 91.5, "flux", 1.25, "origin", "survey",
				"date_observed", new Date(0), "valid", true, "uvmin", 10.0);
		return struct("source_id", 5, "names", names, "measurements", new Object[] {measurement},
				"types", new Object[] {struct("type_id", 1, "type_name", "quasar")});
	}

	@Test
	public void convertResponseReadsNamesMeasurementsAndTypes() {
		Source source = Source.convertResponse(source(new Object[] {
				struct("name_id", 1, "name", "NGC 1068"),
				struct("name_id", 2, "name", "J0242-0000"),
				struct("name_id", 3, "name", "3C 71"),
				struct("name_id", 4, "name", "NGC 1068")}));
		assertEquals(5, source.getId());
		// Four names go in and three come out: the two "NGC 1068" entries count as one, keeping id
		// 1, "J0242-0000" leads as a default name, and "3C 71" sorts before "NGC 1068".
		assertEquals("[SourceName [id=2, name=J0242-0000], SourceName [id=3, name=3C 71], "
				+ "SourceName [id=1, name=NGC 1068]]", source.getNames().toString());
		assertEquals("[Type [id=1, name=quasar]]", source.getTypes().toString());
		String measurement = source.getMeasurements().toString();
		assertTrue(measurement, measurement.contains("id=7, catalogueId=2, sourceId=5, ra=84.7,"));
		assertTrue(measurement, measurement.contains("flux=1.25,"));
		assertTrue(measurement, measurement.contains("valid=true,"));
		assertTrue(measurement, measurement.endsWith("uvMin=10.0, uvMax=null]]"));
	}

	@Test
	public void convertResponseRejectsAMissingArrayOrAnElementThatIsNoStruct() {
		try {
			// A null names array fails with the message Source.XMLRPC_NAMES.
			Source.convertResponse(source(null));
			fail();
		} catch (IllegalArgumentException e) {
			assertEquals(Source.XMLRPC_NAMES, e.getMessage());
		}
		try {
			// A string where a struct belongs fails with no message.
			Source.convertResponse(source(new Object[] {"NGC 1068"}));
			fail();
		} catch (IllegalArgumentException e) {
			assertNull(e.getMessage());
		}
	}

}
