// Stands in for the seedling card SDK's listener of a card view's status.
package com.oplus.seedling.sdk.seedling

interface IViewStatusListener
