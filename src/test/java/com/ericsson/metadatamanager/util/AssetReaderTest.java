/*
 * Reads asset trees with AssetReader from an in-memory H2 database in Oracle mode, prepared
 * through LoaderTest once per class and closed after it, and compares them as flat strings. One
 * test walks revisions 1 to 3 of a package tree. The other inserts its own asset to check which
 * typed column supplies a field's value, on both read paths.
 */
package com.ericsson.metadatamanager.util;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Relation;

public class AssetReaderTest {

	static Connection db;

	@BeforeClass
	public static void setUp() throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections, and
		// NON_KEYWORDS=VALUE lets VALUE serve as a column name.
		db = LoaderTest.standIn("jdbc:h2:mem:reader;DB_CLOSE_DELAY=-1;MODE=Oracle;NON_KEYWORDS=VALUE");
	}

	@AfterClass
	public static void tearDown() throws Exception {
		db.close();
	}

	static Asset read(long id, int revision, boolean isLatest) {
		AssetReader reader = new AssetReader();
		reader.setConnection(db);
		return reader.getAssetModel(id, revision, isLatest);
	}

	/** Each asset of the tree as type:id followed by its field values, sorted. */
	static List<String> tree(Asset a) {
		List<String> values = new ArrayList<String>();
		for (Field f : a.getFields()) {
			values.add(f.getValue());
		}
		// Sorting makes the result independent of field order; digits sort before letters, so
		// "2010-05-01T10:00:00" comes before "Up".
		values.sort(null);
		List<String> out = new ArrayList<String>();
		out.add(a.getAssetType() + ":" + a.getId() + values);
		for (Relation r : a.getRelations()) {
			// Depth first: each related asset follows its parent, in relation order.
			out.addAll(tree(r.getTargetAsset()));
		}
		return out;
	}

	@Test
	public void olderRevisionsLeaveOutDeletedAndLaterRelationsAndFieldRevisionsKeepingTheNewest() {
		// file 520897: relation 1..3, 520898 from 3; ShortTitle revisions 1 and 3, ContentAdvisory
		// deleted at 2, Genre added at 2, Major revisions 1 and 3
		assertEquals("[PACKAGE:520894[1, Up], TITLE:520895[2010-05-01T10:00:00, Up (draft), V], MOVIE:520896[UP-M1], FILE:520897[3750]]",
				tree(read(520894, 1, false)).toString());
		assertEquals("[PACKAGE:520894[1, Up], TITLE:520895[2010-05-01T10:00:00, Animation, Up (draft)], MOVIE:520896[UP-M1], FILE:520897[3750]]",
				tree(read(520894, 2, false)).toString());
		assertEquals("[PACKAGE:520894[3, Up], TITLE:520895[2010-05-01T10:00:00, Animation, Up], MOVIE:520896[UP-M1], FILE:520898[8000]]",
				tree(read(520894, 3, false)).toString());
	}

	@Test
	public void valueIsTakenFromDateThenIntThenFloatThenString() throws Exception {
		// Each row fills a shorter tail of the date, int, float and string columns, so row 1 has
		// all four and row 4 has only the string.
		String v = " FROM (VALUES (1, 'D', TIMESTAMP '2011-02-03 04:05:06', 7, 1.5, 's'), (2, 'I', NULL, 7, 1.5, 's'),"
				+ " (3, 'F', NULL, NULL, 1.5, 's'), (4, 'S', NULL, NULL, NULL, 's')) v(x, p, d, i, f, s)";
		for (String sql : new String[] { "INSERT INTO mdm_asset (id, class_id, type, latestrevision) VALUES (900, 'I', 'TITLE', 1)",
				"INSERT INTO mdm_field SELECT 90 + x, 900, '/tns:Fields/tns:' || p, NULL, '#1#1', NULL, d, i, f, 1, s" + v,
				"INSERT INTO mdm_fieldrevision SELECT 90 + x, 900, 1, 1, 0, '/tns:Fields/tns:' || p, NULL, '#1#1', NULL, d, i, f, 1, s" + v }) {
			db.createStatement().execute(sql);
		}
		for (boolean isLatest : new boolean[] { true, false }) {
			Asset a = read(900, 1, isLatest);
			// Dates come back in ISO form, with a T and no zone.
			assertEquals("2011-02-03T04:05:06", a.getFirstField("/tns:Fields/tns:D").getValue());
			assertEquals("7", a.getFirstField("/tns:Fields/tns:I").getValue());
			assertEquals("1.5", a.getFirstField("/tns:Fields/tns:F").getValue());
			assertEquals("s", a.getFirstField("/tns:Fields/tns:S").getValue());
		}
	}
}
