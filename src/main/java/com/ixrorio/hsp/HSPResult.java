/*
 * Immutable outcome value that can only be built through the static factories. A code of zero
 * means success. The detail text is never null, and a numeric detail code is kept alongside its
 * text form. requestResultPageURL sends the domain, code and detail code through MashupMessageUtil
 * and passes the answer's url to the caller's callback.
 */
package com.ixrorio.hsp;

import com.ixrorio.hsp.core.MashupMessageUtil;

import java.util.HashMap;
import java.util.Map;

/** Outcome of an SDK call: a domain, a code (0 is success) and a detail text or code. */
public class HSPResult {
    public interface HSPRequestResultPageURLCB {
        void onResultPageURLReceive(String resultPageURL, HSPResult result);
    }

    private final String domain;
    private final int code;
    private final String detail;
    private final int detailCode;

    /**
     * Private, so every instance comes from one of the factories below, each of which supplies a
     * non-null detail.
     */
    private HSPResult(String domain, int code, String detail, int detailCode) {
        this.domain = domain;
        this.code = code;
        this.detail = detail;
        this.detailCode = detailCode;
    }

    public static HSPResult getSuccessResult(String domain) {
        return new HSPResult(domain, 0, "", 0);
    }

    public static HSPResult getResult(String domain, int code) {
        return new HSPResult(domain, code, "", 0);
    }

    public static HSPResult getResult(String domain, int code, String detail) {
        // A null detail is stored as an empty string, so getDetail never returns null from this
        // factory either.
        return new HSPResult(domain, code, detail == null ? "" : detail, 0);
    }

    public static HSPResult getResult(String domain, int code, int detailCode) {
        // Only this factory sets a nonzero detailCode: getResult("X", 5, 12) stores detail "12"
        // and detailCode 12, and requestResultPageURL sends the 12.
        return new HSPResult(domain, code, String.valueOf(detailCode), detailCode);
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getDomain() {
        return domain;
    }

    public int getCode() {
        return code;
    }

    /**
     * Returns the same value as getCode.
     */
    public int getResultCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    /** Asks the server for the page that explains this result. */
    public void requestResultPageURL(final HSPRequestResultPageURLCB cb) {
        Map<String, Object> req = new HashMap<String, Object>();
        req.put("domain", domain);
        req.put("code", code);
        req.put("detailCode", detailCode);
        // A null answer map gives the callback a null URL, together with the call's own result.
        MashupMessageUtil.call("getResultPageURL", req, (ans, result) -> cb.onResultPageURLReceive(ans == null ? null : (String) ans.get("url"), result));
    }

    @Override
    public String toString() {
        // detailCode is not printed; for results from the detailCode factory it already appears as
        // detail.
        return "HSPResult [domain=" + domain + ", code=" + code + ", detail=" + detail + "]";
    }
}
