package alma.sourcecat;

import alma.sourcecat.dao.SourceDaoImpl;
import alma.sourcecat.dao.SourceNameDaoImpl;

import javax.sql.DataSource;

import org.springframework.jdbc.datasource.DriverManagerDataSource;

/**
 * Example caller: adds a source with a position, gives it a name, reads it back with getSource
 * and prints it. Needs the Oracle Database's stand-in (stubs/start-db.sh).
 */
public class Example {

	/**
	 * The JDBC URL setting, system property sourcecat.url.
	 */
	public static final String URL = System.getProperty("sourcecat.url",
			"jdbc:mariadb://localhost:3307/sourcecat?user=root&useServerPrepStmts=true");

	public static void main(String[] args) {
		DataSource ds = new DriverManagerDataSource(URL);
		SourceDaoImpl sourceDao = new SourceDaoImpl();
		sourceDao.setDataSource(ds);
		SourceNameDaoImpl sourceNameDao = new SourceNameDaoImpl();
		sourceNameDao.setDataSource(ds);

		Integer sourceId = sourceDao.addSource("J0538-4405", 84.709, 0.0001, -44.086, 0.0001, "example");
		sourceNameDao.addSourceName(sourceId, "J0538-4405");
		System.out.println(sourceDao.getSource(sourceId));
	}

}
