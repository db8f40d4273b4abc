/*
 * Base of the result payloads; ConfirmResultPayload and ListContainerResultPayload pass their own
 * card type and the package up through it.
 */
package com.oplus.ovoicecommon.bean;

/**
 * Content of a result card: its type and the package the result belongs to.
 */
public class InteractionResultCardPayload extends CardPayload {
    final String mPackageName;

    public InteractionResultCardPayload(String packageName, String cardType) {
        super(cardType);
        mPackageName = packageName;
    }
}
