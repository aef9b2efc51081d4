/*
 * Rebuilds a workspace's search index, either from code through reIndexWorkSpace or from the
 * command line through main. main passes its first two arguments as the workspace path and the
 * index location.
 */
package com.quarilix.rmaserver.handlers.search;

/**
 * Utility class to reIndex all the documents in the repository
 */
public  class NdRmaSearchReIndexer{

    public static void reIndexWorkSpace(String folderLoc, String indexLocation){

      // Null or blank arguments fail with IllegalArgumentException before the helper is created,
      // so the index is not touched.
      if( folderLoc == null || folderLoc.trim().length() == 0) throw new IllegalArgumentException("Workspace location is not provided");
      if( indexLocation == null || indexLocation.trim().length() == 0) throw new IllegalArgumentException("Index location location is not provided");

      NdRmaSearchHelper helper  = new NdRmaSearchHelper(folderLoc, true, indexLocation);
      //Delete the documents whose isnew field is false
      helper.deleteDocumentsSync("isnew", "false");
      //Reindex all documents
      helper.reIndexAllDocuments(1);

    }
	 

    public static void main(String[] args){
	    
	    // Fewer than two arguments prints usage and exits with status 1, and extra arguments are
	    // ignored. A completed reindex exits with status 0 after the message.
	    if(args.length  < 2){
             System.err.println("Please provide work space path and Lucene index  location as arguments.");
             System.exit(1);
        }


        String workspacePath = args[0];
        String indexLocation = args[1];

        if(workspacePath == null){
          System.err.println("Workspace path is missing.");
          System.exit(1);
        }

        if(indexLocation == null){
          System.err.println("Index location is missing. ");
          System.exit(1);
        }

        reIndexWorkSpace(workspacePath, indexLocation);
        System.out.println("All documents in the workspace are reindexed.");
        System.exit(0);


    }
}
