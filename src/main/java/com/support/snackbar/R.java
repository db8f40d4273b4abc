package com.support.snackbar;

public class R {
}
