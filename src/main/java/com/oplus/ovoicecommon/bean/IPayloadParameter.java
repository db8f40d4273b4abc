package com.oplus.ovoicecommon.bean;

/**
 * The values a payload of an interaction card is made from.
 */
public interface IPayloadParameter {
}
