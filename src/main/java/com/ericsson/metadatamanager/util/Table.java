/*
 * Runs Oracle maintenance statements on a caller-supplied connection around a metadata migration.
 * updateDatabaseBeforeMigration drops the XML indexes and the structured index parameter, then
 * rewrites BitRate xpaths and deletes ProviderInfo rows of FILE assets in both mdm_field and
 * mdm_fieldrevision. updateDatabaseAfterMigration rebuilds the indexes through a database package
 * procedure. Most helpers catch their own exceptions and log them at info level, so one failed
 * step never stops the later ones. getCountMdmMetadata is the only method that rethrows a failure.
 * The connection is never closed here except in main.
 */
package com.ericsson.metadatamanager.util;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

public class Table {

	private static final Logger logger = Logger.getLogger(Loader.class);

	/**
	 * Runs one statement and returns true once it completes without an SQLException; a failure is
	 * logged and returns false.
	 */
	private boolean runScript(Connection conn, String sql) {
		boolean res = false;
		try (CallableStatement cs = conn.prepareCall(sql)) {
			logger.info(" executing:" + sql);
			// For statements with no result set, such as DROP INDEX or UPDATE, execute() returns
			// false, so res is overwritten with true on the next line; reaching that line is what
			// counts as success.
			res = cs.execute();
			logger.info(" complete executing:" + sql);
			res = true;
		} catch (SQLException e) {
			logger.info(e.getMessage());
		}
		return res;
	}

	private boolean unRegisterMetadataStructIndex(Connection conn) {
		boolean res = false;
		try {
			CallableStatement cs = conn
					.prepareCall("BEGIN dbms_xmlindex.dropparameter(?); END;");

			cs.setString(1, "ecmfstructuredxml_idx");

			res = cs.execute();
			cs.close();

		} catch (Exception e) {
			logger.info(e.getMessage());
		}

		return res;

	}

	/**
	 * Registers the XML index parameter "ecmfstructuredxml_idx" that groups the
	 * ECMF display fields into the ecmfdisplay_tab structured table.
	 */
	private boolean registerMetadataStructIndex(Connection conn) {
		boolean res = false;
		try {
			CallableStatement cs = conn
					.prepareCall("BEGIN dbms_xmlindex.registerparameter(?,?); END;");

			cs.setString(1, "ecmfstructuredxml_idx");

			// The parameter is bound as a value, so its single quotes are written once; adding a
			// column means keeping the trailing comma between columns.
			String parm = "ADD_GROUP GROUP ecmfdisplayfields";

			parm += " XMLTable ecmfdisplay_tab '/ECMFSpec'";
			// ttvid reads the documentId attribute of the /ECMFSpec root, and each column path
			// after it is relative to that root.
			parm += " COLUMNS ttvid number path '@documentId',";

			parm += "PackageAssetId varchar2(1000) path 'Package/Fields/Identifier/Id',";
			parm += "titlebrief varchar2(1000) path 'Package/Title/Fields/Title/ShortTitle/Value',";

			parm += "versionmajor number path 'Package/Fields/Version/Major',";

			parm += "licwinstrt timestamp path 'Package/Title/Fields/Rights/LicensingWindowStart',";

			parm += "licwinend timestamp path 'Package/Title/Fields/Rights/LicensingWindowEnd',";

			// The last column must not end with a comma.
			parm += "Assetname varchar2(1000) path 'Package/Fields/AssetName'";

			cs.setString(2, parm);

			res = cs.execute();
			cs.close();

		} catch (Exception e) {

			logger.info(e.getMessage());

		}
		return res;

	}

	/**
	 * Moves the BitRate xpath of FILE assets in mdm_field from
	 * '/tns:Fields/tns:Video/tns:BitRate/tns:Value' to
	 * '/tns:Fields/tns:Video/tns:BitRate/@value' and resets its indices.
	 * 
	 * @param conn
	 * @return the result of the statement execution
	 */
	private boolean updateBitRateXpathForField(Connection conn) {
		boolean res = false;
		try {
			// Updating an inline view of the join limits the change to rows of FILE assets; Oracle
			// can update that view only while mdm_field stays key-preserved in the join on a.id.
			String sql = "update";
			sql += "(select f.ttvxpath,  f.indices from mdm_field f inner join mdm_asset a on f.asset_id = a.id ";
			sql += "where a.type='FILE' and f.ttvxpath ='/tns:Fields/tns:Video/tns:BitRate/tns:Value') t ";
			sql += "set t.ttvxpath ='/tns:Fields/tns:Video/tns:BitRate/@value', t.indices='#1#1#1'";


			CallableStatement cs = conn.prepareCall(sql);

			res = cs.execute();
			cs.close();

		} catch (Exception e) {

			logger.info(e.getMessage());

		}
		return res;
	}

