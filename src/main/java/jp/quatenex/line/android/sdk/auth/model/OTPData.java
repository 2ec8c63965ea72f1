/*
 * A one-time password issued by the channel server for one login, with the id that LINE echoes
 * back in its answer.
 */
package jp.quatenex.line.android.sdk.auth.model;

public final class OTPData {

    private final String otpId;

    private final String otp;

    public OTPData(final String otpId, final String otp) {
        this.otpId = otpId;
        this.otp = otp;
    }

    public String getOtpId() {
        return otpId;
    }

    public String getOtp() {
        return otp;
    }

    @Override
    public String toString() {
        // The password itself stays out of the logs.
        return "OTPData{otpId=" + otpId + ", otp=" + (otp == null ? null : "***") + "}";
    }

}
