package alma.sourcecat.dao;

import alma.sourcecat.Example;

import org.junit.rules.ExternalResource;
import org.springframework.core.io.ClassPathResource;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.SingleConnectionDataSource;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * A database of the tests' own, sourcecat_test on the server of the URL setting, made anew from
 * schema.sql before each test and reached through one connection.
 */
public class TestDatabase extends ExternalResource {

	SingleConnectionDataSource dataSource;
	JdbcTemplate jdbc;

	@Override
	protected void before() {
		dataSource = new SingleConnectionDataSource(Example.URL, true);
		jdbc = new JdbcTemplate(dataSource);
		jdbc.execute("DROP DATABASE IF EXISTS sourcecat_test");
		jdbc.execute("CREATE DATABASE sourcecat_test");
		jdbc.execute("USE sourcecat_test");
		new ResourceDatabasePopulator(new ClassPathResource("schema.sql")).execute(dataSource);
	}

	@Override
	protected void after() {
		dataSource.destroy();
	}

}
