// Stands in for the seedling SDK's shortcut entry of a card (outside code); the host only passes
// the list on, so no field is read here.
package com.oplus.seedling.sdk.entity

class ShortcutsConfig
