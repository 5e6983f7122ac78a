/*
 * Adds one annotation action row to jbpm_action for the newest version of each named process
 * definition, skipping definitions that already carry an action of the same name. main turns the
 * upgrade type into a name and expression pair, and the constructor then opens an Oracle JDBC
 * connection. upgrade() looks up each template, checks it for an existing action, and collects the
 * ids that qualify. It then inserts them all in one batched transaction, closes the connection and
 * prints the collected messages.
 */
package com.ericsson.workflow.upgrayedd;

import java.io.FileInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import oracle.jdbc.driver.OracleDriver;

public class UpgradeWorkflow
{
	private Connection conn;
	/**
	 * name is stored as the action's name_ and is also the key for detecting a previous upgrade;
	 * expression is stored as its expression_.
	 */
	private String expression, name;
	private List<String> templateNames;
	
	
	/**
	 * Expected Arguments:
	 * Argument 1: Upgrade type (ContentProcessing, LocalContentProcessing or TitleListProcessing)
	 * Argument 2: Comma separated list of templateNames
	 * 
	 * @param args
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception
	{
		// With fewer than two arguments no connection is opened.
		if(args.length < 2)
		{
			System.out.println("No templates passed");
			return;
		}
		String upgradeType = args[0];
		
		List<String> templateNames = Arrays.asList(args[1].split(","));
		UpgradeWorkflow uw = null;
		
		// Matching is case-sensitive, so any other spelling leaves uw null. For example,
		// "TitleListProcessing" gives the name annotation-@Category("TitleListProcessing") and the
		// expression @Category("TitleListProcessing").
		if(upgradeType.equals("ContentProcessing"))
		{
			uw = new UpgradeWorkflow(templateNames, "annotation-@Category(\"ContentProcessing\")", "@Category(\"ContentProcessing\")");
		}
		else if(upgradeType.equals("LocalContentProcessing"))
		{
			uw = new UpgradeWorkflow(templateNames, "annotation-@Category(\"LocalContentProcessing\")", "@Category(\"LocalContentProcessing\")");
		}
		else if(upgradeType.equals("TitleListProcessing"))
		{
			uw = new UpgradeWorkflow(templateNames, "annotation-@Category(\"TitleListProcessing\")", "@Category(\"TitleListProcessing\")");
		}
		
		if(uw != null)
		{
			uw.upgrade();
		}
		else
		{
			System.out.println("Unrecognized option: "+upgradeType);
		}
	}
	
	/**
	 * Reads url, user and pwd from metadata_upgrade.properties in the working directory; each
	 * instance holds a live connection that upgrade() is expected to close.
	 */
	private UpgradeWorkflow(List<String> templateNames, String name, String expression) throws Exception
	{
		this.name = name;
		this.expression = expression;
		this.templateNames = templateNames;
		
		DriverManager.registerDriver(new OracleDriver());
		Properties props = new Properties();
		try (FileInputStream in = new FileInputStream("metadata_upgrade.properties")) {
			props.load(in);
		}
		String url = props.getProperty("url");
		String user = props.getProperty("user");
		String pwd = props.getProperty("pwd");
		
		conn = DriverManager.getConnection(url, user, pwd);
	}
	
	public void upgrade() throws Exception
	{
		List<String> messages = new ArrayList<String>();
		List<Long> insertable = new ArrayList<Long>();
		
		// Lookups run before any insert, so a lookup failure writes nothing.
		for(String processDefName : templateNames)
		{
			processDefName = processDefName.trim();//just in case
			
			try
			{
				Long processDefId = getProcessDefinition(processDefName);
				
				// This null check also guarantees that the unboxing into isUpgraded's long
				// parameter succeeds.
				if(processDefId == null)
				{
					messages.add("No template found with the name: "+processDefName);
					continue;
				}
				
				if(isUpgraded(processDefId))
				{
					messages.add(processDefName+" has ALREADY been upgraded.");
					continue;
				}
				
				insertable.add(processDefId);
				// The message is recorded before the insert runs; if the batch fails, the
				// exception propagates and no messages are printed.
				messages.add("Successfully upgraded template: "+processDefName);
			}
			catch(SQLException e)
			{
				conn.close();
				throw new Exception("Error while processing template: "+processDefName, e);
			}
		}
		
		// When nothing qualifies, the insert is skipped but the connection is still closed.
		if(insertable.size() > 0)
		{
			insertAnnotations(insertable);
		}
		
		conn.close();
		
		for(String message : messages)
		{
			System.out.println(message);
		}
	}
	
	
	/**
	 * Returns null if the processDefinition cannot be found. Otherwise, it returns
	 * the latest version of the process definition found.
	 */
	private Long getProcessDefinition(String processDefName) throws SQLException
	{
		// Both placeholders receive the upper-cased name, so the match ignores case. With versions
		// 1, 2 and 3 stored, the subquery yields 3 and the id of version 3 is returned.
		String queryStr = "SELECT id_ FROM jbpm_processdefinition " +
				"WHERE upper(name_) = ? and version_  = " +
				"(SELECT MAX(version_) FROM jbpm_processdefinition WHERE upper(name_) = ?)";
		
		PreparedStatement query = conn.prepareStatement(queryStr);
		String upName = processDefName.toUpperCase();
		query.setString(1, upName);
		query.setString(2, upName);
		ResultSet rs = query.executeQuery();
		
		Long result = null;
		
		// Only the first row is read, even if several rows share the top version.
		if(rs.next())
		{
			result = rs.getLong(1);
		}
		
		query.close();
		return result;
	}
	
	/**
	 * Returns true if the target process definition has an upgrade already.
	 * @param processDefId
	 * @throws SQLException
	 */
	private boolean isUpgraded(long processDefId) throws SQLException
	{
		String queryStr = "SELECT id_ FROM  jbpm_action" +
				" WHERE name_ = ? AND processdefinition_ = ?";
		
		PreparedStatement query = conn.prepareStatement(queryStr);
		query.setString(1, name);
		query.setLong(2, processDefId);
		ResultSet rs = query.executeQuery();
		
		// Any matching row counts as upgraded, regardless of its expression.
		boolean result = rs.next();
		
		rs.close();
		query.close();
		return result;
	}
	
	/**
	 * Inserts the annotation action for every given process definition in a single
	 * transaction; rolls back and closes the connection on failure.
	 * @throws Exception 
	 */
	private void insertAnnotations(List<Long> processDefIds) throws Exception
	{
		String queryStr = "insert into jbpm_action" +
				" (class, name_, expression_, ispropagationallowed_, isasync_, processdefinition_)" +
				" values ('X', ?, ?, 1, 0,  ?)";
		try
		{
			// Turning autocommit off makes the whole batch commit or roll back as one unit.
			conn.setAutoCommit(false);
		
			PreparedStatement insert = conn.prepareStatement(queryStr);
			
			for(Long processDefId : processDefIds)
			{
				// Every row gets the same name and expression, with class 'X', propagation allowed
				// and not async; only the definition id varies.
				insert.setString(1, this.name);
				insert.setString(2, this.expression);
				insert.setLong(3, processDefId);
				insert.addBatch();
			}
			
			insert.executeBatch();
			conn.commit();
			insert.close();
		}
		catch(SQLException e)
		{
			try
			{
				conn.rollback();
				conn.close();
			}catch(Exception e1){}
			
			throw new Exception("Error while processing inserts ", e);
		}
	}
}
