/*
 * Tests SourceNameDaoImpl, whose getNamesForSource answers from a cache of names per source. setUp
 * makes two bare sources and writes one name straight into the table before the DAO exists.
 * addNameBehindTheCache puts a name in the table without the DAO knowing, and names() joins names
 * with semicolons so each expectation is one string.
 */
package alma.sourcecat.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alma.sourcecat.model.SourceName;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class SourceNameDaoImplTest {

	@Rule
	public TestDatabase db = new TestDatabase();
	private SourceNameDaoImpl dao;
	private int sourceId;
	private int otherSourceId;

	@Before
	public void setUp() {
		SourceDaoImpl sourceDao = new SourceDaoImpl();
		sourceDao.setDataSource(db.dataSource);
		sourceId = sourceDao.addSource();
		otherSourceId = sourceDao.addSource();
		// This row is written before the DAO is made, and
		// getNamesForSourceGivesTheNamesCachedAtStart expects it in the cache, so these steps must
		// keep their order.
		addNameBehindTheCache(sourceId, "NGC 1068");
		dao = new SourceNameDaoImpl();
		dao.setDataSource(db.dataSource);
	}

	private void addNameBehindTheCache(int id, String name) {
		db.jdbc.update("INSERT INTO sourcename VALUES (name_id_seq.nextval, ?, ?, 'N')", id, name);
	}

	private String names(Collection<SourceName> sourceNames) {
		StringBuilder text = new StringBuilder();
		for (SourceName name : sourceNames) {
			text.append(name.getName()).append(';');
		}
		return text.toString();
	}

	@Test
	public void addSourceNameStoresUpperCaseWithDefaultFlag() {
		// Both names are stored upper-case; "J1234-5678" has the J, four digits, sign, four digits
		// form and gets flag Y, while "3C 273" gets N.
		Integer jName = dao.addSourceName(sourceId, "j1234-5678");
		Integer otherName = dao.addSourceName(sourceId, "3c 273");
		assertEquals("Y", db.jdbc.queryForObject(
				"SELECT is_alma_default FROM sourcename WHERE id = ? AND name = 'J1234-5678'", String.class, jName));
		assertEquals("N", db.jdbc.queryForObject(
				"SELECT is_alma_default FROM sourcename WHERE id = ? AND name = '3C 273'", String.class, otherName));
		// The cache lists names in name order: "3C 273", "J1234-5678", "NGC 1068".
		assertEquals("3C 273;J1234-5678;NGC 1068;", names(dao.getNamesForSource(sourceId)));
		// A source id with no source gives 0 instead of a name id.
		assertEquals(Integer.valueOf(0), dao.addSourceName(sourceId + 100, "M 87"));
	}

	@Test
	public void removeSourceNameByIdDeletesTheRowAndCachedName() {
		Integer nameId = dao.addSourceName(sourceId, "M 87");
		// The name belongs to sourceId, so removing it under the other source fails and leaves it
		// in place.
		assertFalse(dao.removeSourceName(otherSourceId, nameId));
		assertTrue(dao.removeSourceName(sourceId, nameId));
		assertEquals(Integer.valueOf(0), db.jdbc.queryForObject(
				"SELECT count(*) FROM sourcename WHERE id = ?", Integer.class, nameId));
		assertEquals("NGC 1068;", names(dao.getNamesForSource(sourceId)));
	}

	@Test
	public void removeSourceNameByNameIgnoresCase() {
		assertTrue(dao.removeSourceName(sourceId, "ngc 1068"));
		assertFalse(dao.removeSourceName(sourceId, "ngc 1068"));
		assertFalse(dao.exists("NGC 1068"));
		assertEquals("", names(dao.getNamesForSource(sourceId)));
	}

	@Test
	public void getNamesForSourceGivesTheNamesCachedAtStart() {
		assertEquals("NGC 1068;", names(dao.getNamesForSource(sourceId)));
		// A source with no cached names gives null, not an empty list.
		assertNull(dao.getNamesForSource(otherSourceId));
	}

	@Test
	public void getSourcesMapsEachSourceToItsNames() {
		addNameBehindTheCache(otherSourceId, "M 87");
		// "M 87" was written after the DAO was made yet is found, so getSources reads the table;
		// an empty id set gives an empty map.
		Map<Integer, List<SourceName>> found = dao.getSources(new HashSet<Integer>(Arrays.asList(sourceId, otherSourceId)));
		assertEquals(2, found.size());
		assertEquals("NGC 1068;", names(found.get(sourceId)));
		assertEquals("M 87;", names(found.get(otherSourceId)));
		assertTrue(dao.getSources(Collections.<Integer>emptySet()).isEmpty());
	}

	@Test
	public void getAndCacheNamesReadsNamesWrittenBehindTheCache() {
		addNameBehindTheCache(sourceId, "M 87");
		assertEquals("M 87;NGC 1068;", names(dao.getAndCacheNames(sourceId)));
		assertEquals("M 87;NGC 1068;", names(dao.getNamesForSource(sourceId)));
	}

	@Test
	public void refreshCachedSourceNamesMatchesTheTable() {
		// With every row gone, the refresh drops the cached "NGC 1068" and picks up only "M 87".
		db.jdbc.update("DELETE FROM sourcename");
		addNameBehindTheCache(otherSourceId, "M 87");
		dao.refreshCachedSourceNames();
		assertNull(dao.getNamesForSource(sourceId));
		assertEquals("M 87;", names(dao.getNamesForSource(otherSourceId)));
	}

	@Test
	public void existsIgnoresCaseAndSpaces() {
		// Surrounding spaces and case are ignored, but a partial name does not match.
		assertTrue(dao.exists("  ngc 1068 "));
		assertFalse(dao.exists("NGC 10"));
	}

}
