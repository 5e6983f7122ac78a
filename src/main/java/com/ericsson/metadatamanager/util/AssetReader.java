/*
 * Builds an in-memory Asset tree from the mdm_asset, mdm_field, mdm_relation and mdm_fieldrevision
 * tables over one JDBC connection supplied through setConnection. getAssetModel loads the root
 * asset with its stored fields, then traverseAssetTree walks relations valid at the requested
 * revision depth-first and attaches each child with addChild. When the caller does not ask for the
 * latest data, each asset's field revisions are loaded, reduced to the newest valid one per xpath
 * and index list, and copied over the stored fields. Fields and field revisions are converted by
 * parallel methods that prefer the data type from the current mapping over the stored one.
 */
package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Asset;
import com.tandbergtv.metadatamanager.model.Field;
import com.tandbergtv.metadatamanager.model.FieldRevision;
import com.tandbergtv.metadatamanager.model.File;
import com.tandbergtv.metadatamanager.model.Group;
import com.tandbergtv.metadatamanager.model.Item;
import com.tandbergtv.metadatamanager.model.Relation;
import com.tandbergtv.metadatamanager.util.DataTypeMappingReader;
import com.tandbergtv.metadatamanager.util.XPathTranslator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.jdbc.driver.OracleDriver;

import org.apache.log4j.Logger;

public class AssetReader {

   private static final Logger logger = Logger.getLogger(AssetReader.class);
 
   /**
    * Every query method reads through this field, so setConnection must be called before
    * getAssetModel; no method here opens its own connection.
    */
   Connection conn;

   void setConnection(Connection conn) {
      this.conn = conn;
   }

   /**
    * Commits before closing because main turns autocommit off, so the commit ends the open
    * transaction; an SQLException is logged, not rethrown.
    */
   void closeConnection() {
      try {
         if (conn != null) {
            conn.commit();
            conn.close();
         }
      }
      catch (SQLException e) {
         logger.error(e);
      }
   }

   /**
    * This method sets all the field revisions.
    * @param a
    */
   private void setFieldRevisions(Asset a) {
      String sql = "select r.revisionnumber,r.addrevision,r.deleterevision,r.ttvxpath,r.datatype,r.indices,r.largevalue,r.datevalue,r.intvalue,r.floatvalue,r.parsable,r.value,r.id from mdm_asset a, mdm_fieldrevision r where r.asset_id = a.id and r.asset_id="
            + a.getId();

      // The list is replaced before querying, so earlier revisions are dropped, and a failed query
      // leaves the asset with an empty list rather than null.
      a.setFieldRevisions(new ArrayList<FieldRevision>());
      try (PreparedStatement stmt = conn.prepareStatement(sql)) {
         ResultSet rset = stmt.executeQuery();
         while (rset.next()) {
            FieldRevision fr = convertToFieldRevision(rset);
            
            // Rows whose ttvxpath column is null come back as null and are not added.
            if(fr != null){
               a.getFieldRevisions().add(fr);
            }
         }
      }
      catch (Exception e) {
         logger.error(e);
      }
   }

   /**
    * Column positions follow the select list in setFieldRevisions. getInt and getLong return 0 for
    * SQL NULL, so a missing delete revision arrives as 0, which the revision filter treats as
    * never deleted; getBoolean likewise gives false.
    */
   private FieldRevision convertToFieldRevision(ResultSet rset) throws SQLException {
      FieldRevision fr = new FieldRevision();
      
      String ttvPath = rset.getString(4);
      
      if(ttvPath == null){
         return null;
      }
      
      Integer revisionNumber = rset.getInt(1);
      Integer addRevision = rset.getInt(2);
      Integer deleteRevision = rset.getInt(3);
      String dataType = rset.getString(5);
      String storedIndices = rset.getString(6);
      String dateValue = rset.getString(8);
      String intValue = rset.getString(9);
      String floatValue = rset.getString(10);
      Boolean parsable = rset.getBoolean(11);
      String stringValue = rset.getString(12);
      Long idValue = rset.getLong(13);
      
      if(idValue != null){
         fr.setId(idValue);
      }
      
      if (revisionNumber != null) {
         fr.setRevisionNumber(revisionNumber);
      }
      if (addRevision != null) {
         fr.setAddRevision(addRevision);
      }
      if (deleteRevision != null) {
         fr.setDeleteRevision(deleteRevision);
      }
      
      // The data type from the current mapping wins; the stored column is used only when the
      // mapping has no entry for this path.
      String curDataType = getCurrentDataType(ttvPath);
      
      if(curDataType == null){
         fr.setDataType(dataType);
      }
      else{
         fr.setDataType(curDataType);
      }
      
      fr.setIndices(getIndices(storedIndices));
      fr.setTtvXPath(ttvPath);
      // set parsable before value
      if (parsable != null) {
         fr.setParsable(parsable.booleanValue());
      }

      // Only the first non-null value column is used, checked as date, then int, then float, then
      // string. A date that parses becomes a typed value; otherwise the raw text is kept.
      if (dateValue != null) {
         Date d = parseDate(dateValue);
         if (d != null) {
            fr.setTypedValue(d);
         }
         else
            fr.setValue(dateValue);
      }
      else if (intValue != null) {
         fr.setValue(intValue);
      }
      else if (floatValue != null) {
         fr.setValue(floatValue);
      }
      else if (stringValue != null) {
         fr.setValue(stringValue);
      }
      return fr;
   }

