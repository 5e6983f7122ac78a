/*
 * Runs the Loader and AssetConverter entry points against an H2 database in Oracle mode and checks
 * their console output and the rows they write. setUp makes the shared database and the settings
 * files that the tools read from the working folder. run() captures System.out, and migrate()
 * migrates once for whichever test needs it first. One test uses its own database to check what a
 * failed batch leaves behind.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.LogManager;
import org.h2.tools.RunScript;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Loader and AssetConverter as started by a user, on an in-memory Oracle stand-in filled with
 * db/sample-data.sql; their settings files are written to the working folder for the run only.
 */
public class LoaderTest {

	/**
	 * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, so the tools' own
	 * connections to this URL see the sample data. NON_KEYWORDS=VALUE lets VALUE serve as a name.
	 */
	static final String URL = "jdbc:h2:mem:loader;DB_CLOSE_DELAY=-1;MODE=Oracle;NON_KEYWORDS=VALUE";
	static final Path PROPS = Paths.get("metadata_upgrade.properties"), LOG4J = Paths.get("log4j.properties");
	static Connection db;
	/**
	 * Set by migrate() so the migration runs once per class, whatever order JUnit picks for the
	 * tests.
	 */
	static boolean migrated;

	public interface Main { void main(String[] args) throws Exception; }

	/** A stand-in database made with stubs/oracle-standin.sql and filled with db/sample-data.sql. */
	public static Connection standIn(String url) throws Exception {
		Connection c = DriverManager.getConnection(url, "wfs", "wfs");
		RunScript.execute(c, new FileReader("stubs/oracle-standin.sql"));
		RunScript.execute(c, new InputStreamReader(LoaderTest.class.getResourceAsStream("/db/sample-data.sql")));
		return c;
	}

	@BeforeClass
	public static void setUp() throws Exception {
		db = standIn(URL);
		// CREATE_NEW makes setUp fail rather than overwrite a settings file already in the folder.
		// AbortIfNotEmpty=true is what stops the second migration in the first test.
		Files.write(PROPS, ("url=" + URL + "\nuser=wfs\npwd=wfs\nBatchSize=2\nAbortIfNotEmpty=true\n").getBytes(), StandardOpenOption.CREATE_NEW);
		// Follow=true makes the console appender write to the System.out of the moment, so log
		// lines land in the stream that run() swaps in.
		Files.write(LOG4J, ("log4j.rootLogger=INFO, out\nlog4j.appender.out=org.apache.log4j.ConsoleAppender\n"
				+ "log4j.appender.out.Follow=true\nlog4j.appender.out.layout=org.apache.log4j.SimpleLayout\n").getBytes(), StandardOpenOption.CREATE_NEW);
	}

	@AfterClass
	public static void tearDown() throws Exception {
		Files.delete(PROPS);
		Files.delete(LOG4J);
		// Drops the appender set up here so later classes in the same JVM do not inherit it.
		LogManager.resetConfiguration();
		db.close();
	}

	/** What the start command prints, log lines included. */
	public static String run(Main main, String... args) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	static List<String> rows(String sql) throws Exception {
		List<String> rows = new ArrayList<String>();
		ResultSet rs = db.createStatement().executeQuery(sql);
		while (rs.next()) {
			rows.add(rs.getString(1));
		}
		return rows;
	}

	static synchronized void migrate() throws Exception {
		if (!migrated) {
			assertTrue(run(Loader::main).contains("Done."));
			migrated = true;
		}
	}

	/**
	 * Gives one line per document: documentId@revision, the title's short title, the package's
	 * major version and the movie file's asset id, sorted. A missing part leaves an empty slot, as
	 * in "520900@2 Cars  520903".
	 */
	static String docs(String table) throws Exception {
		return rows("select extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@documentId') || '@' || extractvalue(sys_nc_rowinfo$, '/ECMFSpec/@revision')"
				+ " || ' ' || extractvalue(sys_nc_rowinfo$, '//Title/Fields/Title/ShortTitle/Value') || ' ' || extractvalue(sys_nc_rowinfo$, '//Package/Fields/Version/Major')"
				+ " || ' ' || extractvalue(sys_nc_rowinfo$, '//Movie/File/@assetId') from " + table + " order by 1").toString();
	}

