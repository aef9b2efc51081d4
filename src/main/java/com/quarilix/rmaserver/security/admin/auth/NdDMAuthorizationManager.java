/*
 * Decides whether repository requests may proceed, using an access level set when the connection
 * opens. openConnection opens the base connection, reads the repository user name and maps the
 * user's component roles from the DMP context to full or read-only access. In the read-only case
 * it also fills a set of permitted request class names. checkPromAuthorizationRequest runs the
 * base check, picks the target entry and location by request type, and asks isAccessGranted. A
 * refused request ends in an NdPromAuthorizationException naming the user and the operation.
 */
package com.quarilix.rmaserver.security.admin.auth;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.security.NdDefSecurePromAuthorizationManager;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntriesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryCreateAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryDeleteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryItemAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryItemRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryVersioningAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryAttributesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryAttributesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertiesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromItemContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectContentWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoriesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoryAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectDirectoryRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectEntryLookupAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectFilterReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectFilterWriteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectProjectAttributesReadAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromProjectSubprojectsListAuthorizationRequest;
import com.fico.dmp.manager.model.ComponentUserRole;

import java.util.HashSet;
import java.util.List;
import java.util.Vector;

/**
 * One instance holds per-connection state: user name, access level and read-only set. Call
 * openConnection before checking requests. Until then access stays at the default "0", so most
 * requests with a location are refused.
 */
