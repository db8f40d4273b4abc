package com.privilin.loginplugin.bean;

import java.io.Serializable;

/**
 * A page of the account's vouchers as the account server answers it.
 */
public class VoucherListBean implements Serializable {
}
