package com.sq.cloudui.app.document;

/**
 * Values of AppDocumentBean.type; each is also the suffix of its cache key.
 */
public interface DocumentType {

    int DOC_DATA_TYPE_MACHINE_INFO = 7;
    int DOC_DATA_TYPE_APP_PERMISSION_INFO_LIST = 24;
    int DOC_DATA_TYPE_BUY_AGREEMENT = 20;
    int DOC_DATA_TYPE_THIRD_INFO_LIST = 25;
    int DOC_DATA_TYPE_USER_AGREEMENT = 21;
    int DOC_DATA_TYPE_PRIVACY_POLICY = 22;
    int DOC_DATA_TYPE_PERSONAL_INFO_LIST = 23;
}
