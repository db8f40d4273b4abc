package com.android.launcher.togglebar.arrange.category.utils

import com.android.launcher3.model.data.ItemInfo

private const val CONTACT_TITLE_CLASS_NAME = "com.android.contacts.PeopleActivityAlias"
private const val CONTACT_TITLE_PACKAGE_NAME = "com.android.contacts"

// Matches items whose target is the contacts people activity.
val ContactsPeopleActivityFilter: (ItemInfo) -> Boolean = {
    it.targetComponent?.flattenToString() == "$CONTACT_TITLE_PACKAGE_NAME/$CONTACT_TITLE_CLASS_NAME"
}
