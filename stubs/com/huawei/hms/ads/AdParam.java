// Stand-in for the HMS ads request options (com.huawei.hms.ads.AdParam). No ads are served here,
// so there are no options to hold.
package com.huawei.hms.ads;

public class AdParam {
    public static class Builder {
        public AdParam build() {
            return new AdParam();
        }
    }
}
