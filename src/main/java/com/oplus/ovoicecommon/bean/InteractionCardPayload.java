/*
 * Base of the interaction payloads; the package is stored once, final and package-private, so only
 * classes in this package read it.
 */
package com.oplus.ovoicecommon.bean;

/**
 * Content of an interaction card: its type and the package it acts on.
 */
public class InteractionCardPayload extends CardPayload {
    final String mPackageName;

    public InteractionCardPayload(String packageName, String cardType) {
        super(cardType);
        mPackageName = packageName;
    }
}
