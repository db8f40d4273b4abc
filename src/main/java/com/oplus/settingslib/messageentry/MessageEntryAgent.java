package com.oplus.settingslib.messageentry;

public class MessageEntryAgent {
}
