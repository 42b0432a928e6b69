/*
 * Carries three string identifiers, agentBillId, agentId and tokenId, through plain getters and
 * setters that store whatever they are given, null included, with no validation or link between
 * the fields.
 */
package com.talrivex.magnifier.model.gson.coin;

public class PrepareInfoHFBModel {

    private String agentBillId;
    private String agentId;
    private String tokenId;


    public String getAgentBillId() {
        return agentBillId;
    }

    public String getAgentId() {
        return agentId;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setAgentBillId(String agentBillId) {
        this.agentBillId = agentBillId;
    }

    public void setAgentId(String agentId) {
        this.agentId = agentId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    /**
     * Builds a debug string labelled PrepareInfoData that lists agentBillId, then tokenId, then
     * agentId; a null field prints as the text null.
     */
    @Override
    public String toString() {
        return "PrepareInfoData{" +
                "agentBillId='" + agentBillId + '\'' +
                ", tokenId='" + tokenId + '\'' +
                ", agentId='" + agentId + '\'' +
                '}';
    }
}
