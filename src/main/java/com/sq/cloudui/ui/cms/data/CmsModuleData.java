/*
 * Data holder with only a private module id field and no accessors.
 */
package com.sq.cloudui.ui.cms.data;

public class CmsModuleData {
    private String moduleId;

}
