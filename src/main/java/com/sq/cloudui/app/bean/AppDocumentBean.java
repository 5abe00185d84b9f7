/*
 * Serializable holder for one server document; DocumentManager and MachineManager compare its
 * version string to decide whether to fetch the content again.
 */
package com.sq.cloudui.app.bean;

import java.io.Serializable;

public class AppDocumentBean implements Serializable{
    /**
     * 文档类型，取值见 DocumentType
     */
    public int type;
    /**
     * 文档标题
     */
    public String title;
    /**
     * 文档ID
     */
    public String id;

    /**
     * 文档总页数
     */
    public int totalPage;

    /**
     * 文档版本
     */
    public String version;

    /**
     * 文档内容
     */
    public String content;
}
