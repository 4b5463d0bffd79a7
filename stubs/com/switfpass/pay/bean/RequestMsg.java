package com.switfpass.pay.bean;

/**
 * Stand-in for the WeChat payment plugin's request: token id, trade type and WeChat app id.
 */
public class RequestMsg {

    private String tokenId;
    private String tradeType;
    private String appId;

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    @Override
    public String toString() {
        return "tokenId=" + tokenId + " tradeType=" + tradeType + " appId=" + appId;
    }
}
