/*
 * Runs UpgradeWorkflow's main on an H2 database in Oracle mode and checks its messages and the
 * annotation actions it adds to jbpm_action. The first argument names the category, the second a
 * comma-separated list of template names.
 */
package com.ericsson.workflow.upgrayedd;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ericsson.metadatamanager.util.LoaderTest;

/**
 * UpgradeWorkflow as started by a user, on an in-memory Oracle stand-in filled with
 * db/sample-data.sql (Ingest versions 1 and 2, Publish already upgraded for ContentProcessing);
 * its settings file is written to the working folder for the run only.
 */
public class UpgradeWorkflowTest {

	/**
	 * A database name different from LoaderTest's keeps the two classes' data apart. The
	 * properties file name is shared, so both classes cannot run at once in one folder.
	 */
	static final String URL = "jdbc:h2:mem:workflow;DB_CLOSE_DELAY=-1;MODE=Oracle;NON_KEYWORDS=VALUE";
	static final Path PROPS = Paths.get("metadata_upgrade.properties");
	static Connection db;

	@BeforeClass
	public static void setUp() throws Exception {
		db = LoaderTest.standIn(URL);
		Files.write(PROPS, ("url=" + URL + "\nuser=wfs\npwd=wfs\n").getBytes(), StandardOpenOption.CREATE_NEW);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Files.delete(PROPS);
		db.close();
	}

	static String run(String... args) throws Exception {
		return LoaderTest.run(UpgradeWorkflow::main, args).trim();
	}

	/** processdefinition_ of each action of the category, in order. */
	static String actions(String category) throws Exception {
		ResultSet rs = db.createStatement().executeQuery("select listagg(processdefinition_, ',') within group (order by processdefinition_)"
				+ " from jbpm_action where name_ = 'annotation-@Category(\"" + category + "\")' and expression_ = '@Category(\"" + category + "\")'");
		rs.next();
		return rs.getString(1);
	}

	@Test
	public void upgradeAddsTheAnnotationToTheNewestVersionOnce() throws Exception {
		// Only definition 2, the newer Ingest version, gets the action. A second run with the name
		// in another case adds none.
		assertEquals("Successfully upgraded template: ingest", run("LocalContentProcessing", "ingest"));
		assertEquals("2", actions("LocalContentProcessing"));
		assertEquals("Ingest has ALREADY been upgraded.", run("LocalContentProcessing", "Ingest"));
		assertEquals("2", actions("LocalContentProcessing"));
	}

	@Test
	public void alreadyUpgradedUnknownTemplateUnknownTypeAndNoTemplatesAreReported() throws Exception {
		// Each name in the list gets its own line. The only action stays on definition 3, since
		// Publish already had it.
		assertEquals("Publish has ALREADY been upgraded.\nNo template found with the name: Missing", run("ContentProcessing", "Publish, Missing"));
		assertEquals("3", actions("ContentProcessing"));
		assertEquals("Unrecognized option: Content", run("Content", "Ingest"));
		assertEquals("No templates passed", run("TitleListProcessing"));
		assertEquals(null, actions("TitleListProcessing"));
	}
}
