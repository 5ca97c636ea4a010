/*
 * Maps one word to a LitePal table through DataSupport, and also implements Serializable so an
 * instance can be written with Java serialization. Every field has a getter and a setter except
 * schedual, which has only a setter. The boolean getters use the get prefix rather than is.
 */
package com.norlano.entity;

import org.litepal.crud.DataSupport;

import java.io.Serializable;

/**
 * One dictionary word, a LitePal row of table H_Dict_Word: the word and its phonetic symbol,
 * meaning, source, story, memory hint and dictionary, plus the study state: viewed, killed
 * (mastered), marked, and view_Date, the day (yyyy-MM-dd) it was studied.
 */
public class H_Dict_Word extends DataSupport implements Serializable {

    /**
     * LitePal fills id with the row's primary key when the word is saved or loaded.
     */
    private long id;
    private String name;
    private String symbol;
    private String mean;
    private String source;
    private String story;
    private String remember;
    private String dictionary;
    private String schedual;
    /**
     * viewed, killed and marked are primitives, so a new word starts with all three false.
     */
    private boolean viewed;
    private boolean killed;
    private boolean marked;
    /**
     * In yyyy-MM-dd form, comparing the strings orders the dates correctly, for example
     * "2020-09-30" sorts before "2020-10-01".
     */
    private String view_Date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }

    public String getMean() {
        return mean;
    }

    public void setMean(String mean) {
        this.mean = mean;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getStory() {
        return story;
    }

    public void setStory(String story) {
        this.story = story;
    }

    public String getRemember() {
        return remember;
    }

    public void setRemember(String remember) {
        this.remember = remember;
    }

    public String getDictionary() {
        return dictionary;
    }

    public void setDictionary(String dictionary) {
        this.dictionary = dictionary;
    }

    public void setSchedual(String schedual) {
        this.schedual = schedual;
    }

    public boolean getViewed() {
        return viewed;
    }

    public void setViewed(boolean viewed) {
        this.viewed = viewed;
    }

    public boolean getKilled() {
        return killed;
    }

    public void setKilled(boolean killed) {
        this.killed = killed;
    }

    public boolean getMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public String getView_Date() {
        return view_Date;
    }

    public void setView_Date(String view_Date) {
        this.view_Date = view_Date;
    }
}