   /**
    * This method returns a list of all direct child asset IDs.
    * 
    * @param assetId
    * @param revisionNumber
    * @return
    */
   private List<Long> getChildAssetIds(long assetId, int revisionNumber) {
      // A relation counts at revision R when it was added at or before R and is deleted after R or
      // never (0). With R = 5, a relation added at 3 and deleted at 5 is excluded; one deleted at
      // 6 is included.
      List<Long> children = new ArrayList<Long>();
      // select all relations where owning_asset_id is the same and the relation
      // is valid at the desired revision
      String sql = "select r.target_asset_id from mdm_asset a, mdm_relation r where (r.addrevision <= "+revisionNumber+" AND (r.deleterevision > "+revisionNumber+" OR r.deleterevision =0)) and r.owning_asset_id = a.id and r.owning_asset_id = " 
         + assetId;

      try (PreparedStatement stmt = conn.prepareStatement(sql)) {
         ResultSet rset = stmt.executeQuery();
         while (rset.next()) {
          children.add(rset.getLong(1));
         }
      }
      catch (Exception e) {
         logger.error(e);
      }
      return children;
   }

   /**
    * This method returns a single asset, the child assets belonging to it are
    * not present.
    * 
    * @param assetId
    * @param revision
    * @return
    */
   private Asset getAsset(long assetId, int revision) {

      // The left outer join yields one row per field, or a single row with null field columns when
      // the asset has none. The first row builds the asset and every row may add a field. Returns
      // null when no row matches or the query fails.
      String sql = "select a.id,a.class_id,a.type,a.latestrevision,a.originalasset_id,a.originalasset_revision,m.ttvxpath,m.datatype,m.indices,m.largevalue,m.datevalue,m.intvalue,m.floatvalue,m.parsable,m.value from mdm_asset a left outer join mdm_field m on a.id=m.asset_id where a.id="
         + assetId;

      Asset a = null;
      try (PreparedStatement stmt = conn.prepareStatement(sql)) {
         ResultSet rset = stmt.executeQuery();
         boolean isFirst = true;
         while (rset.next()) {
            if (isFirst) {
               a = convertToAsset(rset, revision);
               isFirst = false;
               
            }

            Field f = convertToField(rset);
            if (f != null) {
               a.addField(f);
            }
         }
      }
      catch (Exception e) {
         logger.error(e);
      }
      return a;
   }

   /**
    * Stored indices look like "#0#2": splitting gives "", "0", "2", and the leading empty entry is
    * skipped, giving [0, 2]. An entry that is not an integer is kept as a null element so
    * positions are preserved; an empty string yields an empty list.
    */
   private List<Integer> getIndices(String indices) {
      List<Integer> indexList = new ArrayList<Integer>();

      // the first field will be the empty string and is skipped.
      String[] split = indices.split("#");

      boolean first = true;
      for (String index : split) {
         if (first) {
            first = false;
         }
         else {
            try {
               indexList.add(Integer.parseInt(index));
            }
            catch (Exception e) {
               indexList.add(null);
            }
         }
      }
      return indexList;
   }
   
   /**
    * Mirrors convertToFieldRevision, but the field columns start at position 7 because the asset
    * columns come first in the getAsset query.
    */
   private Field convertToField(ResultSet rset) throws SQLException {
      Field f = new Field();
      String ttvPath = rset.getString(7);
      
      if(ttvPath == null){
         return null;
      }
      
      String dataType = rset.getString(8);
      String storedIndices = rset.getString(9);
      String dateValue = rset.getString(11);
      String intValue = rset.getString(12);
      String floatValue = rset.getString(13);
      Boolean parsable = rset.getBoolean(14);
      String stringValue = rset.getString(15);
      
      String curDataType = getCurrentDataType(ttvPath);
      
      if(curDataType == null){
         f.setDataType(dataType);
      }
      else{
         f.setDataType(curDataType);
      }
      
      f.setIndices(getIndices(storedIndices));
      
      f.setTtvXPath(ttvPath);
      // set parsable before value
      if (parsable != null) {
         f.setParsable(parsable.booleanValue());
      }

      if (dateValue != null) {
         Date d = parseDate(dateValue);
         if (d != null) {
            f.setTypedValue(d);
         }
         else
            f.setValue(dateValue);

      }
      else if (intValue != null) {
         f.setValue(intValue);
      }
      else if (floatValue != null) {
         f.setValue(floatValue);
      }
      else if (stringValue != null) {
         f.setValue(stringValue);
      }
      return f;
   }
   
