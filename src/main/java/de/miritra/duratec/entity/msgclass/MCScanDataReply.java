package de.miritra.duratec.entity.msgclass;

import com.google.gson.annotations.SerializedName;

public class MCScanDataReply extends MCBase{
    public static final String msgClassName = "SCANDATAreply";

    /**
     * This reply uses the keys ErrorText and ErrorCode, not ErrText and ErrCode like the other
     * replies.
     */
    @SerializedName("ErrorText")
    private String errText;
    @SerializedName("ErrorCode")
    private int errCode;
    @SerializedName("IsConsumed")
    private int isConsumed;


    public MCScanDataReply(){
        this.msgClass = msgClassName;
    }

    public void setErrText(String errText) {
        this.errText = errText;
    }

    public String getErrText() {
        // An empty text is reported as null, the same as a missing one.
        if (this.errText == null || this.errText.isEmpty()){
            return null;
        } else {
            return this.errText;
        }
    }

    public void setErrCode(int errCode) {
        this.errCode = errCode;
    }

    /**
     * Returns the received error code, or 502 if there is none and the scan data was not consumed.
     *
     * @return Errorcode
     */
    public int getErrCode() {
        // A reply without IsConsumed reads as 0. With ErrorCode 0 or missing, it therefore reports
        // 502.
        if (this.errCode != 0)
            return this.errCode;
        else if (this.isConsumed == 0)
            return 502;//internal code for scan data that was not consumed
        else
            return 0;
    }
}
