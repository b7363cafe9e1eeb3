/*
 * Column names for the "transport_attached" table, which TransferDbHelper creates with
 * TRANSPORT_ID as NOT NULL, plus a holder with one public field per column. Nothing here reads or
 * writes the table.
 */
package com.syrazo.router.ui.filetransfer.service;

public class TransferAttachedInfo {
	
    public static final class Table {

        public static final String TABLE_NAME = "transport_attached";
        
        public static final String ID = "id";
        
        public static final String TRANSPORT_ID = "transportId";
        
        public static final String FILE_NAME = "fileName";

        public static final String FILE_SIZE = "fileSize";

        public static final String URL = "URL";

        public static final String PROGRESS = "progress";

        public static final String FINISHED_SIZE = "finishedSize";

        /**
         * The stored column name is "takeState", matching the field name below rather than the
         * constant's name.
         */
        public static final String TASK_STATE = "takeState";
        
        public static final String STORAGE_DIRECTORY = "storageDirectory";
        
        public static final String ISCOMPLETE = "isComplete";
    }
        
    public int id;
    
    public int transportId;
    
    public int fileName;
    
    public int fileSize;
    
    public String url;
    
    public int progress;
    
    public int finishedSize;
    
    public int takeState;
    
    public String storageDirectory;
    
    public boolean isComplete;
}