   /**
    * Translates the TTV xpath to its ECMF form and asks the shared data-type mapping for it; null
    * means the path has no mapping.
    */
   private String getCurrentDataType(String ttvXPath){
      XPathTranslator x = new XPathTranslator();
      String ecmfXPath = x.translateTTVtoECMF(ttvXPath);
      return DataTypeMappingReader.getInstance().determineDataType(ecmfXPath);
   }

   private Asset convertToAsset(ResultSet rset, int revision)
         throws SQLException {
      Asset a = null;
      Long assetId = rset.getLong(1);
      String classId = rset.getString(2);
      String type = rset.getString(3);
      if (classId.equals("G")) {
         a = new Group(assetId);
         ((Group) a).setType(type);
      }
      else if (classId.equals("I")) {
         a = new Item(assetId);
         ((Item) a).setType(type);
      }
      else if(classId.equals("F")){
         a = new File();
         if(assetId != null){
            a.setId(assetId);
         }
      }

      Integer latestRevision = rset.getInt(4);
      Long originalAssetID = rset.getLong(5);
      Integer originalRevisionNumber = rset.getInt(6);

      // The latest revision is capped at the requested one: stored 7 with request 5 gives 5,
      // stored 3 gives 3. A very large request keeps the stored value.
      if (latestRevision != null) {
         if (latestRevision < revision) {
            a.setLatestRevisionNumber(latestRevision);
         }
         else {
            a.setLatestRevisionNumber(revision);
         }
      }
      if (originalAssetID != null) {
         a.setOriginalAssetID(originalAssetID);
      }
      if (originalRevisionNumber != null) {
         a.setOriginalRevisionNumber(originalRevisionNumber);
      }

      return a;
   }

   /**
    * The order matters: revisions are loaded, then filtered to one per field, then copied, so the
    * asset's fields end up reflecting only the revisions valid at desiredRevision. Children that
    * cannot be loaded are logged and skipped, and the same asset instance is returned.
    */
   private Asset traverseAssetTree(Asset a, int desiredRevision,
         boolean needToGetFieldRevision) {
      if (needToGetFieldRevision) {
         setFieldRevisions(a);
         getRightVersionOfFieldRevisions(a, desiredRevision);
         // third parameter is force or not
         boolean forceCopyFromFieldRevisions = false;
         copyFromRevisionsToFields(a, desiredRevision, forceCopyFromFieldRevisions);

      }

      List<Long> childAssetIds = getChildAssetIds(a.getId(), desiredRevision);
      for (int i = 0; i < childAssetIds.size(); i++) {

         Asset childAsset = getAsset(childAssetIds.get(i), desiredRevision);
         if (childAsset != null) {
            a.addChild(childAsset);
            traverseAssetTree(childAsset, desiredRevision,
                  needToGetFieldRevision);
         }
         else{
            logger.info(" No child asset found for assetId = "+childAssetIds.get(i));
         }

      }
      return a;
   }

   /**
    * Get the asset model for the desired revision.
    * 
    * @param rootAssetId
    * @param desiredRevision
    * @param isLatest
    * @return
    */
   public Asset getAssetModel(long rootAssetId, int desiredRevision, boolean isLatest) {
      // isLatest true keeps the fields read from mdm_field as stored; false rebuilds every asset's
      // fields from its field revisions. A missing root prints a message and returns null.
      Asset a = getAsset(rootAssetId, desiredRevision);
      Asset assetTree = null;
      if (a != null) {
    	 boolean toGetFieldRevision = !isLatest;
         assetTree = traverseAssetTree(a, desiredRevision, toGetFieldRevision);
      }
      else
         System.out.println(" No Asset found for root assetId=  "+rootAssetId);
      return assetTree;
   }

   private boolean needToGetFieldRevision(int desiredVersion,
         int assetLatestVersion) {
      boolean isGettingLatest = desiredVersion >= assetLatestVersion ? true
            : false;
      return !isGettingLatest;
   }

