/*
 * IOException subclass whose only constructor passes a description to its parent.
 */
package com.privilin.loginplugin.algorithm.base64;

import java.io.IOException;

public class CEFormatException extends IOException
{
    public CEFormatException (String desc)
    {
        super (desc);
    }
}
