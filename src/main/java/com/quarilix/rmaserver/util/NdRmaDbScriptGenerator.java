/*
 * Creates or upgrades the security database schema and loads its seed data. Hibernate mapping
 * files feed a SchemaExport that creates the tables directly in the database and also writes a DDL
 * script. A seed SQL file then runs as native statements, and a sectioned CSV file is parsed into
 * entities that are saved in the same transaction. Connection settings come from a properties file
 * on the classpath or under the install directory; the password is decrypted, and when
 * NdDMPUtil.bANUKpyN() is true the settings are replaced from the DMP context. The CSV importers
 * share static cursor state and the last saved tenant, user, resource, operations, permissions and
 * permission sets, so sections must come in dependency order.
 */
package com.quarilix.rmaserver.util;

import com.quarilix.data.NdIApplicationContext;
import com.quarilix.rmaserver.data.NdApplicationContextProvider;
import com.quarilix.rmaserver.data.bean.NdLcmRoleStateMapping;
import com.quarilix.rmaserver.data.bean.NdSecrtyActionOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyAuthorization;
import com.quarilix.rmaserver.data.bean.NdSecrtyDefaultRolePermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyFeature;
import com.quarilix.rmaserver.data.bean.NdSecrtyOperation;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermission;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSet;
import com.quarilix.rmaserver.data.bean.NdSecrtyPermissionSetMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyResource;
import com.quarilix.rmaserver.data.bean.NdSecrtyRoleFeatureMap;
import com.quarilix.rmaserver.data.bean.NdSecrtyTenant;
import com.quarilix.rmaserver.data.bean.NdSecrtyUser;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRole;
import com.quarilix.rmaserver.data.bean.NdSecrtyUserRoleMap;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdProductInfo;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.persistence.PersistenceException;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.boot.MetadataSources;
import org.hibernate.boot.registry.StandardServiceRegistryBuilder;
import org.hibernate.cfg.Configuration;
import org.hibernate.query.Query;
import org.hibernate.tool.hbm2ddl.SchemaExport;
import org.hibernate.tool.schema.TargetType;

/**
 * 
 * Generates the database schema and imports seed data
 * <ul>
 * <li>Reading data from seed file(seed_data.csv)
 * </ul>
 * 
 */
public class NdRmaDbScriptGenerator {

  /**
   * Read as a classpath resource in production, otherwise from the dbscript directory under the
   * install directory.
   */
  public static String PROPERTY_FILE_NAME = "dbScriptConfig.properties";

  /**
   * Output path for the DDL script that SchemaExport writes; replaced by a path under DMP_REPO_DIR
   * when NdDMPUtil.bANUKpyN() is true.
   */
  public static String DDL_FILE_NAME = "dbDDLScript.sql";

  /**
   * Default seed SQL file; qualifySeedDataSql always reads this name, whichever seed file the
   * caller chose.
   */
  public static String SEED_DATA_SQL_FILE_NAME = "seedData.sql";

  /**
   * SQL file run in place of the seed SQL file on the upgrade path, when the schema already
   * exists.
   */
  public static String UPGRADE_32_33_SQL_FILE_NAME = "upgradeData_DM32_33.sql";

  /**
   * Sectioned CSV seed file; on the production path it is only read when no replacement seed SQL
   * file was passed.
   */
  public static String SEED_DATA_CSV_FILE_NAME = "seed_data.csv";

  // Hibernate config properties

  public static String DB_DIALECT = "hibernate.dialect";

  public static String DB_DRIVER_CLASS = "hibernate.connection.driver_class";

  public static String DB_CONNECTION_URL = "hibernate.connection.url";

  public static String DB_SCHEMA_USERNAME = "hibernate.connection.username";

  public static String DB_SCHEMA_PASSWORD = "hibernate.connection.password";

  /**
   * Set to create-drop before the metadata is built and to update just before the session factory
   * is built.
   */
  public static String DB_SCHEMA_GENERATION_STARTEGY = "hibernate.hbm2ddl.auto";

  /**
   * executeGeneration forces this key to "true", so the URL, username and password checks and the
   * seed SQL qualification always run.
   */
  public static String DB_SCRIPT_EXECUTE = "execute.sql";

  public static String DB_DEFAULT_SCHEMA = "hibernate.default_schema";

  /**
   * Names the pre-generation script; outside production it is resolved inside the dbscript
   * directory.
   */
  public static String DB_PREGEN_SCRIPT_FILE = "db.pregeneration.script.file";

  /**
   * When "true", or when the driver class name contains DB2, the pre-generation script runs
   * through NdRmaDbMigrationScript before the schema export.
   */
  public static String DB_PREGEN_SCRIPT_EXECUTE = "db.pregeneration.script.execute";

  /**
   * A value of "true" turns on stack traces; each fetchDbScriptProperties call copies it into
   * debugFlag.
   */
  public static String DB_DEBUG = "db.debug";

  /**
   * Fields of the current CSV row, shared by the import methods and readNextRow; a section ends
   * when it holds a row whose first field is TABLE_NAME.
   */
  private static String[] rowValues = null;

  /**
   * Line the main CSV loop dispatches on; each importer leaves it on the line after its
   * terminating TABLE_NAME row, or null at end of file.
   */
  private static String currentLine = null;

  /**
   * Each tenant row overwrites this, so later sections always use the last tenant saved; it stays
   * null if no tenant section came first.
   */
  private static NdSecrtyTenant currentTenant = null;

  /**
   * Last saved user; roles, operations, resources, permissions, sets and authorizations copy its
   * id, version and row status, so the user section must come before them.
   */
  private static NdSecrtyUser currentUser = null;

  /**
   * Last saved resource; every permission row is attached to it.
   */
  private static NdSecrtyResource currentResource = null;

  /**
   * Last authorization saved; the import only writes it.
   */
  private static NdSecrtyAuthorization currentAuthorization = null;

  /**
   * Operations in CSV row order, at most ten; importPermissions pairs permission i with
   * operations[i].
   */
  private static NdSecrtyOperation[] operations = new NdSecrtyOperation[10];

  /**
   * Permissions in CSV row order, at most ten; permission set i is mapped to permissions[i].
   */
  private static NdSecrtyPermission[] permissions = new NdSecrtyPermission[10];

  /**
   * Permission sets in CSV row order, at most ten, read again by importAuthorizations.
   */
  private static NdSecrtyPermissionSet[] permissionSets = new NdSecrtyPermissionSet[10];

