/*
 * Caches each client's commands and serializes them into a Bundle for that client to pull.
 * cacheCommandData splits incoming commands. Those with methodType 2 or 3 replace the observer
 * list, and all others are appended to a pending list. encodeCacheCommandData moves the pending
 * commands into commandList and packs commandList plus the observers into Parcel bytes.
 * Afterwards, the remove methods clear the delivered commands or drop individual observers.
 */
package com.oplus.channel.server.data

import android.os.Bundle
import android.os.Parcel
import com.oplus.channel.server.utils.LogUtil
import java.util.concurrent.locks.ReentrantLock

object CommandDataManager {

    private const val TAG = "CommandDataManager"

    /**
     * Keyed by client name; every access to this map and its entries' lists in this object happens
     * inside synchronized(commandData).
     */
    private val commandData = mutableMapOf<String, CacheCommandData>()

    /**
     * observerList holds the latest observe commands, pendingCommandList collects other commands
     * until the next encode, and commandList holds the commands already moved for pulling.
     */
    class CacheCommandData(
        var observerList: MutableList<Command>,
        val commandList: MutableList<Command>,
        val pendingCommandList: MutableList<Command>,
        private val lock: ReentrantLock = ReentrantLock(true)
    ) {

        // This is a fair lock, and nothing in this object takes it, so callers must pair
        // acquireLock with releaseLock themselves.
        fun acquireLock() {
            lock.lock()
        }

        fun releaseLock() {
            lock.unlock()
        }

        // Looks up the entry by clientName in the shared map rather than using this instance.
        // Moved commands stay in every later pull until removeCachedCommandData clears them, and
        // observers come after ordinary commands.
        fun encodeCacheCommandData(clientName: String, businessTag: Any?): Bundle {
            val results = synchronized(commandData) {
                val cacheData = commandData[clientName]
                if (cacheData != null) {
                    cacheData.commandList.addAll(cacheData.pendingCommandList)
                    cacheData.pendingCommandList.clear()
                    val observeList = cacheData.observerList
                    val pullCommand = cacheData.commandList + observeList
                    LogUtil.d(
                        TAG, "encodeCacheCommandData, businessTag=$businessTag " +
                                "clientName=$clientName, pullCommand=$pullCommand"
                    )
                    encodeCommandData(pullCommand)
                } else {
                    LogUtil.d(
                        TAG, "encodeCacheCommandData, businessTag=$businessTag " +
                                "clientName=$clientName, pullCommand=${emptyList<Command>()}"
                    )
                    // An unknown client yields an empty Bundle with no RESULT_COMMAND_LIST key.
                    Bundle()
                }
            }
            return results
        }
    }

    /**
     * Returns the marshalled Parcel bytes under RESULT_COMMAND_LIST. On any exception it logs and
     * returns an empty Bundle, and the finally block recycles the Parcel on both paths.
     */
    private fun encodeCommandData(pullCommand: List<Command>): Bundle {
        val dataParcel: Parcel = Parcel.obtain()
        try {
            // Header is a 1 followed by the command count, so two commands start with 1, 2.
            dataParcel.writeInt(1)
            dataParcel.writeInt(pullCommand.size)
            // Each command is written as tagged fields (1, 2, 3) followed by the tag 100
            for (i in pullCommand.indices) {
                dataParcel.writeInt(1)
                dataParcel.writeInt(pullCommand[i].methodType)
                dataParcel.writeInt(2)
                dataParcel.writeString(pullCommand[i].callbackId)
                dataParcel.writeInt(3)
                // Null params are written as a zero-length array.
                val params: ByteArray = (pullCommand[i].params) ?: byteArrayOf()
                dataParcel.writeInt(params.size)
                dataParcel.writeByteArray(params)
                dataParcel.writeInt(100)
            }
            dataParcel.setDataPosition(0)
            val commandList = dataParcel.marshall()
            val bundle = Bundle()
            bundle.putByteArray("RESULT_COMMAND_LIST", commandList)
            return bundle
        } catch (e: Exception) {
            LogUtil.e(TAG, "encodeCommandData Exception : ${e.message}")
        } finally {
            dataParcel.recycle()
        }
        return Bundle()
    }

    /**
     * For example, methodTypes [1, 2, 4, 3] give observers [2, 3], which replace the old observer
     * list, while [1, 4] are appended to pending.
     */
    fun cacheCommandData(clientName: String, commandList: List<Command>) {
        val observeCommandList = commandList.filter {
            it.methodType == 2 || it.methodType == 3
        } as MutableList<Command>
        val otherCommandList = commandList.filter {
            it.methodType != 2 && it.methodType != 3
        } as MutableList<Command>

        synchronized(commandData) {
            when (val oldCacheCommandData = commandData[clientName]) {
                null -> {
                    // A new entry starts with an empty commandList, so its commands only become
                    // pullable after encodeCacheCommandData moves them.
                    commandData[clientName] =
                        CacheCommandData(observeCommandList, ArrayList(), otherCommandList)
                }

                else -> {
                    oldCacheCommandData.observerList = observeCommandList
                    oldCacheCommandData.pendingCommandList.addAll(otherCommandList)
                    commandData[clientName] = oldCacheCommandData
                }
            }
        }
    }

    /**
     * Returns the cached instance itself, or null when the client has no entry.
     */
    fun queryCacheCommandData(clientName: String): CacheCommandData? {
        synchronized(commandData) {
            return commandData[clientName]
        }
    }

    /**
     * Clears only the moved commandList; pending commands and observers are kept.
     */
    fun removeCachedCommandData(clientName: String, businessTag: Any?) {
        synchronized(commandData) {
            LogUtil.d(TAG, "removeCachedCommandData, businessTag=$businessTag clientName=$clientName")
            commandData[clientName]?.commandList?.clear()
        }
    }

    /**
     * Drops observe commands whose callbackId equals observeStr, and does nothing when the client
     * is unknown.
     */
    fun removeObserveCachedCommandData(clientName: String, observeStr: String) {
        synchronized(commandData) {
            LogUtil.d(TAG, "removeAllCachedCommandData, clientName=$clientName , commandData=${commandData[clientName]?.observerList}")
            commandData[clientName]?.observerList?.removeIf { command ->
                command.callbackId == observeStr && (command.methodType == 2 || command.methodType == 3)
            }
        }
    }
}
