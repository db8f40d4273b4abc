package com.privilin.loginplugin.bean;

import java.io.Serializable;

/**
 * The identity check notice the server sends with a signed-in user.
 */
public class AuthMessage implements Serializable {
}