   /**
    * Fields are keyed by xpath plus the index list's text, such as "/a/b[0, 2]". Among revisions
    * valid at desiredRevision the highest revisionNumber per key is kept: with valid revisions 2
    * and 4 at desired 5, 4 stays and 2 is discarded. On a tie the first one seen stays.
    */
   private void getRightVersionOfFieldRevisions(Asset asset, int desiredRevision) {
      
      Map<String, FieldRevision> rightVersionOfFieldRevisions = new HashMap<String,FieldRevision>();
      List<FieldRevision> invalidVersionOfFieldRevisions = new ArrayList<FieldRevision>();
      if(asset.getFieldRevisions() != null){
         for (FieldRevision fieldRevision : asset.getFieldRevisions()) {
            int deleteRevisionNumber = fieldRevision.getDeleteRevision();
            int revisionNumber = fieldRevision.getRevisionNumber();
            String mapKey = fieldRevision.getTtvXPath()+fieldRevision.getIndices();
            FieldRevision fieldRevisionMapEntry = rightVersionOfFieldRevisions.get(mapKey);
            
            if (fieldRevision.getAddRevision() <= desiredRevision
                  && (deleteRevisionNumber > desiredRevision || deleteRevisionNumber == 0)
                  && revisionNumber <= desiredRevision) {
               if(fieldRevisionMapEntry == null){
                  rightVersionOfFieldRevisions.put(mapKey, fieldRevision);
               }
               else if(fieldRevisionMapEntry.getRevisionNumber() < revisionNumber){
                  invalidVersionOfFieldRevisions.add(fieldRevisionMapEntry);
                  rightVersionOfFieldRevisions.put(mapKey, fieldRevision);
               }
               else{
                  invalidVersionOfFieldRevisions.add(fieldRevision);
               }
               
            }
            else{
               invalidVersionOfFieldRevisions.add(fieldRevision);
            }
         }
         
         try{
            // Discarded revisions are removed from the asset's list, so the list and the map hold
            // the same chosen revisions.
            asset.getFieldRevisions().removeAll(invalidVersionOfFieldRevisions);
         }
         catch(Exception e){
        	 //TODO investigate this case
            
        	 List<FieldRevision> frs = asset.getFieldRevisions();
        	 // If removal throws, the discarded and the current revisions are printed to standard
        	 // output, and the map is still stored below.
        	 for(FieldRevision fr:invalidVersionOfFieldRevisions){
        		 System.out.println(fr.getTtvXPath()+" "+fr.getDataType()+" "+fr.getValue()+" "+fr.getIndices().toString());
        	 }
        	 for(FieldRevision fr:frs){
        		 System.out.println(fr.getTtvXPath()+" "+fr.getDataType()+" "+fr.getValue()+" "+fr.getIndices().toString());
             }
         }
      }
      // Set even when the asset has no revisions, in which case the map is empty.
      asset.setFieldRevisionsMap(rightVersionOfFieldRevisions);
     
     
   }

   /**
    * Clears the asset's field list in place and adds one Field built from each remaining revision,
    * so after filtering the fields match the chosen revisions one for one.
    */
   private void copyFromRevisionsToFields(Asset asset, int revisionNumber, boolean forceCopy) {
      
      List<Field> assetFields = asset.getFields();
      assetFields.removeAll(assetFields);
      // existing are cleared first
      for (FieldRevision fieldRevision : asset.getFieldRevisions()) {
              assetFields.add(new Field(fieldRevision));
      }
   }

   /**
    * Prints each asset before its relation targets, so parents appear above their children.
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
   
   /**
    * Parsing stops at the first character the pattern cannot use. The result is rejected when that
    * stop is before the last character, so at most one trailing character is tolerated; a failed
    * parse leaves the position at 0, which rejects any string longer than one character, and the
    * caller then keeps the raw text.
    */
   private static Date parseDate(String date) {
      String format = "yyyy-MM-dd HH:mm:ss";
      SimpleDateFormat sdf = new SimpleDateFormat(format);
      ParsePosition pp = new ParsePosition(0);
      Date result = sdf.parse(date, pp);
      if (pp.getIndex() < date.length() - 1)
         return null;
      return result;
   }

   /**
    * Connection settings come from system properties url, user and pwd, with built-in defaults
    * when they are not set.
    */
   public static void main(String args[]) throws Exception {
      // Register the jdbc driver
      String url = System.getProperty("url", "jdbc:oracle:thin:@203.0.113.10:1521:ttv");
      String user = System.getProperty("user", "dbuser");
      String pwd = System.getProperty("pwd", "<password>");

      DriverManager.registerDriver(new OracleDriver());
      Connection conn = DriverManager.getConnection(url, user, pwd);
      // Autocommit is off, so closeConnection's commit ends the transaction.
      conn.setAutoCommit(false);
      AssetReader test = new AssetReader();
      test.setConnection(conn);
      // isLatest is true here, so fields come from mdm_field as stored and field revisions are not
      // read.
      Asset assetModel = test.getAssetModel(520894L, 2, true);
      test.dumpAssetTree(assetModel);
      DocumentLoader docLoader = new DocumentLoader();
      boolean checkInvalidXpaths = true;
      System.out.println(docLoader.convertToXml(assetModel, checkInvalidXpaths));
      
      test.closeConnection();
   }
}