  /**
   * Generated ids keyed by name alone, shared by role, permission set and operation lookups; the
   * names in the three static maps are all distinct, so they never collide.
   */
  private static Map idByNameCache = new HashMap();

  /**
   * Named parameter bound by every lookup query that lookupIdByName runs.
   */
  private static String parameterName = "parameter";

  /**
   * Maps the role row ids used in CSV columns to role unique names, which are then resolved to the
   * ids generated in the database.
   */
  private static Map roleNamesById = new HashMap();

  private static Map permissionSetNamesById = new HashMap();

  private static Map operationNamesById = new HashMap();

  /**
   * Rebuilt on each executeGeneration run from the configuration that holds the loaded mappings.
   */
  private static SessionFactory sessionFactory;

  /**
   * Static so that lookupIdByName can query through it while the CSV import runs; it is closed
   * when the import ends.
   */
  private static Session session;

  /**
   * Stays "false" until a properties file has been read.
   */
  private static String debugFlag = "false";

  static {

    // map row id of default role permission to role name
    roleNamesById.put(new Long(1), "RmaAdmin");
    roleNamesById.put(new Long(2), "Approver");
    roleNamesById.put(new Long(3), "ReleaseManager");
    roleNamesById.put(new Long(4), "Author");
    roleNamesById.put(new Long(5), "Security");
    roleNamesById.put(new Long(6), "WorkSpaceAdministrator");
    roleNamesById.put(new Long(7), "ReadOnly");
    roleNamesById.put(new Long(8), "Auditor");
    // map row id of default role permission to permission set name
    permissionSetNamesById.put(new Long(1), "Default_FullAccess");
    permissionSetNamesById.put(new Long(2), "Default_ReadOnlyAccess");
    permissionSetNamesById.put(new Long(3), "Default_NoAccess");
    // map row id of action operation to operation name
    operationNamesById.put(new Long(1), "FullAccess");
    operationNamesById.put(new Long(2), "ReadOnlyAccess");
    operationNamesById.put(new Long(3), "NoAccess");

  }

  /**
   * Runs the non-production path, reading every file from under the install directory with the
   * default seed SQL file.
   */
  public static void main(String[] args) throws Exception {

    executeGeneration(false,null);
  }

  // when the SECRTY_RESOURCE table does not exist yet, generate a new schema, else run the upgrade script
  public static void generateScript(boolean isProduction) throws Exception {

    // The second check inside the lock means that when several threads see a new schema, only the
    // first one to get the lock runs the generation.
    if (isNewSchema()) {
      synchronized (NdRmaDbScriptGenerator.class) {
        if (isNewSchema()) {
          executeGeneration(isProduction,null);
        }
      }
    }
    else {
      synchronized (NdRmaDbScriptGenerator.class) {
        // Every call made against an existing schema runs the upgrade again, serialised on the
        // same class lock.
        generateUpgradeScript();
      }
    }
  }

  private static void generateUpgradeScript() {
    
    // Passing the upgrade file as the seed SQL file leaves the CSV file unset on the production
    // path, so only SQL runs.
    executeGeneration(true,UPGRADE_32_33_SQL_FILE_NAME);
  }

