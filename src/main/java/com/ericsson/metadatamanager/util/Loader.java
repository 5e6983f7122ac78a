/*
 * Migrates asset metadata into XML documents in batches. main reads a properties file into static
 * settings, prepares the database through Table, then calls loadByBatches, which queries active
 * asset revisions twice (latest revisions, then older ones), cuts the rows into batches and hands
 * each batch to a fixed thread pool. LoadTask reads each asset, converts it to XML and saves the
 * batch, and a batch whose save returns zero is recorded in badLots. After the post-migration
 * step, reloadBadLots repeats both queries with CheckAndLoadXml set, so only recorded batch
 * numbers are resubmitted and their assets are checked and reloaded one by one. readProperties
 * must run before the constructor, because the pool takes url, user and pwd from the static
 * fields.
 */
package com.ericsson.metadatamanager.util;

import com.tandbergtv.metadatamanager.model.Asset;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import oracle.jdbc.driver.OracleDriver;
import oracle.ucp.jdbc.PoolDataSource;
import oracle.ucp.jdbc.PoolDataSourceFactory;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Loader {
 
    /**
     * Set only by readProperties; they stay null until it runs, and the constructor copies them
     * into the pool.
     */
    private static String url;
    private static String user;
    private static String pwd;
    /**
     * Initial size of the pool, replaced by the ConnectionPoolSize property when present.
     */
    private static int ConnectionPoolSize = 5;
    
    // how many assets to batch in a transaction
    private static int BatchSize = 10;

    // how many threads to process the docs (using the same connection pool)
    private static int NumThreads = 2;
    
    // max number of batches to load
    private static int MaxNumBatchToLoad=0;
    
    // if set to true, only the batches recorded as bad lots are processed again,
    // checking for each asset whether its xml is already loaded
    private static boolean CheckAndLoadXml = false;
    
    // if set to true, will not start any process if either mdm_metadata and/or mdm_metadata_revision is not empty
    private static boolean abortIfNotEmpty=false;
    
    //folder were the invalid XMLs for latest version of assets are saved
    private static String InvalidLatestXmlFolder="c:/content/bad/mdm_metadata";
    //folder were the invalid XMLs for old revisions of assets are saved
    private static String InvalidRevisionXmlFolder="c:/content/bad/mdm_metadata_revision";
    
    private static final Logger logger = Logger.getLogger(Loader.class);
    
    private PoolDataSource pds = null;
    private ExecutorService executor;
    /**
     * Counts batches cut from the queries across both passes and serves as each task's batch
     * number, so a rerun of the same ordered queries gives the same numbers that badLots recorded.
     */
    private int NumBatches=0;
    private int NumDocsProcessed=0;
    private int NumBatchesLoaded=0;
    /**
     * Written by worker threads in LoadTask and read by the thread that submits batches, hence a
     * synchronized Vector; holds the numbers of batches whose save loaded nothing.
     */
    private List<Integer> badLots=new Vector<Integer>();
    
    /**
     * Registers the driver and configures the pool without opening a connection; an SQLException
     * here is rethrown as an unchecked exception.
     */
    public Loader() {
    try {   	
        DriverManager.registerDriver(new OracleDriver());
    	// create and initialise the pool data source
        pds = PoolDataSourceFactory.getPoolDataSource();
        // the JDBC URL for connecting to the database
        pds.setConnectionFactoryClassName("oracle.jdbc.pool.OracleDataSource");
        // These are the static values from readProperties, so building a Loader before that call
        // leaves them null.
        pds.setURL(url);
        // database username and password
        pds.setUser(user);
        pds.setPassword(pwd);
        // The number of connections that will be initially  pool
        pds.setInitialPoolSize(ConnectionPoolSize);
    } catch (SQLException e) {
        throw new RuntimeException("Error registering driver and creating connection pool");

    }
    }
    
    /**
     * Synchronized on the Loader instance because every worker thread updates the same counters;
     * the getters lock too, so they read the latest totals.
     */
    synchronized void updateNumDocsProcessed(int num){
    	NumDocsProcessed+=num;
    }
    
    synchronized int getNumDocsProcessed() {
    	return NumDocsProcessed;
    }

    synchronized void updateNumBatchesLoaded(int num){
    	NumBatchesLoaded+=num;
    }
    
    synchronized int getNumBatchesLoaded() {
		return NumBatchesLoaded;
	}
    
    public Connection getConnection(){
    	return getConnectionFromPool();
    }
   
    /**
     * When the pool throws, the failure is logged at info level and a direct DriverManager
     * connection is tried once instead; that fallback throws an unchecked exception if it also
     * fails.
     */
    private Connection getConnectionFromPool(){
        Connection conn=null;
        try {
        	conn = pds.getConnection();
		} catch (SQLException e) {
			logger.info("Not able to get connection from pool:"+e.getMessage());
			// try non pooled connection
			conn = getNonPooledConnection();
		}
        return conn;
    }
    
    private Connection getNonPooledConnection(){
        Connection conn = null;
        try {
            conn = DriverManager.getConnection(url, user, pwd);
            // With autocommit off, work on this connection is kept only by the commit in
            // closeConnection or by an explicit commit.
            conn.setAutoCommit(false); //switch off autocommit
           } catch (SQLException e) {
        	throw new RuntimeException("Error connecting to database");
           }    
       return conn;
    }
    /**
     * Commits pending work before closing, so each caller's transaction ends here; if the commit
     * throws, the close is skipped and the error is only printed.
     */
    public void closeConnection(Connection conn){
        try {
			if(conn!=null) {
				conn.commit();
				conn.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
    }
 
    /**
     * Streams one query's rows into lists of BatchSize entries and submits one task per full list,
     * then one more for any remainder. isLatestVersion selects the latest revision of each asset
     * in state 1, or all its other revisions, ordered by asset and revision so every run cuts the
     * same batches. With BatchSize 10 and 25 rows, batches n, n+1 and n+2 get 10, 10 and 5 rows,
     * where n is NumBatches on entry.
     */
    private void batchAndAssignTask(boolean isLatestVersion){
    	// The revision pass adds no batch once the first pass has reached the maximum.
    	if (MaxNumBatchToLoad != 0 && NumBatches >= MaxNumBatchToLoad) return;
    	// This connection serves only the read query and is committed and closed in finally, after
    	// every task of the pass has been submitted.
    	Connection conn = getConnection();
    	String sql=
    	"select r.asset_id,r.revisionnumber from pmm_title t, mdm_asset a, mdm_rootassetrevision r where t.asset_id = r.asset_id and r.asset_id = a.id ";
    	sql+="and a.state=1 ";
    	if (isLatestVersion) {
    		sql+="and r.revisionnumber = a.latestrevision ";
    	}
    	else {
    		sql+="and r.revisionnumber <> a.latestrevision ";
    	}
    	sql+="order by r.asset_id,r.revisionnumber";
    	
    	try {
	    	PreparedStatement stmt = conn.prepareStatement(sql);
	    	ResultSet rset = stmt.executeQuery();
	    	List<Long> assetIds = new ArrayList<Long>();
	    	List<Integer> revisions = new ArrayList<Integer>();
	    	int count=0;
	    	while (rset.next() != false) {
	    		Long assetId = rset.getLong(1);
	    		Integer desiredRevision = rset.getInt(2);
	    		if (assetId != null && desiredRevision != null) {
	    			assetIds.add(assetId);
	    			revisions.add(desiredRevision);
	    			count++;
	    		}
	    		// Keeps reading until the current lists hold BatchSize rows.
	    		if(count < BatchSize) continue;  		
	    		Runnable task=null;
	    		boolean skip=false;
	    		// In rerun mode only batch numbers listed in badLots are resubmitted; the rest are
	    		// still counted so the numbering matches the first run.
	    		if(CheckAndLoadXml) {
	    			if(badLots.contains(NumBatches)) {
	    				task = new BadLotTask(isLatestVersion,assetIds,revisions);
	    			}
	    			else {
	    				skip=true;
	    			}
	    		}
	    		else {
	    			task = new LoadTask(NumBatches,isLatestVersion,assetIds,revisions);
	    		}
	    		if(!skip) executor.execute(task);
	    		// Incremented for skipped batches as well, which keeps the numbers aligned with
	    		// the first run's badLots.
	    		NumBatches++;
	    		count=0;
	    		// Fresh lists are required because the submitted task keeps references to the old
	    		// ones and may be reading them on another thread.
	    		assetIds = new ArrayList<Long>();
	    		revisions = new ArrayList<Integer>();    
	    		// The check follows the increment, so with MaxNumBatchToLoad=3 the loop stops once a
	    		// third batch is submitted; 0 means no limit.
	    		if (MaxNumBatchToLoad !=0 && NumBatches >= MaxNumBatchToLoad){
	                logger.info("Exceeded the maximum number of batches, exiting......");
					break;
	    		}
	    	}
	    	// Rows left after the loop form one final short batch; after a break at the batch
	    	// limit the lists have just been replaced by empty ones, so nothing more is added.
	    	if(assetIds.size()>0) {
	    		Runnable task=null;
	    		boolean skip=false;
	    		if(CheckAndLoadXml) {
	    			if(badLots.contains(NumBatches)) {
	    				task = new SearchTask(isLatestVersion,assetIds,revisions);
	    			}
	    			else {
	    				skip=true;
	    			}
	    		}
	    		else {
	    			task = new LoadTask(NumBatches,isLatestVersion,assetIds,revisions);
	    		}
	    		if(!skip) executor.execute(task);
	    		NumBatches++;
	    	}
	    	stmt.close();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		finally {
			closeConnection(conn);
		}
	}
    /**
     * load all existing latest version xml and non-latest version xml
     */
    public void loadByBatches() {
		// Counters are reset so the logged totals cover this run only.
		NumBatches=0;
    	NumDocsProcessed=0;
    	NumBatchesLoaded=0;
    	logger.info("Start converting and loading  metadata...");
        long start=System.currentTimeMillis();
    	// create executer and assign task  
        executor = Executors.newFixedThreadPool(NumThreads);
        
        // first pass to convert latest version of assets to xml
        batchAndAssignTask(true);
        // 2nd pass to convert and save revision of assets to xml  
        batchAndAssignTask(false);
        
        // shutdown lets queued tasks finish, and the loop then spins until every one has ended.
        executor.shutdown();
        while(!executor.isTerminated()) {}
        logger.info("Batch Size="+BatchSize+" # of Threads="+NumThreads);
    	// NumBatches counts batches cut from the queries; NumBatchesLoaded counts those whose save
    	// returned a non-zero count.
    	logger.info("Finished all threads: # batches processed = "+NumBatches+" # batches loaded with no error = "+NumBatchesLoaded);
		logger.info("Total time taken = "+(System.currentTimeMillis()-start)/1000 + " seconds");
	}
    
    /**
     * reload the batches which failed to load in the first pass
     */
    public void reloadBadLots() {
    	// badLots is filled only by LoadTask, so it is empty unless loadByBatches ran first and
    	// some batch saved nothing.
    	if(badLots.size()<1) {
    		System.out.println("No bad lots....");
    		return;
    	}
		logger.info("# of bad batches = "+badLots.size() );
		NumBatches=0;
    	NumDocsProcessed=0;
    	NumBatchesLoaded=0;
    	// This static flag makes batchAndAssignTask submit only listed batches, as checking tasks,
    	// and it stays set after this method returns.
    	CheckAndLoadXml=true;
		logger.info("Trying to fix and reload bad batches...");
		
        long start=System.currentTimeMillis();
    	// create executer and assign task  
        executor = Executors.newFixedThreadPool(NumThreads);
        
        // first pass to convert latest version of assets to xml
        batchAndAssignTask(true);
        // 2nd pass to convert and save revision of assets to xml  
        batchAndAssignTask(false);
        
        executor.shutdown();
        while(!executor.isTerminated()) {}
        logger.info("Batch Size="+BatchSize+" # of Threads="+NumThreads);
    	logger.info("Finished all threads: # batches processed = "+NumBatches+" Total # xmls loaded = "+ NumDocsProcessed);
		logger.info("Total time taken to load bad lots = "+(System.currentTimeMillis()-start)/1000 + " seconds");
		System.out.println("Loading completed.");
	}
    
    /**
     * Load batch of assets into mdm_metadata or mdm_metadata_revision table
     *
     */
    class LoadTask implements Runnable {
    	/**
    	 * Batch number used in the logs and, when the save loads nothing, added to badLots.
    	 */
    	int batchNum;
    	boolean isLatest;
    	List<Long> assetIds;
    	List<Integer> revisions;
    	LoadTask(int batchNum,boolean isLatest, List<Long> assetIds, List<Integer> revisions){
        	this.batchNum=batchNum;
        	this.isLatest = isLatest;
        	this.assetIds=assetIds;
        	this.revisions=revisions;
        }
        /**
         * Reads every asset of the batch through one connection and converts each to XML without
         * XPath checking, then saves all the XMLs through a second connection in a single loadXmls
         * call.
         */
        public void run() {
         	boolean checkForValidXPath=false;
        	AssetReader assetReader = new AssetReader();
        	DocumentLoader docLoader = new DocumentLoader();
        	List<String> xmls = new ArrayList<String>();
        	long t1,t0,t2,t3;
     	      
          	t1=System.currentTimeMillis();
          	Connection conn = getConnection();
        	assetReader.setConnection(conn);
        	
        	int bindTime=0;
        	for(int i=0;i<assetIds.size();i++){
          		Asset assetModel = assetReader.getAssetModel(assetIds.get(i),revisions.get(i),isLatest);
          		// bindTime sums only the conversion time, so the logged read time is the time
          		// before the save minus this sum; for example, 900 ms in total with 300 ms of
          		// conversion logs read=600.
          		t0=System.currentTimeMillis();
          		xmls.add(docLoader.convertToXml(assetModel,checkForValidXPath));
          		bindTime+=(System.currentTimeMillis()-t0);   		
        	}
        	assetReader.closeConnection();
        	t2=System.currentTimeMillis();
        	int batchSize = assetIds.size();      	
        	Connection xmlConn=getConnection();
        	int numLoaded=docLoader.loadXmls(xmlConn,isLatest,xmls);
        	boolean batchLoaded=false;
        	// A return of zero marks the whole batch as bad; any non-zero count marks it loaded,
        	// even when it is lower than the batch size.
        	if(numLoaded==0) {
        		logger.info("* Error in saving batch # "+batchNum+ " root-asset-Ids:"+assetIds.toString()+"  and revisions="+revisions.toString());
        		badLots.add(batchNum);
        	}
        	else {
        		batchLoaded=true;
        		updateNumBatchesLoaded(1);
        	}
        	// The commit in closeConnection ends the save transaction.
        	closeConnection(xmlConn);
        	t3=System.currentTimeMillis();
        	logger.info("Batch num="+batchNum+" size="+batchSize+" successful="+batchLoaded+"  read="+(t2-t1-bindTime)+" ms   bind= "+bindTime+"   xml save="+(t3-t2)+" ms"+"  mdm_metadata="+isLatest+"  #batches loaded="+getNumBatchesLoaded());
        }
        
    }
    
    /**
     * Search through batch of assets to verify existence of xml for each asset.
     * If an asset is not loaded, the xml is generated again and either loaded
     * (for bad lots) or logged.
     * 
     */
     class SearchTask implements Runnable {
		boolean isLatest;
     	List<Long> assetIds;
     	List<Integer> revisions;
     	      	 
    	SearchTask(boolean isLatest,List<Long> assetIds, List<Integer> revisions){
        	this.isLatest = isLatest;
        	this.assetIds=assetIds;
        	this.revisions=revisions;
        	}
    	  /**
    	   * Checks each asset with checkAndLog on one shared connection. For any asset with a
    	   * result below 1, it reads the asset on a separate connection, converts it with XPath
    	   * checking on, and then either saves it alone or hands it to logXml.
    	   */
    	  public void run() {
        	boolean checkForValidXPath=true;
    		AssetReader assetReader = new AssetReader();
         	DocumentLoader docLoader = new DocumentLoader();
         	long t1,t2;
      	      
           	t1=System.currentTimeMillis();
           	Connection xmlConn = getConnection();
           	int numXmlProcessed=0;
         	for(int i=0;i<assetIds.size();i++){
         		int loaded=docLoader.checkAndLog(xmlConn,isLatest,assetIds.get(i), revisions.get(i));
         		if(loaded < 1) {
              		Connection conn=getConnection();
             		assetReader.setConnection(conn);   
              		Asset assetModel = assetReader.getAssetModel(assetIds.get(i),revisions.get(i),isLatest);
              		String xml= docLoader.convertToXml(assetModel,checkForValidXPath);
              		assetReader.closeConnection();
              		// CheckAndLoadXml is the static flag, read as each asset is handled, and it
              		// chooses between saving the XML and only logging it.
              		if(CheckAndLoadXml) {//for bad lots
              			List<String> list=new ArrayList<String>();
              			list.add(xml);
              			int numLoaded=docLoader.loadXmls(xmlConn,isLatest,list);
              			if(numLoaded<1) {
              				logger.info("*** Fail to save xml docId="+assetIds.get(i)+" revision="+revisions.get(i)+" mdm_metadata="+isLatest);
              			}
              			// Adds the count returned by loadXmls, so a failed save adds nothing.
              			numXmlProcessed+=numLoaded;
              			
              		}
              		else {//for first pass, newly generated and loaded docs
              			docLoader.logXml(isLatest, assetIds.get(i), revisions.get(i), xml);
              			numXmlProcessed++;
              			
              		}
         		}
         	}
        	// All single-asset saves made on xmlConn are committed together here.
        	closeConnection(xmlConn);
        	t2=System.currentTimeMillis();
        	int batchSize = assetIds.size();      	
         	updateNumDocsProcessed(numXmlProcessed);
         	updateNumBatchesLoaded(1);//same counter for batches loaded and batches checked
        	logger.info("# docs loaded ="+numXmlProcessed+" batch size="+batchSize+"  time to process="+(t2-t1)+" ms"+"  mdm_metadata="+isLatest+"  #batches checked="+getNumBatchesLoaded());
        }  
    }
    
    /**
     * Process a batch saved as bad lot: for each asset, check existence of xml
     * and re-generate and load it if it's not loaded.
     *
     */
     class BadLotTask implements Runnable {
		boolean isLatest;
     	List<Long> assetIds;
     	List<Integer> revisions;
     	      	 
    	BadLotTask(boolean isLatest,List<Long> assetIds, List<Integer> revisions){
        	this.isLatest = isLatest;
        	this.assetIds=assetIds;
        	this.revisions=revisions;
        	}
    	/**
    	 * Does the same per-asset check and rebuild as SearchTask but checks with isLoaded, always
    	 * saves the rebuilt XML, and counts one for each save that returns 1 or more.
    	 */
    	@Override
    	  public void run() {
        	boolean checkForValidXPath=true;
    		AssetReader assetReader = new AssetReader();
         	DocumentLoader docLoader = new DocumentLoader();
         	long t1,t2;
      	      
           	t1=System.currentTimeMillis();
           	Connection xmlConn=getConnection();
           	int numXmlProcessed=0;
         	for(int i=0;i<assetIds.size();i++){
         		// Assets for which isLoaded returns 1 or more are left untouched; only the others
         		// are rebuilt.
         		int loaded=docLoader.isLoaded(xmlConn,isLatest,assetIds.get(i), revisions.get(i));
         		if(loaded < 1) {
              		// Each rebuilt asset gets its own read connection, released through
              		// assetReader.closeConnection before the save.
              		Connection conn=getConnection();
             		assetReader.setConnection(conn);   
              		Asset assetModel = assetReader.getAssetModel(assetIds.get(i),revisions.get(i),isLatest);
              		String xml= docLoader.convertToXml(assetModel,checkForValidXPath);
              		assetReader.closeConnection();
              		List<String> list=new ArrayList<String>();
              		list.add(xml);
        			int numLoaded=docLoader.loadXmls(xmlConn,isLatest,list);
         			if(numLoaded<1) {
              				logger.info("*** Fail to save xml docId="+assetIds.get(i)+" revision="+revisions.get(i)+" mdm_metadata="+isLatest);
         			}
         			else {
         				numXmlProcessed++;
         			}		
         		}
         	}
        	// Commits all saves made for this batch on xmlConn and closes it.
        	closeConnection(xmlConn);
        	t2=System.currentTimeMillis();
        	int batchSize = assetIds.size();      	
         	updateNumDocsProcessed(numXmlProcessed);
         	updateNumBatchesLoaded(1);//same counter for batches loaded and batches checked
        	logger.info("2nd Pass:# docs loaded ="+numXmlProcessed+" batch size="+batchSize+"  time to process="+(t2-t1)+" ms"+"  mdm_metadata="+isLatest+"  #batches checked="+getNumBatchesLoaded());
        } 
    }
    
    
    
    /**
     * Fills the static settings from a properties file. url, user, pwd and both folder settings
     * take the returned value as is, which is null when the key is absent, while numeric and
     * boolean keys keep their defaults when absent. Any error, including a non-numeric value, is
     * rethrown as an unchecked exception, which ends main before a Loader is built.
     */
    static void readProperties (String  propertyFilePath) {
		Properties prop = new Properties();
		try {
			FileInputStream fis = new FileInputStream(propertyFilePath);
			prop.load(fis);
			fis.close();
			url = prop.getProperty("url");
			user = prop.getProperty("user");
			pwd = prop.getProperty("pwd");
			String poolSize = prop.getProperty("ConnectionPoolSize");
			if(poolSize != null) {
				ConnectionPoolSize=Integer.parseInt(poolSize);
			}
			
			String batchSize = prop.getProperty("BatchSize");
			if(batchSize != null) {
				BatchSize=Integer.parseInt(batchSize);
			}
			
			String numThreads= prop.getProperty("NumThreads");
			if(numThreads != null) {
			 	NumThreads=Integer.parseInt(numThreads);
			}
			String maxNumBatchToLoad= prop.getProperty("MaxNumBatchToLoad");
			if(maxNumBatchToLoad != null) {
			 	MaxNumBatchToLoad=Integer.parseInt(maxNumBatchToLoad);
			}
	
			InvalidLatestXmlFolder = prop.getProperty("InvalidLatestXmlFolder");
			InvalidRevisionXmlFolder = prop.getProperty("InvalidRevisionXmlFolder");
			
			String abortIfNotEmptyValue= prop.getProperty("AbortIfNotEmpty");
			if(abortIfNotEmptyValue != null) {
			 	// Boolean.parseBoolean yields true only for the text true in any letter case, so
			 	// any other value turns the setting off.
			 	abortIfNotEmpty=Boolean.parseBoolean(abortIfNotEmptyValue);
			}
			 
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Error reading property file");
		}
	
    }
    
    /**
     * Logs the effective settings after readProperties, with the password masked.
     */
    private static void printProperties() {
    	logger.info("Load Properties:");
    	logger.info("url="+url);
    	logger.info("user="+user);
    	logger.info("pwd=****");
    	logger.info("ConnectionPoolSize="+ConnectionPoolSize);
    	logger.info("BatchSize="+BatchSize);
    	logger.info("NumThreads="+NumThreads);
    	logger.info("MaxNumBatchToLoad="+MaxNumBatchToLoad);
    	logger.info("InvalidLatestXmlFolder="+InvalidLatestXmlFolder);
    	logger.info("InvalidRevisionXmlFolder="+InvalidRevisionXmlFolder);
    	logger.info("AbortIfNotEmpty="+abortIfNotEmpty);
    }
    
    /**
     * Unlike closeConnection, this issues no commit before closing.
     */
    static void cleanUp(Connection con) {
    	try {
			con.close();
		} catch (SQLException e) {
			logger.error(e);
		}
    }
    
	/**
	 * Runs the whole migration in order: settings, pre-migration database changes, first pass,
	 * updateMdmDocId, post-migration changes, then the rerun of bad lots. Any command-line
	 * argument switches to a separate path that passes the arguments to AssetConverter, but only
	 * when mdm_metadata holds rows.
	 */
	public static void main(String[] args) {
		
		System.out.println("Initializing....");
		// Both files are opened by relative name, so they are resolved against the working
		// directory.
		PropertyConfigurator.configure("log4j.properties");
		readProperties ("metadata_upgrade.properties");
		printProperties();
		Loader loader = new Loader();
		Table db = new Table();
		Connection con = loader.getConnection();
		
		if(args.length > 0) {
			long count=db.getCountMdmMetadata(con);
			if(count < 1) {
				System.out.println("No data in mdm_metadata.");
				logger.info("No data in mdm_metadata.");
				cleanUp(con);
				return;
			}
			cleanUp(con);
			try {
				AssetConverter.main(args);
			}
				catch (Exception e) {
				logger.error(e);
			}
			return;
		}
		
		//if property is set as such, abort if either mdm_metadata and/or mdm_metadata_revision is not empty
		if(abortIfNotEmpty) {
			long count=db.getCountMdmMetadata(con);
			// A count above zero stops the run before any database change is made.
			if(count>0) {
				System.out.println("Metadata migration aborted.");
				logger.info("Metadata migration aborted. There are existing data in mdm_metadata."+" Count="+count);
				cleanUp(con);
				return;
			}
		}
		// Runs on the first connection, which cleanUp then closes without an explicit commit call
		// here.
		db.updateDatabaseBeforeMigration(con);
		
		cleanUp(con);
		System.out.println("Upgrading and loading metadata....");
		loader.loadByBatches();
		System.out.println("Loading(1st pass) completed.");
		// A fresh connection is taken after loadByBatches returns, which happens only once every
		// worker has ended.
		con = loader.getConnection();
		db.updateMdmDocId(con);
		try {
			con.commit();
			con.close();
		} catch (SQLException e) {
			logger.error(e);
		}
		System.out.println("Recreating indices for mdm_metadata & mdm_metadata_revision...");
		// The post-migration step runs on a direct connection outside the pool, and
		// closeConnection commits it before the rerun starts.
		con= loader.getNonPooledConnection();
		db.updateDatabaseAfterMigration(con);
		try {        	
			loader.closeConnection(con);
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("Reloading bad lots....");
		// Runs last, and returns at once when the first pass recorded no bad lot.
		loader.reloadBadLots();
		System.out.println("Done.");
		logger.info("Done.");
	}
	
}
