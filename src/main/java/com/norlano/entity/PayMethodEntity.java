/*
 * Mutable holder for one row of a payment choice list; setters store values unchanged and getters
 * return them, so nothing here keeps only one row checked across a list, and whoever flips checked
 * must keep that rule.
 */
package com.norlano.entity;

/**
 * One payment option row: name, introduction text, icon url, the pay_type sent with the order
 * (alipay, wxpay, heepay) and whether the row is the chosen one.
 */
public class PayMethodEntity {

    private String name;
    private String introduction;
    private String iconUrl;
    private String payType;
    /**
     * Defaults to false, so a new row starts unselected.
     */
    private boolean checked;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
