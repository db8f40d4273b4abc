/*
 * Payload that carries only speech text, with card type "TTS" by default.
 */
package com.oplus.ovoicecommon.bean;

import androidx.compose.runtime.JoinAndIntPairAppender;

public class TTSPayload extends CardPayload {
    private String mTtsText;

    public TTSPayload() {
        super("TTS");
    }

    /**
     * Lets subclasses such as TextPayload set their own card type.
     */
    public TTSPayload(String cardType) {
        super(cardType);
    }

    public String getTtsText() {
        return this.mTtsText;
    }

    public void setTtsText(String ttsText) {
        this.mTtsText = ttsText;
    }

    /**
     * Only ttsText appears in the output.
     */
    @Override
    public String toString() {
        return JoinAndIntPairAppender.join("{\"ttsText\":\"", this.mTtsText, "\"}");
    }
}
