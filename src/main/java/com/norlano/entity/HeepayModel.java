/*
 * Plain holder for three strings of a Heepay order; each setter stores its value as given and each
 * getter returns it, with no checks, so unset fields stay null.
 */
package com.norlano.entity;

/**
 * Heepay order parameters from the order/create reply: token id, agent (merchant) id and bill
 * number.
 */
public class HeepayModel {

    private String tokenId;
    private String agentId;
    private String billNo;

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getAgentId() {
        return agentId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public String getBillNo() {
        return billNo;
    }

    public void setBillNo(String billNo) {
        this.billNo = billNo;
    }
}