	/**
	 * Applies the same rewrite as updateBitRateXpathForField to mdm_fieldrevision; both must run
	 * for the two tables to hold the same xpath.
	 */
	private boolean updateBitRateXpathForFieldRevision(Connection conn) {
		boolean res = false;
		try {
			String sql = "update";
			sql += "(select f.ttvxpath,  f.indices from mdm_fieldrevision f inner join mdm_asset a on f.asset_id = a.id ";
			sql += "where a.type='FILE' and f.ttvxpath ='/tns:Fields/tns:Video/tns:BitRate/tns:Value') t ";
			sql += "set t.ttvxpath ='/tns:Fields/tns:Video/tns:BitRate/@value', t.indices='#1#1#1'";

			CallableStatement cs = conn.prepareCall(sql);

			res = cs.execute();
			cs.close();

		} catch (Exception e) {

			logger.info(e.getMessage());

		}
		return res;
	}

	/**
	 * Deletes the mdm_field rows of FILE assets whose xpath starts with
	 * '/tns:Fields/tns:ProviderInfo'.
	 * 
	 * @param conn
	 * @return the result of the statement execution
	 */
	private boolean deleteProviderInfoXpathForFileInField(Connection conn) {
		boolean res = false;
		try {
			// Deleting from the join view removes only rows of the key-preserved mdm_field. The
			// trailing % makes LIKE match the ProviderInfo path itself and any path that starts
			// with it, including deeper elements.
			String sql = "delete";
			sql += "(select f.id, f.asset_id, f.ttvxpath ";
			sql += "from mdm_field f inner join mdm_asset a ";
			sql += "on f.asset_id = a.id ";
			sql += "where a.type='FILE' and f.ttvxpath like'/tns:Fields/tns:ProviderInfo%')";

			CallableStatement cs = conn.prepareCall(sql);

			res = cs.execute();
			cs.close();

		} catch (Exception e) {

			logger.info(e.getMessage());

		}
		return res;
	}

	/**
	 * Mirrors deleteProviderInfoXpathForFileInField for mdm_fieldrevision, with the same prefix
	 * match.
	 */
	private boolean deleteProviderInfoXpathForFileInFieldRevision(
			Connection conn) {
		boolean res = false;
		try {
			String sql = "delete";
			sql += "(select f.id, f.asset_id, f.ttvxpath ";
			sql += "from mdm_fieldrevision f inner join mdm_asset a ";
			sql += "on f.asset_id = a.id ";
			sql += "where a.type='FILE' and f.ttvxpath like'/tns:Fields/tns:ProviderInfo%')";

			CallableStatement cs = conn.prepareCall(sql);
			res = cs.execute();
			cs.close();

		} catch (Exception e) {

			logger.info(e.getMessage());
		}
		return res;
	}

	/**
	 * The asset type and pattern are bound as values, so the caller must supply any wildcard. For
	 * example, '/tns:Fields/tns:ProviderInfo%' removes that whole subtree, while the same string
	 * without % matches only that exact path.
	 */
	private boolean deleteFieldWithSpecificXpath(Connection conn,
			String assetType, String xpath) {
		boolean res = false;
		try {
			String sql = "delete";
			sql += "(select f.id, f.asset_id, f.ttvxpath ";
			sql += "from mdm_field f inner join mdm_asset a ";
			sql += "on f.asset_id = a.id ";
			sql += "where a.type=?";
			sql += " and f.ttvxpath like ?)";
			CallableStatement cs = conn.prepareCall(sql);
			cs.setString(1, assetType);
			cs.setString(2, xpath);

			res = cs.execute();
			cs.close();

		} catch (Exception e) {
			logger.info(e.getMessage());
		}
		return res;
	}

	/**
	 * Same bound-parameter delete as deleteFieldWithSpecificXpath, aimed at mdm_fieldrevision
	 * rows.
	 */
	private boolean deleteFieldRevisionWithSpecificXpath(Connection conn,
			String assetType, String xpath) {
		boolean res = false;
		try {
			String sql = "delete";
			sql += "(select f.id, f.asset_id, f.ttvxpath ";
			sql += "from mdm_fieldrevision f inner join mdm_asset a ";
			sql += "on f.asset_id = a.id ";
			sql += "where a.type=?";
			sql += " and f.ttvxpath like ?)";
			CallableStatement cs = conn.prepareCall(sql);
			cs.setString(1, assetType);
			cs.setString(2, xpath);
			res = cs.execute();
			cs.close();
		} catch (Exception e) {
			logger.info(e.getMessage());
		}
		return res;
	}

	/**
	 * Each drop goes through runScript, so a missing index only logs its error and the next drop
	 * still runs. The structured index parameter is dropped last, after all five indexes.
	 */
	private void dropMdmIndices(Connection conn) {
		String sql = "DROP INDEX wfs.mdm_index_xmltype force";
		boolean res = false;
		logger.info(" Dropping index wfs.mdm_index_xmltype....");
		res = runScript(conn, sql);
		if (res) {
			logger.info("wfs.mdm_index_xmltype index dropped");
		}

		sql = "DROP INDEX wfs.ecmfspec_xmlindex force";
		logger.info(" Dropping index wfs.ecmfspec_xmlindex....");
		res = runScript(conn, sql);
		if (res) {
			logger.info("wfs.ecmfspec_xmlindex dropped");
		}

		sql = "DROP INDEX wfs.ecmfspec_rev_xmlindex force";
		logger.info(" Dropping index wfs.ecmfspec_rev_xmlindex....");
		res = runScript(conn, sql);
		if (res) {
			logger.info("wfs.ecmfspec_rev_xmlindex index dropped");
		}

		sql = "DROP INDEX wfs.idx_xml_path_tab force";
		logger.info(" Dropping index wfs.idx_xml_path_tab....");
		res = runScript(conn, sql);
		if (res) {
			logger.info("index wfs.idx_xml_path_tab index dropped");
		}
		sql = "DROP INDEX wfs.idx_ecmfdisplaytab_ttvid force";
		logger.info(" Dropping index wfs.idx_ecmfdisplaytab_ttvid....");
		res = runScript(conn, sql);
		if (res) {
			logger.info("wfs.idx_ecmfdisplaytab_ttvid index dropped");
		}
		dropXmlIndexParameters(conn);

	}

