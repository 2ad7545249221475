// Stand-in for the Pangle SDK's AdSlot: the code id and bid of one ad request.
package com.bytedance.sdk.openadsdk;

public class AdSlot {
    public final String codeId;
    public final String bid;

    private AdSlot(String codeId, String bid) {
        this.codeId = codeId;
        this.bid = bid;
    }

    public static class Builder {
        private String codeId;
        private String bid;

        public Builder setCodeId(String codeId) {
            this.codeId = codeId;
            return this;
        }

        public Builder withBid(String bid) {
            this.bid = bid;
            return this;
        }

        public AdSlot build() {
            return new AdSlot(codeId, bid);
        }
    }
}
