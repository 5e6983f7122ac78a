/*
 * Turns an Asset tree into an ECMF XML string and writes such XML into Oracle XMLType tables:
 * mdm_metadata for the latest documents, mdm_metadata_revision for revisions. convertToXml first
 * rewrites every field's XPath in place through convertXPaths, then builds and serializes the DOM.
 * loadXmls inserts a list of strings in one batched transaction. checkAndLoad, checkAndLog and
 * isLoaded share one existence query built from docId, plus revision on the revision table. The
 * folder paths and logging flag are static and shared by every instance, so setXmlFolders must run
 * before logXml.
 */
package com.ericsson.metadatamanager.util;

import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;
import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.Relation;
import com.tandbergtv.metadatamanager.util.XPathTranslator;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public class DocumentLoader {

	/**
	 * The single placeholder is bound to a character stream in loadXmls and parsed by Oracle's
	 * xmltype() into the row's XMLType value.
	 */
	static final String SQL_INSERT_LATEST = "insert into mdm_metadata values (xmltype(?))";
	static final String SQL_INSERT_REVISION = "insert into mdm_metadata_revision values (xmltype(?))";
	static final String SQL_QUERY_LATEST = "select extractValue(OBJECT_VALUE,'/ECMFSpec/Package/@assetId') from mdm_metadata x where XMLEXISTS('$p/ECMFSpec[@documentId=";
	static final String SQL_QUERY_REVISION = "select extractValue(OBJECT_VALUE,'/ECMFSpec/Package/@assetId') from mdm_metadata_revision x where XMLEXISTS('$p/ECMFSpec[@documentId=";
	/**
	 * Static, so one call to setLogInvalidXmls changes the setting for every DocumentLoader.
	 */
	static boolean logInvalidXmls = false;
	/**
	 * Written by setXmlFolders and read by logXml to build output file paths.
	 */
	static String metadata_folder = "";
	static String metadataRevision_folder = "";
	private static final Logger logger = Logger.getLogger(Loader.class);
	private XPathTranslator xPathTranslator = new XPathTranslator();
	private BadDataHandler handler = null;


	/**
	 * The BadDataHandler singleton is fetched once and used for every field that convertXPaths
	 * visits.
	 */
	public DocumentLoader() {
		handler = BadDataHandler.getInstance();
	}

	/**
	 * Depth-first walk that mutates the tree in place. Each field is translated from TTV to ECMF
	 * form, passed to the handler's specific fix, optionally has an invalid XPath replaced, and is
	 * then upgraded. A null asset ends the recursion.
	 */
	private void convertXPaths(Asset asset, boolean checkForValidXPath) {
		if (asset == null) return;
		List<Field> fields = asset.getFields();
		for (Field fld : fields) {
			xPathTranslator.translateTTVtoECMF(fld);
			String val = fld.getValue();
			fld.setValue( val);
			// Reassigning fld changes only the local variable, so the object the handler returns
			// is the one checked and upgraded below.
			fld = handler.checkAndFixSpecificField(fld);
			// Validity is checked on the TTV XPath after translation and the specific fix have
			// already run.
			if (checkForValidXPath && !handler.isValidFieldXPath(fld.getTtvXPath())) {
				fld = handler.setFieldForInvalidXpath(fld);
			}
			Upgrade_2_0_020.getInstance().upgradeField(asset, fld);
		}

		for (Relation r : asset.getRelations()) {
			convertXPaths(r.getTargetAsset(), checkForValidXPath);
		}
	}

	/**
	 * Serializes the DOM with indentation on. On an IOException the error is logged and null is
	 * returned, so callers can receive null.
	 */
	private String convertToString(Document doc) {
		String xmlString = null;
		StringWriter out = new StringWriter();
		OutputFormat format = new OutputFormat("xml",null,true);
		XMLSerializer serializer = new XMLSerializer(out,format);

		try {
			serializer.serialize(doc);
			xmlString = out.toString();
		} catch (IOException e) {
			logger.error("Error:", e);
		}
		return xmlString;
	}

	public static void setLogInvalidXmls(boolean flag) {
		logInvalidXmls = flag;
	}

	/**
	 * Each folder is created with mkdir if absent, which needs the parent to exist. The result is
	 * true if either folder already existed and held any entry. For example, two new folders give
	 * false; an existing revision folder holding one file gives true.
	 */
	public static boolean setXmlFolders(String latestXmlFolder, String revisionXmlFolder) {
		metadata_folder = latestXmlFolder;
		metadataRevision_folder = revisionXmlFolder;
		boolean isFilesInFolder = false;
		File m_folder = new File(metadata_folder);
		File r_folder = new File(metadataRevision_folder);

		if(!m_folder.exists()) {
			m_folder.mkdir();
		} else {
			String[] files = m_folder.list();
			// list() returns null when the path exists but is not a directory.
			if (files != null && files.length > 0) {
				isFilesInFolder = true;
				System.out.println("..There are existing files/folder in " + metadata_folder);
			}
		}
		if (!r_folder.exists()) {
			r_folder.mkdir();
		} else {
			String[] files = r_folder.list();
			if (files != null && files.length > 0) {
				isFilesInFolder = true;
				System.out.println("..There are existing files/folder in " + metadataRevision_folder);
			}
		}
		return (isFilesInFolder);
	}

	/**
	 * Mutates rootAsset through convertXPaths before wrapping it in a one-element list. Returns
	 * null if serialization fails.
	 */
	public String convertToXml(Asset rootAsset, boolean checkForValidXPath) {
		convertXPaths(rootAsset, checkForValidXPath);
		List<Asset> assetList = new ArrayList<Asset> ();
		assetList.add(rootAsset);
		return (convertToString(new AssetTreeToDocConverter().convert(assetList)));
	}

	/**
	 * Every string goes into one batch and one transaction. Auto-commit is switched off on the
	 * caller's connection and left off afterwards. The result is the number of batched statements,
	 * equal to xmls.size(), not the sum of update counts.
	 */
	public int loadXmls(Connection conn, boolean isLatest, List<String> xmls) {
		String sql;
		if (isLatest) {
			sql = SQL_INSERT_LATEST;
		} else {
			sql = SQL_INSERT_REVISION;
		}
		PreparedStatement st = null;
		int[] count = null;
		try {
			conn.setAutoCommit(false);
			List<StringReader> srs = new ArrayList<StringReader> ();
			st = conn.prepareStatement(sql);
			for (String xml : xmls) {
				StringReader r = new StringReader(xml);
				srs.add(r);
				// Binding a reader with an explicit length streams each document as CLOB data.
				st.setClob(1, r, xml.length());
				st.addBatch();
			}
			count = st.executeBatch();
			conn.commit();
			// The readers are closed only after executeBatch, because the driver may consume the
			// streams when the batch executes.
			for (StringReader r : srs) {
				r.close();
			}
			st.close();
		} catch (SQLException e) {
			if (st != null) {
				try {
					st.close();
				} catch (SQLException e1) {
				}
			}
			try {
				conn.rollback();
			} catch (SQLException e1) {
			}
			logger.error("Error:", e);
			// On failure the rows of the batch are rolled back and 0 is returned.
			return (0);
		}
		return count.length;
	}

	/**
	 * Inserts xml only when no stored row matches docId, and also revision on the revision table.
	 * It returns 1 on insert, or 0 if the document is already present or the insert failed. Query
	 * errors are rethrown wrapped in RuntimeException.
	 */
	public int checkAndLoad(Connection conn, boolean isLatest, long docId, int revision, String xml) {
		String sql;
		if (isLatest) {
			sql = SQL_QUERY_LATEST;
		} else {
			sql = SQL_QUERY_REVISION;
		}
		sql += docId;
		// The latest table is matched on docId alone, so revision is ignored when isLatest is
		// true.
		if (!isLatest) {
			sql += " and @revision=";
			sql+= revision;
		}
		sql += "]' PASSING OBJECT_VALUE as \"p\")";

		int numLoaded = 0;
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			ResultSet rset = stmt.executeQuery();
			if (rset.next() == false) {
				List<String> list= new ArrayList<String> ();
				list.add(xml);
				numLoaded = loadXmls(conn, isLatest, list);
			}

		} catch (Exception e) {
			throw new RuntimeException(e);
		}

		return numLoaded;
	}

	//check existence of XML in the database. If XML does not exist, log it
	public int checkAndLog(Connection conn, boolean isLatest, long docId, int revision) {
		String sql;
		if (isLatest) {
			sql = SQL_QUERY_LATEST;
		} else {
			sql = SQL_QUERY_REVISION;
		}
		sql += docId;
		if (!isLatest) {
			sql += " and @revision=";
			sql+= revision;
		}
		sql += "]' PASSING OBJECT_VALUE as \"p\")";

		int numLoaded = 0;
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				numLoaded = 1;
			} else {
				logger.info("***xml missing for docId="+docId + " revision="+revision+" mdm_metadata="+isLatest);
			}
			return numLoaded;
		} catch (Exception e) {
			// As in checkAndLoad, a query failure propagates, so a caller cannot mistake a
			// database error for a missing document.
			throw new RuntimeException(e);
		}
	}

	/**
	 * Runs the same query as checkAndLog but logs nothing: 1 if at least one row matches, else 0.
	 */
	public int isLoaded(Connection conn, boolean isLatest, long docId, int revision) {
		String sql;
		if (isLatest) {
			sql = SQL_QUERY_LATEST;
		} else {
			sql = SQL_QUERY_REVISION;
		}
		sql += docId;
		if (!isLatest) {
			sql += " and @revision=";
			sql+= revision;
		}
		sql += "]' PASSING OBJECT_VALUE as \"p\")";

		int numLoaded = 0;
		try (PreparedStatement stmt = conn.prepareStatement(sql)) {
			ResultSet rset = stmt.executeQuery();
			if (rset.next()) {
				numLoaded = 1;
			}
			return numLoaded;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Writes to "<folder>/<docId>_<revision>.xml" in the latest or revision folder, replacing any
	 * existing file. Write errors are logged, not thrown.
	 */
	public void logXml(boolean isLatest, long docId, int revision, String xml) {
		//Log documents to a folder
		String xmlFile;
		if (isLatest) 
			xmlFile = metadata_folder + "/" + docId + "_" + revision + ".xml";
		else
			xmlFile = metadataRevision_folder + "/" + docId + "_" + revision + ".xml";
		try (BufferedWriter writer = new BufferedWriter(new FileWriter(xmlFile))) {
			writer.write(xml);
		} catch (Exception e) {
			logger.error("Error:", e);
		}
	}

	/**
	 * Manual harness: connection settings come from the url, user and pwd system properties. It
	 * parses one XML file, re-serializes it and loads it into the revision table.
	 */
	public static void main(String[] args) throws Exception {
		String url = System.getProperty("url", "jdbc:oracle:thin:@10.232.7.50:1521:WPTST3");
		String user = System.getProperty("user", "<db-user>");
		String pwd = System.getProperty("pwd", "<db-password>");
		DriverManager.registerDriver(new OracleDriver());
		Connection conn = DriverManager.getConnection(url, user, pwd);
		conn.setAutoCommit(false);

		String inputFile = "C:/samples/xmls/sample/bad_5365_1.xml";
		DocumentLoader test = new DocumentLoader();
		try {
			File file = new File(inputFile);
			DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
			Document doc = builder.parse(file);
			String xml = test.convertToString(doc);

			List<String> xmls = new ArrayList<String> ();
			xmls.add(xml);
			test.loadXmls(conn, false, xmls);

		} catch (Exception e) {
			e.printStackTrace();
		}
		conn.close();
	}
}
