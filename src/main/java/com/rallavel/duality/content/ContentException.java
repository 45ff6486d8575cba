/*
 * Unchecked error for invalid content, recording the source id, entry id and error kind alongside
 * a formatted message.
 */
package com.rallavel.duality.content;

/**
 * Thrown when content contains invalid data.
 */
public class ContentException extends RuntimeException {
    
    private final String sourceId;
    private final String entryId;
    private final ContentErrorType errorType;
    
    public ContentException(String sourceId, String entryId, ContentErrorType errorType, String message) {
        // For example, source "weapons", entry "blade", MISSING_ID and message "no id" give
        // "[weapons/blade] MISSING_ID: no id". Null ids print as "null", but a null errorType
        // throws NullPointerException here.
        super("[" + sourceId + "/" + entryId + "] " + errorType.label + ": " + message);
        this.sourceId = sourceId;
        this.entryId = entryId;
        this.errorType = errorType;
    }
    
    public String getSourceId() {
        return sourceId;
    }
    
    public String getEntryId() {
        return entryId;
    }
    
    public ContentErrorType getErrorType() {
        return errorType;
    }
    
    public enum ContentErrorType {
        MISSING_ID("MISSING_ID"),
        DUPLICATE_ID("DUPLICATE_ID"),
        MISSING_REFERENCE("MISSING_REFERENCE"),
        INVALID_ENUM("INVALID_ENUM"),
        INVALID_CATEGORY("INVALID_CATEGORY"),
        INVALID_PRIORITY("INVALID_PRIORITY"),
        CYCLIC_REFERENCE("CYCLIC_REFERENCE"),
        INVALID_TAG("INVALID_TAG"),
        SCHEMA_VIOLATION("SCHEMA_VIOLATION"),
        PARSE_ERROR("PARSE_ERROR");
        
        /**
         * Every constant's label equals its own name, so label gives the same text as name().
         */
        public final String label;
        
        ContentErrorType(String label) {
            this.label = label;
        }
    }
}
