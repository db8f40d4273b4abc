package com.heytap.assist;

public class AssistantScreenState {
}