	private boolean recreateMdmIndices(Connection conn) {
		boolean res = false;
		try {
			CallableStatement cs = conn
					.prepareCall("BEGIN SYS.createWFSDB.RECREATE_XML_INDEXES; END;");
			// execute() is false for a PL/SQL block, so success is reaching the next line.
			cs.execute();
			res = true;
			cs.close();

		} catch (Exception e) {

			logger.info(e.getMessage());

		}
		return res;

	}

	/**
	 * Drops the XML indexes through the createwfsdb database package.
	 * 
	 * @param conn
	 * @return the result of the call, false on error
	 */
	private boolean execCallToDropMdmIndices(Connection conn) {
		boolean res = false;
		try {
			CallableStatement cs = conn
					.prepareCall("BEGIN sys.createwfsdb.DROP_XML_INDEXES; END;");
			res = cs.execute();
			cs.close();

		} catch (Exception e) {
			logger.info(e.getMessage());
			res = false;
		}
		return res;

	}

	/**
	 * Drops the same parameter as unRegisterMetadataStructIndex, but with the name written into
	 * the block instead of bound. This is the variant dropMdmIndices calls.
	 */
	private boolean dropXmlIndexParameters(Connection conn) {
		boolean res = false;
		try {
			CallableStatement cs = conn
					.prepareCall("BEGIN dbms_xmlindex.dropparameter('ecmfstructuredxml_idx'); END;");

			res = cs.execute();
			cs.close();
		} catch (Exception e) {
			logger.info(e.getMessage());
			res = false;
		}
		return res;

	}

	/**
	 * Indexes are dropped first, then rows are rewritten and deleted; updateDatabaseAfterMigration
	 * rebuilds the indexes afterwards. No commit is issued here, so whether the row changes
	 * persist depends on the connection's auto-commit setting.
	 */
	public void updateDatabaseBeforeMigration(Connection conn) {
		dropMdmIndices(conn);

		logger.info(" Updating BitRate Xpath For Field table....");
		updateBitRateXpathForField(conn);
		logger.info(" Updating BitRate Xpath For FieldRevision table....");
		updateBitRateXpathForFieldRevision(conn);

		logger.info(" Deleting File Xpaths with ProviderInfo for Field table....");
		deleteProviderInfoXpathForFileInField(conn);
		logger.info(" Deleting File Xpaths with ProviderInfo for FieldRevision table....");
		deleteProviderInfoXpathForFileInFieldRevision(conn);

	}

	public void updateMdmDocId(Connection conn) {
		// There is no WHERE clause, so every pmm_title row gets its own asset_id copied into
		// mdmdocid.
		String sql = "update pmm_title set mdmdocid=asset_id";
		boolean res = false;
		logger.info(" updating pmm_title....");
		res = runScript(conn, sql);
		if (res) {
			logger.info("mdmdocid in pmm_title updated");
		}

	}

	public void updateDatabaseAfterMigration(Connection conn) {

		logger.info(" Recreating mdm_metadata/revision indices....");
		boolean res = recreateMdmIndices(conn);
		if (res) {
			logger.info("indices for mdm_metadata/revision  created");
		}

	}

	public long getCountMdmMetadata(Connection conn) {
		String sql = "select count(*) from mdm_metadata";
		// Stays 0 when the query returns no row; a failed query throws.
		long count = 0L;
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				count = rset.getLong(1);
			}
			
		}
		catch(Exception e) {
			// Unlike the other methods, a failure here is logged at error level and rethrown
			// unchecked, so callers must handle it.
			logger.error(e);
			throw new RuntimeException(e);
		}
		return count;
	}

	public static void main(String args[]) throws Exception {

		// Each setting can be overridden with a system property of the same name, for example
		// -Duser=..., and otherwise falls back to the default shown.
		String url = System.getProperty("url", "jdbc:oracle:thin:@203.0.113.10:1521:ttv");
		String user = System.getProperty("user", "wfs");
		String pwd = System.getProperty("pwd", "<password>");

		DriverManager.registerDriver(new OracleDriver());
		Connection conn = DriverManager.getConnection(url, user, pwd);

		Table test = new Table();
		// Only the index rebuild runs from here; neither the before-migration steps nor
		// updateMdmDocId are called.
		test.recreateMdmIndices(conn);

		conn.close();
		System.out.println(" Done....");

	}

}