  private static void executeGeneration(boolean isProduction,String seedDataFile) {

    String propertyFile = null;
    String ddlScriptFile = null;
    String seedDataSqlFile = SEED_DATA_SQL_FILE_NAME;
    if(seedDataFile!=null) {
      seedDataSqlFile =seedDataFile;
    }
    
    String seedDataCsvFile = null;
    String dbScriptDirectory = null;
    String installDirectory = null;

    // Outside production every path is absolute under <install>/lib/data/dbscript; if the install
    // directory is null or a single character, all of them stay null.
    if (!isProduction) {
      installDirectory = NdProductInfo.getInstallDirectory("NdAdvisorRma");

      if (installDirectory != null && installDirectory.length() > 1) {
        // Drops a trailing separator, so "/opt/app/" becomes "/opt/app" and joinPath yields
        // "/opt/app/lib/data/dbscript" rather than a path with a doubled separator.
        if (installDirectory.endsWith(File.separator)) {
          installDirectory =
              installDirectory.substring(0, installDirectory.length() - File.separator.length());
        }

        dbScriptDirectory =
            joinPath(installDirectory, new String[] { "lib", "data", "dbscript" });
        propertyFile = dbScriptDirectory + File.separator + PROPERTY_FILE_NAME;
        ddlScriptFile = dbScriptDirectory + File.separator + DDL_FILE_NAME;
        seedDataCsvFile =
            dbScriptDirectory + File.separator + SEED_DATA_CSV_FILE_NAME;

      }
    }
    else {
      // Bare names here are resolved as classpath resources by openResourceStream.
      propertyFile = PROPERTY_FILE_NAME;
      if(seedDataFile==null) {
        seedDataCsvFile =SEED_DATA_CSV_FILE_NAME;
      }
      ddlScriptFile = DDL_FILE_NAME;
    }

    Properties properties = null;

    try {
      // Failing to read the properties file only prints a message; nothing touches the database.
      properties = fetchDbScriptProperties(propertyFile, isProduction);
    }
    catch (IOException e) {
      System.out.println("Error reading: " + propertyFile);
      return;
    }

    String dbDialect = properties.getProperty(DB_DIALECT);
    String jdbcDriverClass = properties.getProperty(DB_DRIVER_CLASS);
    String jdbcURL = properties.getProperty(DB_CONNECTION_URL);
    String username = properties.getProperty(DB_SCHEMA_USERNAME);
    String schemaPassword =
        properties.getProperty(DB_SCHEMA_PASSWORD);

    // The file holds the password encrypted; the decrypted value is written back so that Hibernate
    // and the JDBC connections receive the plain password.
    String password = NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(schemaPassword);

    properties.setProperty(DB_SCHEMA_PASSWORD, password);

    // Dialect and driver are checked before any connection is made; either one missing or blank
    // ends the run with a message.
    if (dbDialect == null || dbDialect.trim().length() == 0) {
      System.out.println(DB_DIALECT + " property is not set in " + propertyFile);
      return;
    }

    if (jdbcDriverClass == null || jdbcDriverClass.trim().length() == 0) {
      System.out.println(DB_DRIVER_CLASS + " property is not set in " + propertyFile);
      return;
    }

    // Check if driver jar is available in classpath
    try {
      // Loading the class proves the driver is on the classpath before Hibernate needs it.
      Class.forName(jdbcDriverClass);
    }
    catch (ClassNotFoundException e) {

      System.out.println("Add JDBC Driver Class: " + jdbcDriverClass + " in classpath");
      return;
    }

    String pregenDbScriptExecute = properties.getProperty(DB_PREGEN_SCRIPT_EXECUTE);
    // Matching ignores case: a driver class named "x.db2.Driver" upper-cases to "X.DB2.DRIVER",
    // which contains DB2, so the pre-generation script runs even when the execute flag is unset.
    if (jdbcDriverClass.toUpperCase().indexOf("DB2") != -1 || "true".equalsIgnoreCase(pregenDbScriptExecute)) {
    	
      properties.setProperty(NdRmaDbMigrationScript.DB_DRIVER_CLASS, jdbcDriverClass);
      properties.setProperty(NdRmaDbMigrationScript.DB_CONNECTION_URL, jdbcURL);
      properties.setProperty(NdRmaDbMigrationScript.DB_SCHEMA_USERNAME, username);
      properties.setProperty(NdRmaDbMigrationScript.DB_SCHEMA_PASSWORD, password);
      properties.setProperty(NdRmaDbMigrationScript.DB_DEBUG, debugFlag);
      // Outside production the script path is the dbscript directory plus the configured name; in
      // production the configured name is passed as it is.
      NdRmaDbMigrationScript.executeScript(properties,
          dbScriptDirectory != null ? dbScriptDirectory + File.separator +
              properties.getProperty(DB_PREGEN_SCRIPT_FILE) : properties.getProperty(DB_PREGEN_SCRIPT_FILE));
    }

    boolean seedable = false;
    // Because the flag is forced to "true", the block below always runs, so URL, username and
    // password are required on every run.
    properties.setProperty(DB_SCRIPT_EXECUTE, "true");
    String executeScript = properties.getProperty(DB_SCRIPT_EXECUTE);
    if (executeScript != null && "true".equalsIgnoreCase(executeScript)) {

      if (jdbcURL == null || jdbcURL.trim().length() == 0) {
        System.out.println(DB_CONNECTION_URL + " property is not set in " + propertyFile);
        return;
      }
      if (username == null || username.trim().length() == 0) {
        System.out.println(DB_SCHEMA_USERNAME + " property is not set in " + propertyFile);
        return;
      }
      // The password is only checked for null, so an empty password is accepted.
      if (password == null) {
        System.out.println(DB_SCHEMA_PASSWORD + " property is not set in " + propertyFile);
        return;
      }
      //qualify the seed data sql with the default schema
      seedable = true;
      // With a default schema set, this returns the name of a rewritten copy of the seed SQL;
      // otherwise, or after a read or write failure, it returns the name it was given.
      seedDataSqlFile= qualifySeedDataSql(properties, dbScriptDirectory,seedDataSqlFile);
    }

    boolean dropCreate = false;

    try {
      // A failure here counts as an existing schema, which chooses the create() export below
      // instead of the CREATE action.
      dropCreate = isNewSchema(properties);
    }
    catch (Exception e) {

      dropCreate = false;
    }
    properties.setProperty(DB_SCHEMA_GENERATION_STARTEGY, "create-drop");

    // The configuration adds its mappings to these sources, so the schema export below builds its
    // metadata from the mappings loaded.
    MetadataSources metadata =
        new MetadataSources(new StandardServiceRegistryBuilder().applySettings(properties).build());
    Configuration configuration = new Configuration(metadata);
    configuration.setProperties(properties);
    
    try {
      addMappingFiles(configuration, installDirectory, isProduction);
    }
    catch (IOException e) {
      if (!isProduction) {
        throw new NdWrappedRuntimeException(e);
      }
    }
    // Disable bean validation
    configuration.setProperty("javax.persistence.validation.mode", "NONE");

    boolean haltOnError = false;
    
    // One exporter serves both the direct database create below and the script generation that
    // follows it.
    SchemaExport export = new SchemaExport();  
    // This first call creates the schema directly in the database. It drops nothing, so the tables
    // of a schema that exists keep their rows. It runs before setHaltOnError, so that setting only
    // affects the later script run.
    export.execute(EnumSet.of(TargetType.DATABASE), SchemaExport.Action.CREATE, metadata.buildMetadata());
    // With halt-on-error off, export failures are collected in getExceptions() instead of being
    // thrown.
    export.setHaltOnError(haltOnError);
    //For DMP write the DDL script into the DMP repository directory
    if(NdDMPUtil.bANUKpyN()) {
      // On the DMP path the DDL script goes to the DMP repository directory, whatever location was
      // computed above.
      ddlScriptFile = NdDMPUtil.getDmpProperty("DMP_REPO_DIR")+File.separator+DDL_FILE_NAME;
    }
    export.setOutputFile(ddlScriptFile);
    export.setDelimiter(";");
    
    if (seedable) {
      // Registers the seed SQL as the import file of the script export that follows.
      export.setImportFiles(seedDataSqlFile);
    }

    // Both branches target only the script file; the database tables were already created by the
    // earlier call.
    if (dropCreate) {
      export.execute(EnumSet.of(TargetType.SCRIPT), SchemaExport.Action.CREATE, metadata.buildMetadata());
    }else{
      export.create(EnumSet.of(TargetType.SCRIPT), metadata.buildMetadata());
    }

    boolean errorOccured = false;
    // Holds the failures of the export; each one marks the run as failed, and its size is the
    // count printed at the end.
    List<Exception> exceptions = export.getExceptions();
    for (Exception ex : exceptions) {
      if ("true".equalsIgnoreCase(debugFlag)) {
        ex.printStackTrace();
      }
      errorOccured = true;
    }

    properties.setProperty(DB_SCHEMA_GENERATION_STARTEGY, "update");
    // The seed SQL and the CSV rows both go through this one session and the transaction opened
    // below, so they commit or roll back together.
    sessionFactory = configuration.buildSessionFactory();
    session = sessionFactory.openSession();

    Transaction tran = session.beginTransaction();

    try {
      // execute the seed data sql file
      executeSqlFile(dbScriptDirectory,seedDataSqlFile, session, isProduction);
    }
    catch (SQLException e) {
      tran.rollback();
      errorOccured = true;
      System.out.println("Error importing seed data: " + e.getMessage());
      if ("true".equalsIgnoreCase(debugFlag)) {
        e.printStackTrace();
      }
    }

    BufferedReader csvReader = null;
    if (seedDataCsvFile != null) {
      try {
        // In production the CSV is read from the classpath, otherwise from the absolute path under
        // the dbscript directory.
        if (isProduction) {

          csvReader =
              new BufferedReader(new InputStreamReader(openResourceStream(seedDataCsvFile)));
        }
        else {

          csvReader = new BufferedReader(new FileReader(seedDataCsvFile));
        }
      }
      catch (FileNotFoundException e) {
        // In production a missing CSV file is only reported; csvReader stays null and the seed SQL
        // work is committed alone.
        System.out.println("Import file not found: " + seedDataCsvFile);
        if (!isProduction) {
          throw new NdWrappedRuntimeException(e);
        }
      }
    }

    try {
      if (csvReader != null) {
        // Each section is a line whose second field names the table, then one skipped line, then
        // data rows up to a row whose first field is exactly TABLE_NAME, or the end of the file.
        currentLine = csvReader.readLine();
        String[] row = null;

        // Every branch reads its whole section through csvReader and resets currentLine to the
        // line after that section's TABLE_NAME row, or to null at end of file.
        while (currentLine != null) {
          // Fields are split on bare commas with no quoting, so a value cannot contain a comma,
          // and trailing empty fields are dropped.
          row = currentLine.split(",");
          if ("SECRTY_TENANT".equalsIgnoreCase(row[1])) {

            importTenants(csvReader, session);
          }
          else if ("SECRTY_USER".equalsIgnoreCase(row[1])) {

            importUsers(csvReader, session);
          }
          else if ("SECRTY_USER_ROLE".equalsIgnoreCase(row[1])) {

            importUserRoles(csvReader, session);
          }
          else if ("SECRTY_OPERATION".equalsIgnoreCase(row[1])) {

            importOperations(csvReader, session);
          }
          else if ("SECRTY_RESOURCE".equalsIgnoreCase(row[1])) {

            importResources(csvReader, session);
          }
          else if ("SECRTY_PERMISSION".equalsIgnoreCase(row[1])) {

            importPermissions(csvReader, session);
          }
          else if ("SECRTY_PERMISSIONSET".equalsIgnoreCase(row[1])) {

            importPermissionSets(csvReader, session);
          }
          else if ("SECRTY_AUTHORIZATION".equalsIgnoreCase(row[1])) {

            importAuthorizations(csvReader, session);
          }
          else if ("SECRTY_ACTION_OPERATION".equalsIgnoreCase(row[1])) {

            importActionOperations(csvReader, session);
          }
          else if ("LCM_ROLE_STATE_MAPPING".equalsIgnoreCase(row[1])) {

            importRoleStateMappings(csvReader, session);
          }
          else if ("SECRTY_ROLE_FEATURE_MAP".equalsIgnoreCase(row[1])) {

            importRoleFeatureMaps(csvReader, session);
          }
          else if ("SECRTY_DEFAULT_ROLE_PERMISSION".equalsIgnoreCase(row[1])) {

            importDefaultRolePermissions(csvReader, session);
          }
        }
        csvReader.close();
        // Commits only after every section has been imported; any exception skips the commit and
        // falls into the rollback below.
        tran.commit();
      }
      else if (tran.isActive()) {
        // With no CSV file, the seed SQL work is committed unless the SQL step already rolled the
        // transaction back.
        tran.commit();
      }
    }
    catch (Exception e) {
      // Rolls back the seed SQL together with every CSV row saved so far.
      tran.rollback();
      errorOccured = true;
      System.out.println("Error importing seed data: " + e.getMessage());

      if ("true".equalsIgnoreCase(debugFlag)) {
        e.printStackTrace();
      }

    }
    finally {
      if (csvReader != null) {
        try {
          csvReader.close();
        }
        catch (IOException e) {
          if ("true".equalsIgnoreCase(debugFlag)) {
            e.printStackTrace();
          }

        }
      }
      if (session != null) {
        try {
          // Outside production a failure to close the session is rethrown; in production it is
          // ignored.
          session.close();
        }
        catch (Exception e) {
        	if(!isProduction) {
            throw new NdWrappedRuntimeException(e);
        	}
        }

      }
    }
    if (errorOccured) {
      // The count is the number of schema export exceptions only, so a run that failed only while
      // importing seed data prints zero errors.
      System.out.println("Completed with " + exceptions.size() + " errors ");

      System.out
          .println("Please enable db.debug flag in properties file and refer stacktrace for details");
    }
    else {
      System.out.println("Successfully completed");

    }
  }

