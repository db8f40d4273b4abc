/*
 * Gson TypeToken that keeps the generic List<GroupChildCardDragInfo> type for JSON
 * deserialization.
 */
package com.android.launcher3.card.uscard

import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.google.gson.reflect.TypeToken

class GroupChildCardDragInfoListType : TypeToken<List<GroupChildCardDragInfo>>()
