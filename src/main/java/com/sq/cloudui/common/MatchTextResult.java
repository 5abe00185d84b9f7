/*
 * Holds a source string together with the TextSpan matches found in it, plus an optional list of
 * extra strings. getMatchTextList turns the spans into their plain texts on demand.
 */
package com.sq.cloudui.common;

import java.util.ArrayList;
import java.util.List;

public class MatchTextResult {
    private String source;
    private List<TextSpan> matchList;
    private List<String> externalList;

    /**
     * externalList stays null with this constructor, so getExternalList can return null.
     */
    public MatchTextResult(String source, List<TextSpan> matchList) {
        this.source = source;
        this.matchList = matchList;
    }

    public MatchTextResult(String source, List<TextSpan> matchList, List<String> externalList) {
        this.source = source;
        this.matchList = matchList;
        this.externalList = externalList;
    }

    public List<String> getExternalList() {
        return externalList;
    }

    public List<TextSpan> getMatchList() {
        return matchList;
    }

    /**
     * Builds a new list on every call, holding each span's text in the same order as matchList. An
     * empty matchList gives an empty list; a null one throws a NullPointerException.
     */
    public List<String> getMatchTextList(){
        List<String> matchTextList = new ArrayList<>();
        for(TextSpan matchSpan : matchList){
            matchTextList.add(matchSpan.getText());
        }
        return matchTextList;
    }

    public String getSource() {
        return source;
    }

    public void setExternalList(List<String> externalList) {
        this.externalList = externalList;
    }

    public void setMatchList(List<TextSpan> matchList) {
        this.matchList = matchList;
    }

    public void setSource(String source) {
        this.source = source;
    }
}