  /**
   * Runs each non-blank line that is not a comment as one native update in the caller's
   * transaction, so a statement must fit on one line, with at most one trailing semicolon, which
   * is stripped.
   */
  private static void executeSqlFile(String dbScriptDirectory,String importFile, Session session, boolean isProduction)
      throws SQLException {

    BufferedReader reader = null;
    String line;
    long lineNumber = 0;

    try {
      if (isProduction) {

        reader = new BufferedReader(new InputStreamReader(openResourceStream(importFile)));
      }
      else {

        reader = new BufferedReader(new FileReader(new File(dbScriptDirectory+File.separator+importFile)));
      }
      line = reader.readLine();
      while (null != line) {
        lineNumber++;
        String sql = line.trim();

        // Only lines that begin with a comment marker are skipped; the inner lines of a block
        // comment that spans several lines would be run as SQL.
        if (0 == sql.length() || sql.startsWith("--") || sql.startsWith("/*") ||
            sql.startsWith("//")) {
          line = reader.readLine();
          continue;
        }
        if (sql.endsWith(";")) {
          sql = sql.substring(0, sql.length() - 1);
        }
        boolean executed = false;
        // A statement counts as executed only when it changes at least one row; outside
        // production, zero rows stops the file and raises a SQLException that names the line
        // number.
        executed = session.createNativeQuery(sql).executeUpdate() < 1 ? false : true;
        if (executed == false && !isProduction) {
          throw new IOException();
        }
        line = reader.readLine();
      }

    }
    catch (IOException e) {
      if (!isProduction) {
        // The IOException raised above carries no cause, so only the message with the line number
        // reaches the caller.
        throw new SQLException("Error during import script execution at line " + lineNumber,
            e.getCause());
      }
    }
    catch (PersistenceException e) {
      // Any PersistenceException stops the file at that statement, prints a message saying the
      // seed data is already present, skips the remaining lines and lets no exception reach the
      // caller.
      System.out.println("Seed data is already available.");
    }
    finally {
      if (null != reader) {
        try {
          reader.close();
        }
        catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Prints any error from closing instead of rethrowing it.
   */
  private static void closeStatement(Statement stmt) {

    try {
      if (stmt != null)
        stmt.close();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Returns true unless a table named secrty_resource, in any letter case, exists in the default
   * schema, or in any schema when none is set. Any error, including a connection that cannot be
   * opened, returns false. The password is decrypted and written back into the properties as a
   * side effect.
   */
  public static boolean isNewSchema(Properties properties) throws Exception {

    boolean isNewSchema = true;
    Connection connection = null;
    ResultSet tableResultSet = null;

    String jdbcDriverClass = properties.getProperty(DB_DRIVER_CLASS);
    String jdbcURL = properties.getProperty(DB_CONNECTION_URL);
    String username = properties.getProperty(DB_SCHEMA_USERNAME);
    String schemaPassword =
        properties.getProperty(DB_SCHEMA_PASSWORD);
    String defaultSchema = properties.getProperty(DB_DEFAULT_SCHEMA);
    String password =
        NdRMAEncryptionUtil.decryptPasswordWithDefaultEncryptionManager(schemaPassword);
    properties.setProperty(DB_SCHEMA_PASSWORD, password);
    
   
    // A missing or empty schema gives a null pattern, which JDBC treats as no schema filter; a
    // value of only spaces passes the length check and trims to "", which JDBC reads as tables
    // without a schema.
    String schemaPattern =
        defaultSchema != null && defaultSchema.length() > 0 ? defaultSchema.trim() : null;
    try {

      Class.forName(jdbcDriverClass);
      connection = DriverManager.getConnection(jdbcURL, username, password);
      
      
      // "%" matches every table name, and a null types array returns tables of all types.
      tableResultSet = connection.getMetaData().getTables(null, schemaPattern, "%", null);
      
     
      while (tableResultSet.next()) {
        // Column 3 of the JDBC getTables result is the table name.
        if (tableResultSet.getString(3).toLowerCase().equals("secrty_resource")) {
          isNewSchema = false;
          break;
        }
      }

    }
    catch (Exception e) {
      e.printStackTrace();
      isNewSchema = false;

    }
    finally {
      closeDBConnection(tableResultSet, connection);

    }

    return isNewSchema;
  }
  

  /**
   * Copies seedData.sql from the dbscript directory to tmp_seedData.sql, deleting any old copy
   * first, and prefixes the table of each INSERT INTO line with the default schema. Lines of any
   * other kind are copied unchanged.
   */
  private static String qualifySeedDataSql(Properties properties,String dbScriptDirectory, String seedDataSql) {
    String qualifiedSeedData = seedDataSql;
    String defaultSchema = null;
    if (properties.getProperty(DB_DEFAULT_SCHEMA) != null) {
      defaultSchema = properties.getProperty(DB_DEFAULT_SCHEMA);
      String tmpSeedDataSql ="tmp_"+SEED_DATA_SQL_FILE_NAME;
      StringBuffer sb = new StringBuffer(100);
      BufferedReader br = null;
      BufferedWriter bw = null;
      try {
        File tmpSeedDataFile = new File(dbScriptDirectory + File.separator + tmpSeedDataSql);
        if(tmpSeedDataFile.exists()) {
          tmpSeedDataFile.delete();
        }
        tmpSeedDataFile.createNewFile();
        br = new BufferedReader(new InputStreamReader(
            new FileInputStream(dbScriptDirectory + File.separator + SEED_DATA_SQL_FILE_NAME)));
        bw =new BufferedWriter(new FileWriter(tmpSeedDataFile.getAbsoluteFile()));
        String currentLine;
        while ((currentLine = br.readLine()) != null) {
          sb.setLength(0);
          //append schema name with tablename
          if(currentLine.toUpperCase().trim().startsWith("INSERT INTO")){
          // The table name lies between the keyword and the first "(": with schema APP, "INSERT
          // INTO SECRTY_TENANT (A,B) VALUES (1,'x')" becomes "INSERT INTO APP.SECRTY_TENANT (A,B)
          // VALUES (1,'x')".
          String tableName = currentLine.substring("INSERT INTO".length() + 1,currentLine.indexOf("(")).trim();
          String qualifiedTable = defaultSchema + "." + tableName;
          sb.append("INSERT INTO");
          sb.append(" ");
          sb.append(qualifiedTable);
          sb.append(" ");
          sb.append(currentLine.substring(currentLine.indexOf("(")));  
          }else {
            sb.append(currentLine);    
          }          
          sb.append("\n");
          bw.write(sb.toString());          
        }
        // The temporary name is returned only after the whole copy succeeded; executeSqlFile
        // resolves it in the same directory.
        qualifiedSeedData =tmpSeedDataSql;
      }
      catch (IOException exp) {
        // On a read or write error the original name is kept, so the unqualified file runs
        // instead.
        if ("true".equalsIgnoreCase(debugFlag)) {
          exp.printStackTrace();
        }       
      }
      finally {
        try {
          if (br != null) {br.close();}
        }
        catch (IOException ex) {}
        try {
              if (bw != null) {
                bw.close();
              }
            }
        catch (IOException ex) {}
      }
    }
    return qualifiedSeedData;
  }

  /**
   * @param reader
   * @param session
   * @throws Exception 
   */
  private static void importDefaultRolePermissions(BufferedReader reader, Session session) throws Exception {

    // Skips the line after the dispatched name line, then reads the first data row.
    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    
    // Each row is id, role row id, permission set row id; for example, row "1,4,2" resolves the
    // role "Author" and the set "Default_ReadOnlyAccess" to their generated ids.
    while(!"TABLE_NAME".equals(rowValues[0])){
      NdSecrtyDefaultRolePermission secrtyDefaultRolePermission =new NdSecrtyDefaultRolePermission();
      secrtyDefaultRolePermission.setDefaultRolePermission(Long.valueOf(rowValues[0]));
      secrtyDefaultRolePermission.setRoleId(lookupRoleId(Long.valueOf(rowValues[1])));
      secrtyDefaultRolePermission.setPermissionsetId(lookupPermissionSetId(Long.valueOf(rowValues[2])));
      session.save(secrtyDefaultRolePermission);
      if (!readNextRow(reader)) {
        break;
      }
    }
    // After the loop rowValues holds the TABLE_NAME row, and the next line becomes the dispatch
    // line for the main CSV loop.
    currentLine = reader.readLine();
  }
  
  /**
   * @param reader
   * @param session
   * @throws Exception 
   */
  private static void importRoleFeatureMaps(BufferedReader reader, Session session) throws Exception {
    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }   
    // Each row is map id, role row id resolved through lookupRoleId, and feature id stored as
    // given.
    while(!"TABLE_NAME".equals(rowValues[0])){
      NdSecrtyRoleFeatureMap secrtyRoleFeatureMap =new NdSecrtyRoleFeatureMap();
      secrtyRoleFeatureMap.setRoleFeatureMapId(Long.valueOf(rowValues[0]));
      secrtyRoleFeatureMap.setRoleId(lookupRoleId(Long.valueOf(rowValues[1])));
      secrtyRoleFeatureMap.setFeatureId(Long.valueOf(rowValues[2]));
      session.save(secrtyRoleFeatureMap);
      if (!readNextRow(reader)) {
        break;
      }
    } 
    currentLine = reader.readLine(); 
  }
  
  
  /**
   * @param reader
   * @param session
   * @throws Exception 
   */
  private static void importFeatures(BufferedReader reader, Session session) throws Exception {
    
    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    
    // Each row is feature id and feature name.
    while(!"TABLE_NAME".equals(rowValues[0])){
      NdSecrtyFeature secrtyFeature =new NdSecrtyFeature();
      secrtyFeature.setFeatureId(Long.valueOf(rowValues[0]));
      secrtyFeature.setFeatureName(rowValues[1]);
      session.save(secrtyFeature);
      if (!readNextRow(reader)) {
        break;
      }
    }    
    currentLine = reader.readLine();
    
  }


  private static void importRoleStateMappings(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    
    // Each row is id, operation-allowed flag, role row id, current state, next state and read-only
    // flag; a non-numeric flag throws NumberFormatException, which rolls back the whole import.
    while(!"TABLE_NAME".equals(rowValues[0])){
      
      NdLcmRoleStateMapping lcmRoleStateMapping;
      lcmRoleStateMapping = new NdLcmRoleStateMapping();
      lcmRoleStateMapping.setRoleStateMapId(Long.valueOf(rowValues[0]));
      lcmRoleStateMapping.setOperationAllowed(Integer.valueOf(rowValues[1]));
      lcmRoleStateMapping.setRoleId(lookupRoleId(Long.valueOf(rowValues[2])));
      lcmRoleStateMapping.setCurrentState(rowValues[3]);
      lcmRoleStateMapping.setNextState(rowValues[4]);
      lcmRoleStateMapping.setValidInReadOnlyMode(Integer.valueOf(rowValues[5]));     
      session.save(lcmRoleStateMapping);
      if (!readNextRow(reader)) {
        break;
      }
    }  
    currentLine = reader.readLine();
  }

  /**
   * A row id missing from roleNamesById gives a null name, which is then used for the query and
   * the cache key.
   */
  private static Long lookupRoleId(Long roleRowId) {

    Long userRoleId = null;
    String roleName = (String) roleNamesById.get(roleRowId);

    userRoleId =
        lookupIdByName(roleName,
            "select role.userRoleId from NdSecrtyUserRole role where role.roleUniqueName = :" +
                parameterName);
    return userRoleId;
  }

  /**
   * Resolves a CSV permission set row id, 1 to 3, to the set's generated id through its name.
   */
  private static Long lookupPermissionSetId(Long permissionSetRowId) {

    Long permissionSetId = null;
    String permissionSetName = (String) permissionSetNamesById.get(permissionSetRowId);

    permissionSetId =
        lookupIdByName(
            permissionSetName,
            "select perm.permissionSetId from NdSecrtyPermissionSet perm where perm.permissionSetName = :" +
                parameterName);

    return permissionSetId;
  }
  
  /**
   * Resolves a CSV operation row id, 1 to 3, to the operation's generated id through its name.
   */
  private static Long lookupOperationId(Long operationRowId) {

    Long operationId = null;
    String operationName = (String) operationNamesById.get(operationRowId);
    operationId =
        lookupIdByName(operationName, "select operation.operationId from NdSecrtyOperation operation where operation.operationName = :" +
        		parameterName);
    return operationId;
  }

  /**
   * @param reader
   * @param session
   * @throws Exception 
   */
  private static void importActionOperations(BufferedReader reader, Session session) throws Exception {
    // Flushes the inserts still pending in this session so that the operation rows saved earlier
    // can be found by the name queries below.
    session.flush();
    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    
    // Each row is id, operation row id resolved through lookupOperationId, and action id stored as
    // given.
    while(!"TABLE_NAME".equals(rowValues[0])){
      NdSecrtyActionOperation secrtyActionOperation =new NdSecrtyActionOperation();
      secrtyActionOperation.setActionOperationId(Long.valueOf(rowValues[0]));
      secrtyActionOperation.setOperationId(lookupOperationId(Long.valueOf(rowValues[1])));
      secrtyActionOperation.setActionId(Long.valueOf(rowValues[2]));
      session.save(secrtyActionOperation);  
      if (!readNextRow(reader)) {
        break;
      }
     }  
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importTenants(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    // Column 0 is not read; column 1 is the status code and column 2 the name, and each row
    // replaces currentTenant.
    while (!"TABLE_NAME".equals(rowValues[0])) {
      
      currentTenant = new NdSecrtyTenant();
      currentTenant.setTenantStatusCd(rowValues[1]);
      currentTenant.setTenantName(rowValues[2]);
      session.save(currentTenant);
      
     if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param fileReader
   * @param session
   * @throws Exception
   */
  private static void importUsers(BufferedReader fileReader, Session session) throws Exception {

    fileReader.readLine();
    String row = fileReader.readLine();

    if (row != null) {
      rowValues = row.split(",");
    }
    while (!"TABLE_NAME".equals(rowValues[0])) {
      currentUser = new NdSecrtyUser();
      // Column 1 must parse as a long version; the values are stored as given, and each row
      // replaces currentUser.
      currentUser.setVersion(new Long(rowValues[1]));
      currentUser.setRowStatusCd(rowValues[2]);
      currentUser.setUserName(rowValues[3]);
      currentUser.setFirstName(rowValues[4]);
      currentUser.setLastName(rowValues[5]);
      currentUser.setUserPassword(rowValues[6]);
      currentUser.setEmailId(rowValues[7]);
      currentUser.setActiveTenantCd(rowValues[8]);
      session.save(currentUser);

      if (!readNextRow(fileReader)) {
        break;
      }
    }
    currentLine = fileReader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importUserRoles(BufferedReader reader, Session session) throws Exception {

    // skip the header row and read the first data row
    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }

    // Each role takes its tenant, creating user, updating user and row status from the current
    // tenant and user; columns 5 and 6 give its unique name and display name.
    while (!"TABLE_NAME".equals(rowValues[0])) {
      NdSecrtyUserRole secrtyUserRole = new NdSecrtyUserRole();
      secrtyUserRole.setSecrtyTenant(currentTenant);
      secrtyUserRole.setSecrtyUserByLastUpdatedByUserId(currentUser);
      secrtyUserRole.setSecrtyUserByCreatedByUserId(currentUser);
      secrtyUserRole.setRowStatusCd(currentUser.getRowStatusCd());
      secrtyUserRole.setRoleUniqueName(rowValues[5]);
      secrtyUserRole.setRoleName(rowValues[6]);
      session.save(secrtyUserRole);
      // map the current user to the RmaAdmin role
      if(secrtyUserRole.getRoleUniqueName().equalsIgnoreCase("RmaAdmin")){
        NdSecrtyUserRoleMap secrtyUserRoleMap = new NdSecrtyUserRoleMap();
        secrtyUserRoleMap.setSecrtyUserByUserPartyId(currentUser.getUserPartyId());
        secrtyUserRoleMap.setSecrtyUserRole(secrtyUserRole.getUserRoleId());
        secrtyUserRoleMap.setSecrtyTenant(currentTenant);
        session.save(secrtyUserRoleMap);
      }

      if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importOperations(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    // Counts rows, so that operations[i] lines up with permission row i; an eleventh row throws
    // ArrayIndexOutOfBoundsException.
    int i = 0;
    
    while (!"TABLE_NAME".equals(rowValues[0])) {
      
      operations[i] = new NdSecrtyOperation();
      operations[i].setCreatedByUserId(currentUser.getUserPartyId());
      operations[i].setLastUpdatedByUserId(currentUser.getUserPartyId());
      operations[i].setRowStatusCd(currentUser.getRowStatusCd());
      operations[i].setOperationName(rowValues[4]);
      operations[i].setOperationDisplayName(rowValues[5]);
      session.save(operations[i++]);

      if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importResources(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    // Columns 3 to 7 give path, display name, project display name, project location and
    // repository; each row replaces currentResource.
    while (!"TABLE_NAME".equals(rowValues[0])) {
      
      currentResource = new NdSecrtyResource();
      currentResource.setCreatedByUserId(currentUser.getUserPartyId());
      currentResource.setLastUpdatedByUserId(currentUser.getUserPartyId());
      currentResource.setResourcePath(rowValues[3]);
      currentResource.setResourceDisplayName(rowValues[4]);
      currentResource.setProjectDisplayName(rowValues[5]);
      currentResource.setProjectLocation(rowValues[6]);
      currentResource.setRepositoryName(rowValues[7]);
      session.save(currentResource);
      if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importPermissions(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    int i = 0;
    
    // Permissions pair with operations by position: the first permission row gets the first
    // operation row, the second gets the second, and so on.
    while (!"TABLE_NAME".equals(rowValues[0])) {
      
      permissions[i] = new NdSecrtyPermission();
      permissions[i].setVersion(currentUser.getVersion());
      permissions[i].setSecrtyResource(currentResource);
      permissions[i].setSecrtyOperation(operations[i]);
      permissions[i].setCreatedByUserId(currentUser.getUserPartyId());
      permissions[i].setTenantcd(currentTenant.getTenantCd());
      permissions[i].setLastUpdatedByUserId(currentUser.getUserPartyId());
      permissions[i].setRowStatusCd(currentUser.getRowStatusCd());
      permissions[i].setPermissionName(rowValues[8]);
      permissions[i].setApplicationName(rowValues[9]);
      session.save(permissions[i++]);

      if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importPermissionSets(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    int i = 0;
    // Each set is saved together with a map row that links permissionSets[i] to permissions[i]; i
    // is raised only after both are saved, so they share the same index.
    while (!"TABLE_NAME".equals(rowValues[0])) {
      
      permissionSets[i] = new NdSecrtyPermissionSet();
      permissionSets[i].setVersion(currentUser.getVersion());
      permissionSets[i].setSecrtyTenantcd(currentTenant.getTenantCd());
      permissionSets[i].setCreatedByUserId(currentUser.getUserPartyId());
      permissionSets[i].setLastUpdatedByUserId(currentUser.getUserPartyId());
      permissionSets[i].setRowStatusCd(currentUser.getRowStatusCd());
      permissionSets[i].setpermissionSetName(rowValues[6]);
      permissionSets[i].setpermissionSetMutableFlg(rowValues[7]);
      permissionSets[i].setDescription(rowValues[8]);
      permissionSets[i].setpermissionSetDisplayFlg(rowValues[9]);
      session.save(permissionSets[i]);
      NdSecrtyPermissionSetMap secrtyPermissionSetMap = new NdSecrtyPermissionSetMap();
      secrtyPermissionSetMap.setVersion(currentUser.getVersion());
      secrtyPermissionSetMap.setSecrtyTenantcd(currentTenant.getTenantCd());
      secrtyPermissionSetMap.setCreatedByUserId(currentUser.getUserPartyId());
      secrtyPermissionSetMap.setLastUpdatedByUserId(currentUser.getUserPartyId());
      secrtyPermissionSetMap.setRowStatusCd(currentUser.getRowStatusCd());
      secrtyPermissionSetMap.setSecrtyPermissionSet(permissionSets[i]);
      secrtyPermissionSetMap.setSecrtyPermission(permissions[i]);
      secrtyPermissionSetMap.setRowStatusCd(currentUser.getRowStatusCd());

      session.save(secrtyPermissionSetMap);
      i++;
      if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @param session
   * @throws Exception
   */
  private static void importAuthorizations(BufferedReader reader, Session session) throws Exception {

    reader.readLine();
    String row = reader.readLine();
    if (row != null) {
      rowValues = row.split(",");
    }
    int i = 0;
    
    // Each row is tied to the current user and tenant and to a stored permission set; column 8
    // gives the authorization type, and no user role is set.
    while (!"TABLE_NAME".equals(rowValues[0])) {
      
      currentAuthorization = new NdSecrtyAuthorization();
      currentAuthorization.setVersion(currentUser.getVersion());
      currentAuthorization.setSecrtyPermissionSet(permissionSets[i]);
      currentAuthorization.setUserPartyId(currentUser.getUserPartyId());
      currentAuthorization.setTenantCd(currentTenant.getTenantCd());
      currentAuthorization.setLastUpdatedByUserId(currentUser.getUserPartyId());
      currentAuthorization.setCreatedByUserId(currentUser.getUserPartyId());
      currentAuthorization.setRowStatusCd(currentUser.getRowStatusCd());
      currentAuthorization.setAuthorizationTypeStrg(rowValues[8]);
      currentAuthorization.setSecrtyUserRole(null);
      session.save(currentAuthorization);

      if (!readNextRow(reader)) {
        break;
      }
    }
    currentLine = reader.readLine();
  }

  /**
   * @param reader
   * @throws Exception
   */
  private static boolean readNextRow( BufferedReader reader) throws Exception {

    // seek to next row
    String row = reader.readLine();
    // A line made only of commas splits to an empty array because trailing empty strings are
    // removed, so it ends the section like end of file; an empty line splits to one empty field
    // and continues.
    if (row != null) {
      rowValues = row.split(",");
      if (rowValues.length != 0) {
        return true;
      }
    }
    return false;
  }

  private static String joinPath(String basePath, String[] pathSegments) {

    // Appends the platform separator before each segment: "/opt/app" with "lib" and "data" gives
    // "/opt/app/lib/data" on Unix.
    StringBuffer buffer = new StringBuffer(basePath);

    for (int i = 0; i < pathSegments.length; i++) {
      buffer.append(File.separator + pathSegments[i]);
    }

    return buffer.toString();
  }

  private static Long lookupIdByName(String name, String query) {

    // A name that is not cached, or cached as null, runs the query through the static session; the
    // first result is cached and returned.
    if (idByNameCache.get(name) == null) {
      Query<Long> q = session.createQuery(query);
      q.setParameter(parameterName, name);
      List<Long> list = q.list();
      if (list != null) {
        Long userRoleId = list.get(0);
        idByNameCache.put(name, userRoleId);
      }
    }
    return (Long) idByNameCache.get(name);
  }

  public static boolean isNewSchema() throws Exception {
    // Always reads the properties as a classpath resource, the production way, whichever mode the
    // caller runs in.
    return isNewSchema(fetchDbScriptProperties(PROPERTY_FILE_NAME, true));
  }

  private static InputStream openResourceStream(String resourceName) {

    // Returns null when the resource is not found on the class loader's path.
    return NdRmaDbScriptGenerator.class.getClassLoader().getResourceAsStream(resourceName);
  }

  private static void addMappingFiles(Configuration config, String installDirectory,
                                      boolean isProduction) throws IOException {

    // In production the mapping paths come from the application context; a null context adds no
    // mappings.
    if (isProduction) {
    	try {
    		
          NdIApplicationContext appContext = NdApplicationContextProvider.getApplicationContext();

          if(appContext!=null) {
            List<String> resourcePathList =
                appContext.getMappingResourcesPathList();
            for (int index = 0; index < resourcePathList.size(); index++) {
              config.addFile(resourcePathList.get(index));
            }
          }
        }
        catch (IOException e) {
          if (!isProduction) {
            throw e;
          }
        }
    }
    else {
      // Outside production every regular file ending in .hbm.xml, in any letter case, in the bean
      // classes directory under the install directory is added; subdirectories are not searched.
      String hibernateMappingPath =
          joinPath(installDirectory, new String[] { "lib", "templates", "iwag", "rma", "jsp",
              "rma", "WEB-INF", "classes", "com", "quarilix", "rmaserver", "data", "bean" });

      File directoryFilePath = new File(hibernateMappingPath);

      File mappingFiles[] = directoryFilePath.listFiles();

      for (int i = 0; i < mappingFiles.length; i++) {
        File mappingFile = mappingFiles[i];
                
        if (mappingFile.isFile() && mappingFile.getName().toLowerCase().endsWith(".hbm.xml")) {
          config.addFile(mappingFile);
        }
      }
    }
  }

  public static Properties fetchDbScriptProperties(String propertyFile, boolean isProduction)
      throws IOException {

    // Loading the properties also resets the static debugFlag, which every other method reads
    // afterwards.
    Properties dbScriptProperties = new Properties();
    InputStream input = null;
    try {
      if (isProduction) {
        input = openResourceStream(propertyFile);
      }
      else {
        input = new FileInputStream(propertyFile);
      }
      dbScriptProperties.load(input);
      debugFlag = dbScriptProperties.getProperty(DB_DEBUG, "false");

    }
    finally {
      if (input != null) {
        try {
          input.close();
        }
        catch (IOException e) {
          if ("true".equalsIgnoreCase(debugFlag)) {
            e.printStackTrace();
          }

        }
      }
    }

    // When NdDMPUtil.bANUKpyN() is true, the driver, dialect, URL, user and password always come
    // from here, replacing whatever the file held.
    if(NdDMPUtil.bANUKpyN()) {
      NdDMPContext dmpContext = NdDMPUtil.bANUKpyO();
     
      dbScriptProperties.setProperty(DB_DRIVER_CLASS,"org.mariadb.jdbc.Driver");
      dbScriptProperties.setProperty(DB_DIALECT,"org.hibernate.dialect.MariaDBDialect");
      dbScriptProperties.setProperty(DB_CONNECTION_URL,dmpContext.getDMDatabaseURL());
      dbScriptProperties.setProperty(DB_SCHEMA_USERNAME,dmpContext.getDMDatabaseUser());
      dbScriptProperties.setProperty(DB_SCHEMA_PASSWORD,dmpContext.getDMDatabasePassword());

    }
    return dbScriptProperties;
  }
  
  /*
   * Returns true when a connection to the DMP database could be opened
   */  
  public static boolean isDbAvailable() {
    // Returns false when there is no DMP context or the connection fails; every error is
    // swallowed.
    Connection connection= null;
    NdDMPContext dmpContext = NdDMPUtil.bANUKpyO();
    try {
      if(dmpContext !=null) {
        Class.forName("org.mariadb.jdbc.Driver");
        connection = DriverManager.getConnection(dmpContext.getDMDatabaseURL(),dmpContext.getDMDatabaseUser(),dmpContext.getDMDatabasePassword());   
      }     }
    catch (Exception e) {
    }
    finally {
      try {
        if(connection !=null){connection.close();}
      }
      catch (SQLException e) {}
    }
    // The connection is already closed, but the reference stays non-null, so the result shows
    // whether opening it succeeded.
    return connection==null?false:true;
  }
  
  /*
   * Closes the DB connection resources
   */
  private static void closeDBConnection(ResultSet tableResultSet, Connection connection) {
    // Closes the result set before the connection, and ignores errors from each, so the second
    // close is still tried after the first fails.
    try {
      if(tableResultSet != null) {
        tableResultSet.close();
      }
    }
    catch (Exception e) {}
    try {
      if(connection != null) {
        connection.close();
      }
    }
    catch (Exception e) {}
  }
  
}
