/*
 * IOException subclass with no members; only its type tells it apart.
 */
package com.privilin.loginplugin.algorithm.base64;

import java.io.IOException;

public class CEStreamExhausted extends IOException
{
}
