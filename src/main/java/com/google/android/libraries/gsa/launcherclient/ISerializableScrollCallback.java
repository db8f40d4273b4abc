package com.google.android.libraries.gsa.launcherclient;

public interface ISerializableScrollCallback {
}
