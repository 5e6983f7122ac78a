package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Relation;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * This utility can be used to dump an asset tree and reconstruction document
 * from a title id or a document id. The format is in a tree structure followed
 * by the reconstruction xml document. Usage :
 * AssetConverter status | documentId [0] | titleId 1. status will log
 * titles that have missing metadata in mdm_metadata table.
 */
public class AssetConverter {

    /**
     * Every connection handed out by this class comes from this Loader and is returned to it
     * through closeConnection.
     */
    Loader db = new Loader();
    private static final Logger logger = Logger.getLogger(AssetConverter.class);

    public Connection getConnection() {
        return db.getConnection();
    }

    public void closeConnection(Connection conn) {
        db.closeConnection(conn);
    }

    /**
     * Returns null when the title has no row or the query fails. If several rows match, the last
     * one read wins.
     */
    private Long getRootAssetId(Connection conn, long titleId) {
        String sql = "select mdmdocid from pmm_title where id_="
                + titleId;
        Long docId = null;
        try {
            PreparedStatement stmt = conn.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            while (rset.next()) {
                // getLong yields 0 for a SQL NULL mdmdocid, so a title row without a document id
                // gives 0 rather than null.
                docId = rset.getLong(1);
            }
            stmt.close();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return docId;
    }

    /**
     * Prints depth-first, with each asset before its relation targets.
     */
    private void dumpAssetTree(Asset asset) {
        if (asset == null) {
            return;
        }
        System.out.println(asset.toString());
        for (Relation r : asset.getRelations()) {
            dumpAssetTree(r.getTargetAsset());
        }
    }

    public void dumpAssetModelAndDocument(Connection conn, long rootAssetId) {
        AssetReader ar = new AssetReader();
        ar.setConnection(conn);
        // A relation counts only if addrevision <= this number and deleterevision is above it or
        // 0. A revision this high therefore keeps every relation that was never deleted.
        int revision = 2000000000; // any huge revision number will work
        // Passing true means field values come from mdm_field, and mdm_fieldrevision is not read.
        Asset assetModel = ar.getAssetModel(rootAssetId, revision, true);
        dumpAssetTree(assetModel);
        DocumentLoader docLoader = new DocumentLoader();
        boolean checkInvalidXpaths = true;
        System.out.println(docLoader.convertToXml(assetModel, checkInvalidXpaths));
    }

    /**
     * Logs the titles whose metadata is missing from mdm_metadata.
     */
    public void dumpMetadataStatus(Connection conn) {
        // Lists titles whose status is not 5 and whose mdmdocid matches no ECMFSpec documentId in
        // mdm_metadata. The matching rows go to the logger, not to stdout.
        String sql = "select id_,mdmdocid from pmm_title where mdmdocid in";
        sql += " (select mdmdocid from pmm_title where titlestatusid <> 5";
        // --subtract all titles that have metadata
        sql += " minus";
        sql += " select extractvalue(sys_nc_rowinfo$, 'ECMFSpec/@documentId') from mdm_metadata)";
        sql += " order by id_ asc";

        try {
            System.out.println("Querying for active titles with missing data in mdm_metadata.");
            System.out.println("Please wait.");
            PreparedStatement stmt = conn.prepareStatement(sql);
            ResultSet rset = stmt.executeQuery();
            Long titleId = null;
            Long docId = null;
            boolean isEmpty = true;
            logger.info("");
            logger.info("Metadata missing for the following titles:");
            logger.info("Title ID,  Document ID");
            logger.info("--------,  ----------");
            // isEmpty stays true only when the query returns no rows, which picks the message
            // printed below.
            while (rset.next()) {
                isEmpty = false;
                titleId = rset.getLong(1);
                docId = rset.getLong(2);
                logger.info(titleId + ",     " + docId);
            }
            stmt.close();
            logger.info("");
            if (isEmpty) {
                System.out.println("Query completed with no missing data.");
            }
            else {
                System.out.println("Query completed. Please check log file for details.");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void main(String args[]) throws Exception {
        if (args.length < 1) {
            System.out.println("Usage:com.ericsson.metadatamanager.util.AssetConverter status or <documentId>");
            return;
        }
        // A direct run reads the same settings and logging config as Loader.main.
        PropertyConfigurator.configure("log4j.properties");
        Loader.readProperties("metadata_upgrade.properties");
        AssetConverter ac = new AssetConverter();
        
        String arg1 = args[0].trim();
        if (arg1.equalsIgnoreCase("status")) {
            // dump out metadata status of all active titles.
            Connection conn = ac.getConnection();
            ac.dumpMetadataStatus(conn);
            ac.closeConnection(conn);
            return;
        }
        // A value that is neither "status" nor a number throws NumberFormatException out of main.
        Long id = Long.parseLong(args[0].trim());
        // A second argument other than 1 treats the first argument as the root asset (document)
        // id.
        Integer type = 0; // 0 is documentID, 1 is titleId
        if (args.length > 1) {
            type = Integer.parseInt(args[1].trim());
        }
        Connection conn = ac.getConnection();
        Long rootAssetId;
        if (type == 1) {
            // get rootAssetId using the pmm_title table
            rootAssetId = ac.getRootAssetId(conn,  id);
            if (rootAssetId == null) {
                System.out.println("Error: No root asset id found for title id " + id);
                ac.closeConnection(conn);
                return;
            }
        }
        else {
            rootAssetId = id;
        }
        ac.dumpAssetModelAndDocument(conn, rootAssetId);
        ac.closeConnection(conn);
    }
}