public class NdDMAuthorizationManager extends NdDefSecurePromAuthorizationManager 
                                   implements NdIRmaAuthorizationManager 
{
   
   /**
    * Set in openConnection and used only to name the user in the refusal message; null before a
    * connection is opened.
    */
   private String repositoryUserName = null;
   /**
    * Last project location seen by a project-attributes read request whose location is outside
    * "/system"; null until such a request arrives.
    */
   private String projectLocation = null;
   /**
    * Checks start enabled; while false, checkPromAuthorizationRequest returns at once without
    * running the base class check either.
    */
   private boolean authorizationChecksEnabled = true;
   /**
    * Fully qualified request class names allowed at read-only access; null until
    * _populateReadOnlySet runs, which openConnection does only when it settles on read-only.
    */
   private HashSet readOnlyRequestClassNames = null;
   /**
    * openConnection writes the literals "2" and "1" rather than these constants, so their values
    * must stay in step with those literals.
    */
   public static final String FULL_ACCESS = "2";
   public static final String READONLY_ACCESS = "1";
   public static final String NO_ACCESS = "0";
   /**
    * Stays "0" when there is no DMP context, or when the role list is empty and the user is not
    * the admin user.
    */
   private String access = "0";//by default no access
   /**
    * Compared with equals against the repository user name, so the match is case-sensitive.
    */
   private final static String DMP_ADMIN_USER = "dmpadmin";

   /**
    * Protected hook for the base class connection step; openConnection calls it first, so an
    * override changes how the base connection opens without touching the role mapping.
    */
   protected void openBaseConnection(NdRepository repository) throws NdRepositoryAuthorizationException 
   {
      super.openConnection(repository);
   }

   /**
    * Order matters: the base connection opens first, then the user name is read from the
    * repository, and only then are roles turned into an access level.
    */
   @Override
   public void openConnection(NdRepository repository) throws NdRepositoryAuthorizationException 
   {
      this.openBaseConnection(repository);
          repositoryUserName = NdRepositorySupport.getRepositoryUsername(repository);
          // Derive the access level (NO/RO/FULL) from the user's component roles
          NdDMPContext dmpContext = NdDMPUtil.getDMPContext();
          // Without a DMP context no access level is derived here and the current value is kept.
          if(dmpContext != null)
          {
            List list2 = dmpContext.getUserComponentRole();
            Vector vector = new Vector();
            // Each role adds exactly one entry to the vector, so the vector's size equals the role
            // count, plus one for the admin user.
            for (int i = 0; i < list2.size(); ++i) {
                
                String roleName = (String)list2.get(i);
                // Role names are matched case-insensitively against the admin, configurer and
                // client component roles. Any of these gives full access; every other role gives
                // read-only.
                if (ComponentUserRole.COMPONENT_ADMIN.getValue().equalsIgnoreCase(roleName) || ComponentUserRole.COMPONENT_CONFIGURER.getValue().equalsIgnoreCase(roleName) || ComponentUserRole.COMPONENT_CLIENT.getValue().equalsIgnoreCase(roleName)) {
                    vector.addElement("2");
                } else {
                    vector.addElement("1");
                }
                
            }
            //the dmpadmin user always gets full access
            if (DMP_ADMIN_USER.equals(repositoryUserName))
            {
              vector.addElement("2");
            }
            // Full access outranks read-only. For example, roles [a non-listed role, the component
            // admin role] yield ["1","2"], which sets "2". An empty vector matches no branch and
            // leaves access unchanged.
            if (vector.contains("2")) {
                //full access
                this.setAccess("2");
            } else if (vector.contains("1")) {
                //read only mode 
                this.setAccess("1");
                //populate readOnlyRequestClassNames set
                _populateReadOnlySet();
            } else if (vector.contains("0")) {
                //no access
                this.setAccess("0");
            }
          }
   }
   
   

    /**
     * Returns the raw level string that isAccessGranted compares against the three constants.
     */
    public String getAccess()
    {
       return this.access;
    }

    /**
     * Accepts any string; isAccessGranted refuses anything other than "2" or "1". Setting "1"
     * directly requires _populateReadOnlySet to have run, or the read-only lookup has no set to
     * consult.
     */
    public void setAccess(String access)
    {
       this.access = access;
    }
    
     /**
      * Builds a fresh set on each call, replacing any earlier one. It holds twelve list, lookup
      * and read request classes and no write, create, delete, add or remove types. Names are
      * matched against request.getClass().getName(), so only these exact classes pass, not
      * subclasses.
      */
     protected void _populateReadOnlySet()
    {
       readOnlyRequestClassNames = new HashSet();
       //List of AuthorizationRequest Lookup
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromDirectoryEntriesListAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromDirectoryEntryLookupAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromEntryAttributesReadAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromEntryManagementPropertiesListAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromEntryManagementPropertiesReadAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromEntryManagementPropertyValuesReadAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromItemContentReadAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromProjectDirectoriesListAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromProjectEntryLookupAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromProjectProjectAttributesReadAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromProjectSubprojectsListAuthorizationRequest");  
       readOnlyRequestClassNames.add("com.quarilix.template.repository.security.NdPromProjectFilterReadAuthorizationRequest");
    }

   @Override
   public boolean isAuthorizationChecksEnabled() 
   {
      return this.authorizationChecksEnabled;
   }

   @Override
   public void enableAuthorizationChecks() 
   {
      this.authorizationChecksEnabled = true;
   }

   /**
    * Turns off all checking in checkPromAuthorizationRequest until enableAuthorizationChecks is
    * called again.
    */
   @Override
   public void disableAuthorizationChecks() 
   {
      this.authorizationChecksEnabled = false;
   }

   /**
    * The method returns normally to allow a request and throws to refuse it. The first type chain
    * finds the target entry and its location. The second type chain builds a type-specific message
    * only after access has been refused.
    */
   @Override
   public void checkPromAuthorizationRequest(NdPromAuthorizationRequest request) throws NdPromAuthorizationException 
   {
      // Returning here also skips the base class check below.
      if (!this.isAuthorizationChecksEnabled()) {
         return;
      }
      // The base class check runs before anything in this class; if it throws, the access level is
      // never consulted.
      super.checkPromAuthorizationRequest(request);
      NdPromEntry targetPromEntry = null;
      NdLocation location = null;
      // Directory, entry and item requests take their target from getTargetPromEntry; project
      // requests take the project itself from getProject.
      if (request instanceof NdPromDirectoryEntriesListAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryEntriesListAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromDirectoryEntryCreateAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryEntryCreateAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromDirectoryEntryDeleteAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryEntryDeleteAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromDirectoryEntryLookupAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryEntryLookupAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromDirectoryItemAddAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryItemAddAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromDirectoryItemRemoveAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryItemRemoveAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromDirectoryVersioningAuthorizationRequest) {
         targetPromEntry = ((NdPromDirectoryVersioningAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromEntryAttributesReadAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryAttributesReadAuthorizationRequest)request).getTargetPromEntry();
         // Entry-attribute reads are allowed at every access level once the base check has passed,
         // because the method returns before isAccessGranted.
         return;
      } else if (request instanceof NdPromEntryAttributesWriteAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryAttributesWriteAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromEntryManagementPropertiesListAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryManagementPropertiesListAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromEntryManagementPropertiesReadAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryManagementPropertiesReadAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromEntryManagementPropertiesWriteAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryManagementPropertiesWriteAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromEntryManagementPropertyValuesReadAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryManagementPropertyValuesReadAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromEntryManagementPropertyValuesWriteAuthorizationRequest) {
         targetPromEntry = ((NdPromEntryManagementPropertyValuesWriteAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromItemContentReadAuthorizationRequest) {
         targetPromEntry = ((NdPromItemContentReadAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromItemContentWriteAuthorizationRequest) {
         targetPromEntry = ((NdPromItemContentWriteAuthorizationRequest)request).getTargetPromEntry();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectContentWriteAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectContentWriteAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectDirectoriesListAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectDirectoriesListAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectDirectoryAddAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectDirectoryAddAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectDirectoryRemoveAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectDirectoryRemoveAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectEntryLookupAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectEntryLookupAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectProjectAttributesReadAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectProjectAttributesReadAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
         // Example: a location of "/system/lib" leaves projectLocation as it was, while "/proj/a"
         // replaces it if different.
         String locationString = location != null ? location.toString() : null;
         // Remember the last project location outside /system
         if (locationString == null || locationString.startsWith("/system")) {
         } else if (!locationString.equals(this.projectLocation)) {
            this.projectLocation = locationString;
         }
      } else if (request instanceof NdPromProjectSubprojectAddAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectSubprojectAddAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectSubprojectRemoveAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectSubprojectRemoveAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectSubprojectsListAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectSubprojectsListAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectFilterReadAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectFilterReadAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else if (request instanceof NdPromProjectFilterWriteAuthorizationRequest) {
         targetPromEntry = ((NdPromProjectFilterWriteAuthorizationRequest)request).getProject();
         location = targetPromEntry.getLocation();
      } else {
         // Any request type not listed above is refused here, before any location or access check.
         throw new NdPromAuthorizationException(NdStrings.formatWithTwoArgs("RequestNotSupported", request, request.getClass().getName()));
      }
      // A target without a location is allowed without consulting the access level.
      if (location == null) {
         return;
      }
      String locationString = location.toString();
      // The project location is computed from the target entry's project for every supported type,
      // including project requests whose target already is the project.
      String project = targetPromEntry.getProject().getLocation().toString();
      // Allowed requests return here; the message building below runs only on refusal.
      if (this.isAccessGranted(locationString, request.getClass().getName(), project)) {
         return;
      }
      // The message key depends on the request type; location is passed as the argument, except in
      // the CannotOpenProject cases.
      String message = "";
      if (request instanceof NdPromDirectoryEntriesListAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirEntriesListAuthRequest", location);
      } else if (request instanceof NdPromDirectoryEntryCreateAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirEntryCreateAuthRequest", location);
      } else if (request instanceof NdPromDirectoryEntryDeleteAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirEntryDeleteAuthRequest", location);
      } else if (request instanceof NdPromDirectoryEntryLookupAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirEntryLookupAuthRequest", location);
      } else if (request instanceof NdPromDirectoryItemAddAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirItemAddAuthRequest", location);
      } else if (request instanceof NdPromDirectoryItemRemoveAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirItemRemoveAuthRequest", location);
      } else if (request instanceof NdPromDirectoryVersioningAuthorizationRequest) {
         message = NdStrings.formatWithArg("DirVersioningAuthRequest", location);
      } else if (request instanceof NdPromEntryAttributesReadAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryAttributesReadAuthRequest", location);
      } else if (request instanceof NdPromEntryAttributesWriteAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryAttributesWriteAuthRequest", location);
      } else if (request instanceof NdPromEntryManagementPropertiesListAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryManagementPropertiesListAuthRequest", location);
      } else if (request instanceof NdPromEntryManagementPropertiesReadAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryManagementPropertiesReadAuthRequest", location);
      } else if (request instanceof NdPromEntryManagementPropertiesWriteAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryManagementPropertiesWriteAuthRequest", location);
      } else if (request instanceof NdPromEntryManagementPropertyValuesReadAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryManagementPropertyValuesReadAuthRequest", location);
      } else if (request instanceof NdPromEntryManagementPropertyValuesWriteAuthorizationRequest) {
         message = NdStrings.formatWithArg("EntryManagementPropertyValuesWriteAuthRequest", location);
      } else if (request instanceof NdPromItemContentReadAuthorizationRequest) {
         message = NdStrings.formatWithArg("ItemContentReadAuthRequest", location);
      } else if (request instanceof NdPromItemContentWriteAuthorizationRequest) {
         message = NdStrings.formatWithArg("ItemContentWriteAuthRequest", location);
      } else if (request instanceof NdPromProjectContentWriteAuthorizationRequest) {
         message = NdStrings.formatWithArg("ProjectContentWriteAuthRequest", location);
      } else if (request instanceof NdPromProjectDirectoriesListAuthorizationRequest) {
         // The target is the project itself: report that it could not be opened.
         if (!locationString.equals(location.toString())) {
            message = NdStrings.formatWithArg("DirEntriesListAuthRequest", location);
         } else {
            // Shows the project's display name. If reading it throws NdRomException, the storage
            // name is used instead, so the message still names the project.
            String displayName = "";
            try {
               displayName = targetPromEntry.getDisplayName();
            } catch (NdRomException e) {
               displayName = targetPromEntry.getStorageName();
            }
            message = NdStrings.formatWithArg("CannotOpenProject", displayName);
         }
      } else if (request instanceof NdPromProjectDirectoryAddAuthorizationRequest) {
         message = NdStrings.formatWithArg("ProjectDirectoryAddAuthRequest", location);
      } else if (request instanceof NdPromProjectDirectoryRemoveAuthorizationRequest) {
         message = NdStrings.formatWithArg("ProjectDirectoryRemoveAuthRequest", location);
      } else if (request instanceof NdPromProjectEntryLookupAuthorizationRequest) {
         message = NdStrings.formatWithArg("ProjectEntryLookupAuthRequest", location);
      } else if (request instanceof NdPromProjectProjectAttributesReadAuthorizationRequest) {
         // The target is the project itself: report that it could not be opened.
         if (!locationString.equals(location.toString())) {
            message = NdStrings.formatWithArg("ProjectAttributesReadAuthRequest", location);
         } else {
            // Same display-name fallback as the directories-list case, used when a
            // project-attributes read is refused.
            String displayName = "";
            try {
               displayName = targetPromEntry.getDisplayName();
            } catch (NdRomException e) {
               displayName = targetPromEntry.getStorageName(); 
            }
            message = NdStrings.formatWithArg("CannotOpenProject", displayName);
         }
      } else if (request instanceof NdPromProjectSubprojectAddAuthorizationRequest) {
         message = NdStrings.formatWithArg("SubprojectAddAuthRequest", location);
      } else if (request instanceof NdPromProjectSubprojectRemoveAuthorizationRequest) {
         message = NdStrings.formatWithArg("SubprojectRemoveAuthRequest", location);
      } else if (request instanceof NdPromProjectSubprojectsListAuthorizationRequest) {
         message = NdStrings.formatWithArg("SubprojectsListAuthRequest", location);
      } else if (request instanceof NdPromProjectFilterReadAuthorizationRequest) {
         message = NdStrings.formatWithArg("ProjectFilterReadAuthRequest", location);
      } else if (request instanceof NdPromProjectFilterWriteAuthorizationRequest) {
         message = NdStrings.formatWithArg("ProjectFilterWriteAuthRequest", location);
      } else {
         throw new NdPromAuthorizationException(NdStrings.formatWithTwoArgs("RequestNotSupported", request, request.getClass().getName()));
      }
      // The final exception combines the repository user name with the operation message chosen
      // above.
      throw new NdPromAuthorizationException(NdStrings.formatWithTwoArgs("NoAuthorization", this.repositoryUserName, message));
   }

   /**
    * Decides only from the access level and the request class name. Example: at "1" a
    * NdPromItemContentReadAuthorizationRequest is in the read-only set and passes, while a
    * NdPromItemContentWriteAuthorizationRequest is not and fails. Any level other than the three
    * constants returns false.
    */
   private boolean isAccessGranted(String location, String requestClassName, String project) 
   {
         if(this.FULL_ACCESS.equals(this.getAccess()))
            return true;
         if(this.NO_ACCESS.equals(this.getAccess()))
            return false;
         if(this.READONLY_ACCESS.equals(this.getAccess()))
         {
            return isReadOperationAuthorized(requestClassName);
         }
         return false;

   }
   
   /**
    * Precondition: readOnlyRequestClassNames must already be built; it is null until
    * _populateReadOnlySet has run.
    */
   protected boolean isReadOperationAuthorized(String classname)
   {
       return this.readOnlyRequestClassNames.contains(classname);
   }
}