	@Test
	public void migrationStoresEveryRootAssetRevisionAsDocumentAndAbortsWhenNotEmpty() throws Exception {
		migrate();
		assertEquals("[520894@3 Up 3 520898, 520900@2 Cars  520903]", docs("mdm_metadata"));
		assertEquals("[520894@1 Up (draft) 1 520897, 520894@2 Up (draft) 1 520897, 520900@1 Cars (draft)  520903]", docs("mdm_metadata_revision"));
		assertEquals("[520894, 520900, 520910, 520911]", rows("select mdmdocid from pmm_title order by id_").toString());
		assertEquals("[2010-05-01T10:00:00 Animation]", rows("select extractvalue(sys_nc_rowinfo$, '//Rights/LicensingWindowStart') || ' '"
				+ " || extractvalue(sys_nc_rowinfo$, '//CustomField[@name=\"Genre\"]/Value') from mdm_metadata where sys_nc_rowinfo$ like '%\"520894\"%'").toString());

		// A second run finds the table already filled and aborts, and the two documents stay in
		// place.
		assertTrue(run(Loader::main).contains("Metadata migration aborted."));
		assertEquals("[2]", rows("select count(*) from mdm_metadata").toString());
	}

	@Test
	public void aBatchThatFailsPartwayLeavesNoRowForTheNextCommit() throws Exception {
		// With no DB_CLOSE_DELAY, this separate database goes away when c closes.
		Connection c = standIn("jdbc:h2:mem:batch;MODE=Oracle;NON_KEYWORDS=VALUE");
		DocumentLoader loader = new DocumentLoader();
		// The second document is malformed, so the batch reports 0. The count of 1 below shows the
		// first document was not kept and committed along with the next batch.
		assertEquals(0, loader.loadXmls(c, true, Arrays.asList("<ECMFSpec documentId=\"1\"/>", "<ECMFSpec")));
		assertEquals(1, loader.loadXmls(c, true, Arrays.asList("<ECMFSpec documentId=\"2\"/>")));
		ResultSet rs = c.createStatement().executeQuery("select count(*) from mdm_metadata");
		rs.next();
		assertEquals(1, rs.getInt(1));
		c.close();
	}

	@Test
	public void statusListsActiveTitlesWhoseDocumentIsMissing() throws Exception {
		migrate();
		String out = run(Loader::main, "status");
		assertTrue(out, out.contains("3,     520910"));
		// 520911 has a title row yet is not listed, and 520894 has a document.
		assertFalse(out, out.contains("520911"));
		assertFalse(out, out.contains("520894"));
	}

	@Test
	public void dumpByDocumentIdAndByTitleIdPrintTreeAndDocument() throws Exception {
		migrate();
		String byDoc = run(AssetConverter::main, "520894");
		// The tree dump follows Asset.toString: type, id and revision, then each field's xpath,
		// indices and value. Only revision 3 is printed, so asset 520897 from the older revisions
		// is absent.
		assertTrue(byDoc, byDoc.contains("FILE id=520898 revision=3\n    /tns:Fields/tns:Video/tns:BitRate/@value [1, 1, 1] = 8000"));
		assertTrue(byDoc, byDoc.contains("<ECMFSpec documentId=\"520894\" revision=\"3\""));
		assertTrue(byDoc, byDoc.contains("<BitRate value=\"8000\"/>"));
		assertFalse(byDoc, byDoc.contains("520897"));
		String byTitle = run(Loader::main, "2", "1");
		assertTrue(byTitle, byTitle.contains("TITLE id=520901 revision=2") && byTitle.contains("<Value>Cars</Value>"));
	}
}
