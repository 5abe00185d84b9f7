/*
 * Generic contract with two hooks that each take a content value of type T.
 */
package com.sq.cloudui.ui.cms;

public interface ICmsComponent<T> {
    void initContent(T content);

    void refreshContent(T content);
}
