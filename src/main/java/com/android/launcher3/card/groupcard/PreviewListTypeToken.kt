/*
 * Gson TypeToken that captures List<GroupChildCardDragInfo>, so JSON can be read into that generic
 * list.
 */
package com.android.launcher3.card.groupcard

import com.android.launcher3.dragndrop.GroupChildCardDragInfo
import com.google.gson.reflect.TypeToken

class PreviewListTypeToken : TypeToken<List<GroupChildCardDragInfo>>()
