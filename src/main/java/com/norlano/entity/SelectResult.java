/*
 * Immutable value of four strings that can travel inside an Intent or Bundle as a Parcelable;
 * writeToParcel and the Parcel constructor must write and read id, name, alias and url in the same
 * order, or fields arrive swapped.
 */
package com.norlano.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row picked in SearchActivity (college, major, school, board), handed back to the caller in
 * an ArrayList under "selectResult".
 */
public class SelectResult implements Parcelable {

    private String id;
    private String name;
    private String alias;
    private String url;

    public SelectResult(String id, String name, String alias, String url) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.url = url;
    }

    protected SelectResult(Parcel in) {
        // Java evaluates arguments left to right, so the four reads match the write order id,
        // name, alias, url.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    /**
     * Android looks up this static field by name to rebuild instances, so it must stay public,
     * static and named CREATOR.
     */
    public static final Creator<SelectResult> CREATOR = new Creator<SelectResult>() {
        @Override
        public SelectResult createFromParcel(Parcel in) {
            return new SelectResult(in);
        }

        @Override
        public SelectResult[] newArray(int size) {
            return new SelectResult[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(alias);
        dest.writeString(url);
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public String getUrl() {
        return url;
    }
}
