/*
 * Holds one calendar day: the three strings are set once in the constructor and only read after
 * that, as CalendarAdapter does when it binds a cell.
 */
package com.norlano.entity;

/**
 * One day of the study calendar strip: week day label, day of month and the cell colour
 * ("#rrggbb", empty for none).
 */
public class CalendarEntity {

    private String week;
    private String day;
    private String backgroundColor;

    public CalendarEntity(String week, String day, String backgroundColor) {
        this.week = week;
        this.day = day;
        this.backgroundColor = backgroundColor;
    }

    public String getWeek() {
        return week;
    }

    public String getDay() {
        return day;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }
}
