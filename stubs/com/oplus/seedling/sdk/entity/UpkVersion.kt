// Stands in for the seedling SDK's card package version entry (outside code).
package com.oplus.seedling.sdk.entity

/** The installed version of one seedling card package. */
class UpkVersion
