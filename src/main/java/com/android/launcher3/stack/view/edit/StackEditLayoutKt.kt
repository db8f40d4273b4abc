package com.android.launcher3.stack.view.edit
