/*
 * Checks CardIdDataRepository's storage rules: saving keeps one id per type, the highest seen, and
 * deleting removes only exact (type, id) pairs that are stored. The repository gets its Context
 * from GlobalDI, so setUp binds the application there and tearDown unbinds it. runBlocking runs
 * the repository calls in order on the test thread.
 */
package com.oplus.card.manager.data

import android.content.Context
import com.oplus.card.di.GlobalDI
import com.oplus.card.manager.domain.model.CardIdInfo
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class CardIdDataRepositoryTest {
    @Before
    fun setUp() {
        val context: Context = RuntimeEnvironment.getApplication()
        GlobalDI.single<Context> { context }
    }

    @After
    fun tearDown() {
        GlobalDI.unLoadSingle<Context>()
    }

    @Test
    fun keepsTheHighestIdOfEachTypeAndDeletesPairs() = runBlocking {
        val repository = CardIdDataRepository()
        repository.saveCardIds(listOf(CardIdInfo(1, 3), CardIdInfo(1, 7), CardIdInfo(2, 5)))
        // Lower than the stored 7, so type 1 keeps 7.
        repository.saveCardIds(listOf(CardIdInfo(1, 4)))
        // Compared as a set, so the order of the two stored rows does not matter.
        assertEquals(setOf(CardIdInfo(1, 7), CardIdInfo(2, 5)), repository.loadAllCardId().toSet())

        // (9, 9) is not stored, so it is expected to be ignored without error while (2, 5) goes.
        repository.deleteCardIds(listOf(CardIdInfo(2, 5), CardIdInfo(9, 9)))
        assertEquals(listOf(CardIdInfo(1, 7)), repository.loadAllCardId())
    }
}
