/*
 * Tests SourceDaoImpl against a database that the TestDatabase rule builds anew for each test.
 * setUp seeds three frequency ranges and one type, and addNamedSource makes a positioned source
 * with one name, the type link and a spectral index on every band. Each test drives one DAO method
 * and checks either the rows it wrote or the Source it returned.
 */
package alma.sourcecat.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import alma.sourcecat.model.Source;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class SourceDaoImplTest {

	@Rule
	public TestDatabase db = new TestDatabase();
	private SourceDaoImpl dao;

	@Before
	public void setUp() {
		dao = new SourceDaoImpl();
		dao.setDataSource(db.dataSource);
		// Ids run 1 to 3 as high, low, middle, but frequencies are 300, 90 and 150; getSource
		// returns the bands as low, middle, high, which follows frequency, not id.
		db.jdbc.update("INSERT INTO ranges VALUES (1, 'high', 300)");
		db.jdbc.update("INSERT INTO ranges VALUES (2, 'low', 90)");
		db.jdbc.update("INSERT INTO ranges VALUES (3, 'middle', 150)");
		db.jdbc.update("INSERT INTO types VALUES (1, 'quasar')");
	}

	/** Adds a source with a position, one name, one type and the given spectral index on its bands. */
	private Integer addNamedSource(String name, Double spectralIndex) {
		// addSource creates one band per range, three here, so the UPDATE below sets the spectral
		// index on all of them.
		Integer id = dao.addSource(null, 10.5, 0.1, -20.25, 0.2, "tester");
		db.jdbc.update("INSERT INTO sourcename VALUES (name_id_seq.nextval, ?, ?, 'N')", id, name);
		db.jdbc.update("INSERT INTO source_type VALUES (?, 1)", id);
		db.jdbc.update("UPDATE source_band SET spectral_index = ? WHERE source_id = ?", spectralIndex, id);
		return id;
	}

	@Test
	public void addSourceInsertsABareSource() {
		Integer id = dao.addSource();
		assertTrue(id > 0);
		assertEquals(Integer.valueOf(1), db.jdbc.queryForObject(
				"SELECT count(*) FROM sources WHERE source_id = ? AND ra_deg IS NULL", Integer.class, id));
	}

	@Test
	public void addSourceStoresPositionUserAndOneBandPerRange() {
		Integer id = dao.addSource("NGC 1", 10.5, 0.1, -20.25, null, "tester");
		Map<String, Object> row = db.jdbc.queryForMap("SELECT * FROM sources WHERE source_id = ?", id);
		assertEquals(10.5, ((Number) row.get("ra_deg")).doubleValue(), 0);
		assertEquals(-20.25, ((Number) row.get("dec_deg")).doubleValue(), 0);
		assertNull(row.get("dec_deg_uncertainty"));
		assertEquals("tester", row.get("update_user"));
		assertEquals("created", row.get("update_comment"));
		assertNotNull(row.get("update_date"));
		assertEquals(Integer.valueOf(3), db.jdbc.queryForObject(
				"SELECT count(*) FROM source_band WHERE source_id = ?", Integer.class, id));
	}

	@Test
	public void getSourcesMatchesNameAndSpectralIndex() {
		Integer ngc = addNamedSource("NGC 1068", -0.5);
		addNamedSource("3C 273", 0.7);

		// " ngc 10 " finds "NGC 1068", so the term is expected to be trimmed, matched regardless
		// of case and matched as part of a name; -0.5 lies in [-1, 0] while 0.7 does not.
		List<Source> found = dao.getSources(" ngc 10 ", 10, -1.0, 0.0);
		assertEquals(1, found.size());
		Source source = found.get(0);
		assertEquals(ngc.intValue(), source.getId());
		assertEquals(10.5, source.getRaDeg(), 0);
		assertEquals(0.2, source.getDecDegUncertainty(), 0);
		assertEquals("NGC 1068", source.getNames().get(0).getName());
		assertEquals("[Type [id=1, name=quasar]]", source.getTypes().toString());

		// "C" occurs in both "NGC 1068" and "3C 273".
		assertEquals(2, dao.getSources("C", 10, null, null).size());
		// The limit is exclusive.
		assertEquals(1, dao.getSources("C", 2, null, null).size());
		// A minimum of 0.0 excludes the source whose index is -0.5.
		assertTrue(dao.getSources("NGC", 10, 0.0, null).isEmpty());
		assertTrue(dao.getSources("M 87", 10, null, null).isEmpty());
	}

	@Test
	public void getSourceReadsPositionNamesBandsAndTypes() {
		Integer id = addNamedSource("NGC 1068", 0.3);
		// A second name flagged 'Y'; the checks below expect it listed before "NGC 1068".
		db.jdbc.update("INSERT INTO sourcename VALUES (name_id_seq.nextval, ?, 'J0242-0000', 'Y')", id);

		Source source = dao.getSource(id);
		assertEquals(id.intValue(), source.getId());
		assertEquals(-20.25, source.getDecDeg(), 0);
		assertEquals("tester", source.getUpdateUser());
		assertEquals("created", source.getUpdateComment());
		assertNotNull(source.getUpdateDate());
		assertEquals("J0242-0000", source.getNames().get(0).getName());
		assertEquals("NGC 1068", source.getNames().get(1).getName());
		assertEquals(3, source.getSourceBands().size());
		assertTrue(source.getSourceBands().get(0).toString().contains("rangeName=low"));
		assertTrue(source.getSourceBands().get(1).toString().contains("rangeName=middle"));
		assertTrue(source.getSourceBands().get(2).toString().contains("spectralIndex=0.3, updateComment=created"));
		assertTrue(source.getSourceBands().get(2).toString().contains("uvMin=null"));
		assertEquals(1, source.getTypes().size());

		// An unknown id yields an empty Source with id 0 and a null position, rather than null or
		// an exception.
		Source missing = dao.getSource(id + 100);
		assertEquals(0, missing.getId());
		assertNull(missing.getRaDeg());
	}

	@Test
	public void updateSourceChangesPositionUserAndComment() {
		// A bare source has no position, so the update sets ra and dec while the uncertainty stays
		// null.
		Source source = dao.getSource(dao.addSource());
		source.setRaDeg(1.25);
		source.setDecDeg(-2.5);
		source.setUpdateUser("editor");
		source.setUpdateComment("moved");
		assertTrue(dao.updateSource(source));

		Source read = dao.getSource(source.getId());
		assertEquals(1.25, read.getRaDeg(), 0);
		assertEquals(-2.5, read.getDecDeg(), 0);
		assertNull(read.getRaDegUncertainty());
		assertEquals("editor", read.getUpdateUser());
		assertEquals("moved", read.getUpdateComment());

		// No row has this id, so updateSource reports false.
		source.setId(source.getId() + 100);
		assertFalse(dao.updateSource(source));
	}

	@Test
	public void removeSourceTypeRemovesTheLinkOnce() {
		Integer id = addNamedSource("NGC 1068", 0.3);
		// The link can be removed once: the second call and a null source id both return false,
		// and the types table keeps its one row.
		assertTrue(dao.removeSourceType(id, 1));
		assertFalse(dao.removeSourceType(id, 1));
		assertFalse(dao.removeSourceType(null, 1));
		assertEquals(Integer.valueOf(1), db.jdbc.queryForObject("SELECT count(*) FROM types", Integer.class));
	}

}
